package com.sellerex.websocket.proxy.protocol.notifications.promotion;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NotificationCustom extends GeneratedMessageLite<NotificationCustom, NotificationCustom.NotificationCustomBuilder> implements MessageLiteOrBuilder {
    public static final int BUTTONKEY_FIELD_NUMBER = 2;
    private static final NotificationCustom DEFAULT_INSTANCE = new NotificationCustom();
    public static final int GAMEICONKEY_FIELD_NUMBER = 5;
    public static final int LINK_FIELD_NUMBER = 3;
    public static final int LOGOIMAGEKEY_FIELD_NUMBER = 4;
    public static final int MESSAGEKEY_FIELD_NUMBER = 1;
    private static volatile Parser<NotificationCustom> PARSER;
    private String buttonKey_ = "";
    private String gameIconKey_ = "";
    private String link_ = "";
    private String logoImageKey_ = "";
    private String messageKey_ = "";

    public static final class NotificationCustomBuilder extends GeneratedMessageLite.Builder<NotificationCustom, NotificationCustomBuilder> implements MessageLiteOrBuilder {
        private NotificationCustomBuilder() {
            super(NotificationCustom.DEFAULT_INSTANCE);
        }

        public NotificationCustomBuilder setMessageKey(String value) {
            copyOnWrite();
            instance.setMessageKey(value);
            return this;
        }

        public NotificationCustomBuilder setButtonKey(String value) {
            copyOnWrite();
            instance.setButtonKey(value);
            return this;
        }

        public NotificationCustomBuilder setLink(String value) {
            copyOnWrite();
            instance.setLink(value);
            return this;
        }

        public NotificationCustomBuilder setLogoImageKey(String value) {
            copyOnWrite();
            instance.setLogoImageKey(value);
            return this;
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(NotificationCustom.class, DEFAULT_INSTANCE);
    }

    private NotificationCustom() {
    }

    private void clearButtonKey() {
        this.buttonKey_ = getDefaultInstance().getButtonKey();
    }

    private void clearGameIconKey() {
        this.gameIconKey_ = getDefaultInstance().getGameIconKey();
    }

    private void clearLink() {
        this.link_ = getDefaultInstance().getLink();
    }

    private void clearLogoImageKey() {
        this.logoImageKey_ = getDefaultInstance().getLogoImageKey();
    }

    private void clearMessageKey() {
        this.messageKey_ = getDefaultInstance().getMessageKey();
    }

    public static NotificationCustom getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static NotificationCustomBuilder newBuilder() {
        return (NotificationCustomBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static NotificationCustom parseDelimitedFrom(InputStream input) throws IOException {
        return (NotificationCustom) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationCustom parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (NotificationCustom) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<NotificationCustom> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setButtonKey(String value) {
        value.getClass();
        this.buttonKey_ = value;
    }

    private void setButtonKeyBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.buttonKey_ = value.toStringUtf8();
    }

    private void setGameIconKey(String value) {
        value.getClass();
        this.gameIconKey_ = value;
    }

    private void setGameIconKeyBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.gameIconKey_ = value.toStringUtf8();
    }

    private void setLink(String value) {
        value.getClass();
        this.link_ = value;
    }

    private void setLinkBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.link_ = value.toStringUtf8();
    }

    private void setLogoImageKey(String value) {
        value.getClass();
        this.logoImageKey_ = value;
    }

    private void setLogoImageKeyBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.logoImageKey_ = value.toStringUtf8();
    }

    private void setMessageKey(String value) {
        value.getClass();
        this.messageKey_ = value;
    }

    private void setMessageKeyBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.messageKey_ = value.toStringUtf8();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NotificationCustom();
            case NEW_BUILDER:
                return new NotificationCustomBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208", new Object[]{"messageKey_", "buttonKey_", "link_", "logoImageKey_", "gameIconKey_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationCustom> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationCustom.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public String getButtonKey() {
        return this.buttonKey_;
    }

    public ByteString getButtonKeyBytes() {
        return ByteString.copyFromUtf8(this.buttonKey_);
    }

    public String getGameIconKey() {
        return this.gameIconKey_;
    }

    public ByteString getGameIconKeyBytes() {
        return ByteString.copyFromUtf8(this.gameIconKey_);
    }

    public String getLink() {
        return this.link_;
    }

    public ByteString getLinkBytes() {
        return ByteString.copyFromUtf8(this.link_);
    }

    public String getLogoImageKey() {
        return this.logoImageKey_;
    }

    public ByteString getLogoImageKeyBytes() {
        return ByteString.copyFromUtf8(this.logoImageKey_);
    }

    public String getMessageKey() {
        return this.messageKey_;
    }

    public ByteString getMessageKeyBytes() {
        return ByteString.copyFromUtf8(this.messageKey_);
    }

    public static NotificationCustomBuilder newBuilder(NotificationCustom prototype) {
        return (NotificationCustomBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static NotificationCustom parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationCustom) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationCustom parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationCustom) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationCustom parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (NotificationCustom) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationCustom parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationCustom) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationCustom parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (NotificationCustom) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationCustom parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationCustom) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationCustom parseFrom(InputStream input) throws IOException {
        return (NotificationCustom) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationCustom parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationCustom) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationCustom parseFrom(CodedInputStream input) throws IOException {
        return (NotificationCustom) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationCustom parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationCustom) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
