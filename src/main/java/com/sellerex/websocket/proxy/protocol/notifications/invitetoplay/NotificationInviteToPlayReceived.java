package com.sellerex.websocket.proxy.protocol.notifications.invitetoplay;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.sellerex.websocket.proxy.protocol.common.IdImage;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NotificationInviteToPlayReceived extends GeneratedMessageLite<NotificationInviteToPlayReceived, NotificationInviteToPlayReceived.Builder> implements MessageLiteOrBuilder {
    public static final int BUTTON_KEY_FIELD_NUMBER = 7;
    private static final NotificationInviteToPlayReceived DEFAULT_INSTANCE = new NotificationInviteToPlayReceived();
    public static final int INVITER_ACCOUNT_FIELD_NUMBER = 1;
    public static final int INVITER_APPLICATION_FIELD_NUMBER = 5;
    public static final int INVITER_IMAGE_FIELD_NUMBER = 3;
    public static final int INVITER_NAME_FIELD_NUMBER = 2;
    public static final int LINK_FIELD_NUMBER = 4;
    public static final int MESSAGE_KEY_FIELD_NUMBER = 6;
    private static volatile Parser<NotificationInviteToPlayReceived> PARSER;
    private String buttonKey_ = "";
    private IdSocialAccount inviterAccount_;
    private String inviterApplication_ = "";
    private IdImage inviterImage_;
    private String inviterName_ = "";
    private String link_ = "";
    private String messageKey_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(NotificationInviteToPlayReceived.class, DEFAULT_INSTANCE);
    }

    private NotificationInviteToPlayReceived() {
    }

    private void clearButtonKey() {
        this.buttonKey_ = getDefaultInstance().getButtonKey();
    }

    private void clearInviterAccount() {
        this.inviterAccount_ = null;
    }

    private void clearInviterApplication() {
        this.inviterApplication_ = getDefaultInstance().getInviterApplication();
    }

    private void clearInviterImage() {
        this.inviterImage_ = null;
    }

    private void clearInviterName() {
        this.inviterName_ = getDefaultInstance().getInviterName();
    }

    private void clearLink() {
        this.link_ = getDefaultInstance().getLink();
    }

    private void clearMessageKey() {
        this.messageKey_ = getDefaultInstance().getMessageKey();
    }

    public static NotificationInviteToPlayReceived getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeInviterAccount(IdSocialAccount value) {
        value.getClass();
        IdSocialAccount idSocialAccount = this.inviterAccount_;
        if (idSocialAccount == null || idSocialAccount == IdSocialAccount.getDefaultInstance()) {
            this.inviterAccount_ = value;
        } else {
            this.inviterAccount_ = (IdSocialAccount) ((IdSocialAccount.IdSocialAccountBuilder) IdSocialAccount.newBuilder(this.inviterAccount_).mergeFrom(value)).buildPartial();
        }
    }

    private void mergeInviterImage(IdImage value) {
        value.getClass();
        IdImage idImage = this.inviterImage_;
        if (idImage == null || idImage == IdImage.getDefaultInstance()) {
            this.inviterImage_ = value;
        } else {
            this.inviterImage_ = (IdImage) ((IdImage.IdImageBuilder) IdImage.newBuilder(this.inviterImage_).mergeFrom(value)).buildPartial();
        }
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static NotificationInviteToPlayReceived parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationInviteToPlayReceived parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<NotificationInviteToPlayReceived> parser() {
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

    private void setInviterAccount(IdSocialAccount value) {
        value.getClass();
        this.inviterAccount_ = value;
    }

    private void setInviterApplication(String value) {
        value.getClass();
        this.inviterApplication_ = value;
    }

    private void setInviterApplicationBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.inviterApplication_ = value.toStringUtf8();
    }

    private void setInviterImage(IdImage value) {
        value.getClass();
        this.inviterImage_ = value;
    }

    private void setInviterName(String value) {
        value.getClass();
        this.inviterName_ = value;
    }

    private void setInviterNameBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.inviterName_ = value.toStringUtf8();
    }

    private void setLink(String value) {
        value.getClass();
        this.link_ = value;
    }

    private void setLinkBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.link_ = value.toStringUtf8();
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
                return new NotificationInviteToPlayReceived();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0007\0\0\u0001\u0007\u0007\0\0\0\u0001\t\u0002\u0208\u0003\t\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0208", new Object[]{"inviterAccount_", "inviterName_", "inviterImage_", "link_", "inviterApplication_", "messageKey_", "buttonKey_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationInviteToPlayReceived> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationInviteToPlayReceived.class) {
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

    public IdSocialAccount getInviterAccount() {
        IdSocialAccount idSocialAccount = this.inviterAccount_;
        return idSocialAccount == null ? IdSocialAccount.getDefaultInstance() : idSocialAccount;
    }

    public String getInviterApplication() {
        return this.inviterApplication_;
    }

    public ByteString getInviterApplicationBytes() {
        return ByteString.copyFromUtf8(this.inviterApplication_);
    }

    public IdImage getInviterImage() {
        IdImage idImage = this.inviterImage_;
        return idImage == null ? IdImage.getDefaultInstance() : idImage;
    }

    public String getInviterName() {
        return this.inviterName_;
    }

    public ByteString getInviterNameBytes() {
        return ByteString.copyFromUtf8(this.inviterName_);
    }

    public String getLink() {
        return this.link_;
    }

    public ByteString getLinkBytes() {
        return ByteString.copyFromUtf8(this.link_);
    }

    public String getMessageKey() {
        return this.messageKey_;
    }

    public ByteString getMessageKeyBytes() {
        return ByteString.copyFromUtf8(this.messageKey_);
    }

    public boolean hasInviterAccount() {
        return this.inviterAccount_ != null;
    }

    public boolean hasInviterImage() {
        return this.inviterImage_ != null;
    }

    public static Builder newBuilder(NotificationInviteToPlayReceived prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static NotificationInviteToPlayReceived parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationInviteToPlayReceived parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationInviteToPlayReceived parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationInviteToPlayReceived parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationInviteToPlayReceived parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationInviteToPlayReceived parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationInviteToPlayReceived parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationInviteToPlayReceived parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationInviteToPlayReceived parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationInviteToPlayReceived parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationInviteToPlayReceived, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(NotificationInviteToPlayReceived.DEFAULT_INSTANCE);
        }

        public Builder setInviterApplication(String value) {
            copyOnWrite();
            instance.setInviterApplication(value);
            return this;
        }

        public Builder setInviterAccount(IdSocialAccount value) {
            copyOnWrite();
            instance.setInviterAccount(value);
            return this;
        }

        public Builder setInviterName(String value) {
            copyOnWrite();
            instance.setInviterName(value);
            return this;
        }

        public Builder setInviterImage(IdImage value) {
            copyOnWrite();
            instance.setInviterImage(value);
            return this;
        }

        public Builder setLink(String value) {
            copyOnWrite();
            instance.setLink(value);
            return this;
        }

        public Builder setMessageKey(String value) {
            copyOnWrite();
            instance.setMessageKey(value);
            return this;
        }

        public Builder setButtonKey(String value) {
            copyOnWrite();
            instance.setButtonKey(value);
            return this;
        }
    }
}
