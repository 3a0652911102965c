package com.sellerex.websocket.proxy.protocol.notifications.friends;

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

public final class Friend extends GeneratedMessageLite<Friend, Friend.FriendBuilder> implements MessageLiteOrBuilder {
    public static final int ACCOUNT_FIELD_NUMBER = 1;
    private static final Friend DEFAULT_INSTANCE = new Friend();
    public static final int IMAGE_FIELD_NUMBER = 3;
    public static final int NAME_FIELD_NUMBER = 2;
    private static volatile Parser<Friend> PARSER;
    private IdSocialAccount account_;
    private IdImage image_;
    private String name_ = "";

    private void clearAccount() {
        this.account_ = null;
    }

    private void clearImage() {
        this.image_ = null;
    }

    private void clearName() {
        this.name_ = getDefaultInstance().getName();
    }

    private Friend() {
    }

    public boolean hasAccount() {
        return this.account_ != null;
    }

    public IdSocialAccount getAccount() {
        IdSocialAccount idSocialAccount = this.account_;
        return idSocialAccount == null ? IdSocialAccount.getDefaultInstance() : idSocialAccount;
    }

    private void setAccount(IdSocialAccount account) {
        account.getClass();
        this.account_ = account;
    }

    private void mergeAccount(IdSocialAccount account) {
        account.getClass();
        IdSocialAccount idSocialAccount = this.account_;
        if (idSocialAccount == null || idSocialAccount == IdSocialAccount.getDefaultInstance()) {
            this.account_ = account;
        } else {
            this.account_ = (IdSocialAccount) ((IdSocialAccount.IdSocialAccountBuilder) IdSocialAccount.newBuilder(this.account_).mergeFrom(account)).buildPartial();
        }
    }

    public String getName() {
        return this.name_;
    }

    public ByteString getNameBytes() {
        return ByteString.copyFromUtf8(this.name_);
    }

    private void setName(String value) {
        value.getClass();
        this.name_ = value;
    }

    private void setNameBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.name_ = value.toStringUtf8();
    }

    public boolean hasImage() {
        return this.image_ != null;
    }

    public IdImage getImage() {
        IdImage idImage = this.image_;
        return idImage == null ? IdImage.getDefaultInstance() : idImage;
    }

    private void setImage(IdImage image) {
        image.getClass();
        this.image_ = image;
    }

    private void mergeImage(IdImage image) {
        image.getClass();
        IdImage idImage = this.image_;
        if (idImage == null || idImage == IdImage.getDefaultInstance()) {
            this.image_ = image;
        } else {
            this.image_ = (IdImage) ((IdImage.IdImageBuilder) IdImage.newBuilder(this.image_).mergeFrom(image)).buildPartial();
        }
    }

    public static Friend parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (Friend) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Friend parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Friend) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Friend parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Friend) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Friend parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Friend) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Friend parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Friend) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Friend parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Friend) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Friend parseFrom(InputStream input) throws IOException {
        return (Friend) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Friend parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Friend) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Friend parseDelimitedFrom(InputStream input) throws IOException {
        return (Friend) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Friend parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Friend) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Friend parseFrom(CodedInputStream input) throws IOException {
        return (Friend) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Friend parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Friend) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static FriendBuilder newBuilder() {
        return (FriendBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static FriendBuilder newBuilder(Friend prototype) {
        return (FriendBuilder) ((FriendBuilder) DEFAULT_INSTANCE.createBuilder(prototype));
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Friend();
            case NEW_BUILDER:
                return new FriendBuilder();
            case BUILD_MESSAGE_INFO:
                // Field layout: account (1), UTF-8 checked name (2), image (3)
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\u0208\u0003\t", new Object[]{"account_", "name_", "image_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Friend> parser = PARSER;
                if (parser == null) {
                    synchronized (Friend.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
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

    static {
        GeneratedMessageLite.registerDefaultInstance(Friend.class, Friend.DEFAULT_INSTANCE);
    }

    public static Friend getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Friend> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class FriendBuilder extends GeneratedMessageLite.Builder<Friend, FriendBuilder> implements MessageLiteOrBuilder {
        private FriendBuilder() {
            super(Friend.DEFAULT_INSTANCE);
        }
    }
}
