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

public final class NotificationPromotion extends GeneratedMessageLite<NotificationPromotion, NotificationPromotion.NotificationPromotionBuilder>
    implements MessageLiteOrBuilder {
    public static final int DATA_JSON_URL_FIELD_NUMBER = 6;
    public static final int DEPRECATED_BG_IMAGE_URL_FIELD_NUMBER = 5;
    public static final int DEPRECATED_ICON_URL_FIELD_NUMBER = 4;
    public static final int DEPRECATED_LINK_FIELD_NUMBER = 1;
    public static final int DEPRECATED_LOCALIZATIONS_URL_FIELD_NUMBER = 3;
    private static volatile Parser<NotificationPromotion> PARSER;
    public static final int TOKEN_FIELD_NUMBER = 2;
    private static final NotificationPromotion DEFAULT_INSTANCE = new NotificationPromotion();
    private String dEPRECATEDLink_ = "";
    private String token_ = "";
    private String dEPRECATEDLocalizationsUrl_ = "";
    private String dEPRECATEDIconUrl_ = "";
    private String dEPRECATEDBgImageUrl_ = "";
    private String dataJsonUrl_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(NotificationPromotion.class, DEFAULT_INSTANCE);
    }

    private NotificationPromotion() {
    }

    private void clearDEPRECATEDBgImageUrl() {
        this.dEPRECATEDBgImageUrl_ = getDefaultInstance().getDEPRECATEDBgImageUrl();
    }

    private void clearDEPRECATEDIconUrl() {
        this.dEPRECATEDIconUrl_ = getDefaultInstance().getDEPRECATEDIconUrl();
    }

    private void clearDEPRECATEDLink() {
        this.dEPRECATEDLink_ = getDefaultInstance().getDEPRECATEDLink();
    }

    private void clearDEPRECATEDLocalizationsUrl() {
        this.dEPRECATEDLocalizationsUrl_ = getDefaultInstance().getDEPRECATEDLocalizationsUrl();
    }

    private void clearDataJsonUrl() {
        this.dataJsonUrl_ = getDefaultInstance().getDataJsonUrl();
    }

    private void clearToken() {
        this.token_ = getDefaultInstance().getToken();
    }

    public static NotificationPromotion getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static NotificationPromotionBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static NotificationPromotionBuilder newBuilder(NotificationPromotion notificationPromotion) {
        return (NotificationPromotionBuilder) DEFAULT_INSTANCE.createBuilder(notificationPromotion);
    }

    public static NotificationPromotion parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static NotificationPromotion parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static NotificationPromotion parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static NotificationPromotion parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static NotificationPromotion parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static NotificationPromotion parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static NotificationPromotion parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static NotificationPromotion parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static NotificationPromotion parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static NotificationPromotion parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static NotificationPromotion parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static NotificationPromotion parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
    }

    public static Parser<NotificationPromotion> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setDEPRECATEDBgImageUrl(String str) {
        str.getClass();
        this.dEPRECATEDBgImageUrl_ = str;
    }

    private void setDEPRECATEDBgImageUrlBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.dEPRECATEDBgImageUrl_ = byteString.toStringUtf8();
    }

    private void setDEPRECATEDIconUrl(String str) {
        str.getClass();
        this.dEPRECATEDIconUrl_ = str;
    }

    private void setDEPRECATEDIconUrlBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.dEPRECATEDIconUrl_ = byteString.toStringUtf8();
    }

    private void setDEPRECATEDLink(String str) {
        str.getClass();
        this.dEPRECATEDLink_ = str;
    }

    private void setDEPRECATEDLinkBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.dEPRECATEDLink_ = byteString.toStringUtf8();
    }

    private void setDEPRECATEDLocalizationsUrl(String str) {
        str.getClass();
        this.dEPRECATEDLocalizationsUrl_ = str;
    }

    private void setDEPRECATEDLocalizationsUrlBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.dEPRECATEDLocalizationsUrl_ = byteString.toStringUtf8();
    }

    private void setDataJsonUrl(String str) {
        str.getClass();
        this.dataJsonUrl_ = str;
    }

    private void setDataJsonUrlBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.dataJsonUrl_ = byteString.toStringUtf8();
    }

    private void setToken(String str) {
        str.getClass();
        this.token_ = str;
    }

    private void setTokenBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.token_ = byteString.toStringUtf8();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new NotificationPromotion();
            case NEW_BUILDER:
                return new NotificationPromotionBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001Ȉ\u0002Ȉ\u0003Ȉ\u0004Ȉ\u0005Ȉ\u0006Ȉ", new Object[]{"dEPRECATEDLink_", "token_", "dEPRECATEDLocalizationsUrl_", "dEPRECATEDIconUrl_", "dEPRECATEDBgImageUrl_", "dataJsonUrl_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationPromotion> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationPromotion.class) {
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

    public String getDEPRECATEDBgImageUrl() {
        return this.dEPRECATEDBgImageUrl_;
    }

    public ByteString getDEPRECATEDBgImageUrlBytes() {
        return ByteString.copyFromUtf8(this.dEPRECATEDBgImageUrl_);
    }

    public String getDEPRECATEDIconUrl() {
        return this.dEPRECATEDIconUrl_;
    }

    public ByteString getDEPRECATEDIconUrlBytes() {
        return ByteString.copyFromUtf8(this.dEPRECATEDIconUrl_);
    }

    public String getDEPRECATEDLink() {
        return this.dEPRECATEDLink_;
    }

    public ByteString getDEPRECATEDLinkBytes() {
        return ByteString.copyFromUtf8(this.dEPRECATEDLink_);
    }

    public String getDEPRECATEDLocalizationsUrl() {
        return this.dEPRECATEDLocalizationsUrl_;
    }

    public ByteString getDEPRECATEDLocalizationsUrlBytes() {
        return ByteString.copyFromUtf8(this.dEPRECATEDLocalizationsUrl_);
    }

    public String getDataJsonUrl() {
        return this.dataJsonUrl_;
    }

    public ByteString getDataJsonUrlBytes() {
        return ByteString.copyFromUtf8(this.dataJsonUrl_);
    }

    public String getToken() {
        return this.token_;
    }

    public ByteString getTokenBytes() {
        return ByteString.copyFromUtf8(this.token_);
    }

    public static final class NotificationPromotionBuilder extends GeneratedMessageLite.Builder<NotificationPromotion, NotificationPromotionBuilder> implements MessageLiteOrBuilder {
        private NotificationPromotionBuilder() {
            super(NotificationPromotion.DEFAULT_INSTANCE);
        }

        public NotificationPromotionBuilder setToken(String value) {
            copyOnWrite();
            instance.setToken(value);
            return this;
        }

        public NotificationPromotionBuilder setDataJsonUrl(String value) {
            copyOnWrite();
            instance.setDataJsonUrl(value);
            return this;
        }
    }
}
