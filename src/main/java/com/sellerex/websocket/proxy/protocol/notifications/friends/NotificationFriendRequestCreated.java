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

public final class NotificationFriendRequestCreated extends
        GeneratedMessageLite<NotificationFriendRequestCreated, NotificationFriendRequestCreated.CreatedBuilder> implements MessageLiteOrBuilder {

    private NotificationFriendRequestCreated() {
    }

    public static final int REQUESTER_ACCOUNT_FIELD_NUMBER = 1;
    private IdSocialAccount requesterAccount_;

    public boolean hasRequesterAccount() {
        return requesterAccount_ != null;
    }

    public IdSocialAccount getRequesterAccount() {
        return requesterAccount_ == null ? IdSocialAccount.getDefaultInstance() : requesterAccount_;
    }

    private void setRequesterAccount(IdSocialAccount value) {
        if (value == null) {
            throw new NullPointerException();
        }
        requesterAccount_ = value;
    }

    private void mergeRequesterAccount(IdSocialAccount value) {
        if (value == null) {
            throw new NullPointerException();
        }
        if (requesterAccount_ != null &&
                requesterAccount_ != IdSocialAccount.getDefaultInstance()) {
            requesterAccount_ =
                    IdSocialAccount.newBuilder(requesterAccount_).mergeFrom(value).buildPartial();
        } else {
            requesterAccount_ = value;
        }
    }

    private void clearRequesterAccount() {
        requesterAccount_ = null;
    }

    public static final int REQUESTER_NAME_FIELD_NUMBER = 2;
    private String requesterName_ = "";

    public String getRequesterName() {
        return requesterName_;
    }

    public ByteString
    getRequesterNameBytes() {
        return ByteString.copyFromUtf8(requesterName_);
    }

    private void setRequesterName(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        requesterName_ = value;
    }

    private void clearRequesterName() {

        requesterName_ = getDefaultInstance().getRequesterName();
    }

    private void setRequesterNameBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);

        requesterName_ = value.toStringUtf8();
    }

    public static final int REQUESTER_IMAGE_FIELD_NUMBER = 3;
    private IdImage requesterImage_;

    public boolean hasRequesterImage() {
        return requesterImage_ != null;
    }

    public IdImage getRequesterImage() {
        return requesterImage_ == null ? IdImage.getDefaultInstance() : requesterImage_;
    }

    private void setRequesterImage(IdImage value) {
        if (value == null) {
            throw new NullPointerException();
        }
        requesterImage_ = value;
    }

    private void mergeRequesterImage(IdImage value) {
        if (value == null) {
            throw new NullPointerException();
        }
        if (requesterImage_ != null &&
                requesterImage_ != IdImage.getDefaultInstance()) {
            requesterImage_ =
                    IdImage.newBuilder(requesterImage_).mergeFrom(value).buildPartial();
        } else {
            requesterImage_ = value;
        }
    }

    private void clearRequesterImage() {
        requesterImage_ = null;
    }

    public static NotificationFriendRequestCreated parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationFriendRequestCreated parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestCreated parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationFriendRequestCreated parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestCreated parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationFriendRequestCreated parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestCreated parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestCreated parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationFriendRequestCreated parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestCreated parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationFriendRequestCreated parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestCreated parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CreatedBuilder newBuilder() {
        return (CreatedBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static CreatedBuilder newBuilder(NotificationFriendRequestCreated prototype) {
        return (CreatedBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class CreatedBuilder extends
            GeneratedMessageLite.Builder<
                    NotificationFriendRequestCreated, CreatedBuilder> implements
            MessageLiteOrBuilder {
        // Construct using com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCreated.newBuilder()
        private CreatedBuilder() {
            super(DEFAULT_INSTANCE);
        }

        public CreatedBuilder setRequesterAccount(IdSocialAccount value) {
            copyOnWrite();
            instance.setRequesterAccount(value);
            return this;
        }

        public CreatedBuilder setRequesterName(String value) {
            copyOnWrite();
            instance.setRequesterName(value);
            return this;
        }

        public CreatedBuilder setRequesterImage(IdImage value) {
            copyOnWrite();
            instance.setRequesterImage(value);
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationFriendRequestCreated();
            }
            case NEW_BUILDER: {
                return new CreatedBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "requesterAccount_",
                        "requesterName_",
                        "requesterImage_",
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\u0208" +
                                "\u0003\t";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NotificationFriendRequestCreated> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationFriendRequestCreated.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final NotificationFriendRequestCreated DEFAULT_INSTANCE;

    static {
        NotificationFriendRequestCreated defaultInstance = new NotificationFriendRequestCreated();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                NotificationFriendRequestCreated.class, defaultInstance);
    }

    public static NotificationFriendRequestCreated getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NotificationFriendRequestCreated> PARSER;

    public static Parser<NotificationFriendRequestCreated> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
