package com.sellerex.websocket.proxy.protocol.notifications.friends;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NotificationFriendRequestRejected extends
        GeneratedMessageLite<
                NotificationFriendRequestRejected, NotificationFriendRequestRejected.RejectedBuilder> implements
        MessageLiteOrBuilder {

    private NotificationFriendRequestRejected() {
    }

    public static final int REQUESTEE_ACCOUNT_FIELD_NUMBER = 1;
    private IdSocialAccount requesteeAccount_;

    public boolean hasRequesteeAccount() {
        return requesteeAccount_ != null;
    }

    public IdSocialAccount getRequesteeAccount() {
        return requesteeAccount_ == null ? IdSocialAccount.getDefaultInstance() : requesteeAccount_;
    }

    private void setRequesteeAccount(IdSocialAccount value) {
        if (value == null) {
            throw new NullPointerException();
        }
        requesteeAccount_ = value;
    }

    private void mergeRequesteeAccount(IdSocialAccount value) {
        if (value == null) {
            throw new NullPointerException();
        }
        if (requesteeAccount_ != null &&
                requesteeAccount_ != IdSocialAccount.getDefaultInstance()) {
            requesteeAccount_ =
                    IdSocialAccount.newBuilder(requesteeAccount_).mergeFrom(value).buildPartial();
        } else {
            requesteeAccount_ = value;
        }
    }

    private void clearRequesteeAccount() {
        requesteeAccount_ = null;
    }

    public static NotificationFriendRequestRejected parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationFriendRequestRejected parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestRejected parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationFriendRequestRejected parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestRejected parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationFriendRequestRejected parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestRejected parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestRejected parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationFriendRequestRejected parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestRejected parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationFriendRequestRejected parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestRejected parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static RejectedBuilder newBuilder() {
        return (RejectedBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static RejectedBuilder newBuilder(NotificationFriendRequestRejected prototype) {
        return (RejectedBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class RejectedBuilder extends
            GeneratedMessageLite.Builder<
                    NotificationFriendRequestRejected, RejectedBuilder> implements
            MessageLiteOrBuilder {
        // Construct using com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestRejected.newBuilder()
        private RejectedBuilder() {
            super(DEFAULT_INSTANCE);
        }

    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationFriendRequestRejected();
            }
            case NEW_BUILDER: {
                return new RejectedBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "requesteeAccount_",
                };
                String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NotificationFriendRequestRejected> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationFriendRequestRejected.class) {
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


    private static final NotificationFriendRequestRejected DEFAULT_INSTANCE;

    static {
        NotificationFriendRequestRejected defaultInstance = new NotificationFriendRequestRejected();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                NotificationFriendRequestRejected.class, defaultInstance);
    }

    public static NotificationFriendRequestRejected getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NotificationFriendRequestRejected> PARSER;

    public static Parser<NotificationFriendRequestRejected> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
