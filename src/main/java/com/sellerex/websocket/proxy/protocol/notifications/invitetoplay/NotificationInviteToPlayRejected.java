package com.sellerex.websocket.proxy.protocol.notifications.invitetoplay;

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

public final class NotificationInviteToPlayRejected extends GeneratedMessageLite<NotificationInviteToPlayRejected, NotificationInviteToPlayRejected.Builder> implements MessageLiteOrBuilder {
    private static final NotificationInviteToPlayRejected DEFAULT_INSTANCE = new NotificationInviteToPlayRejected();
    public static final int INVITEE_ACCOUNT_FIELD_NUMBER = 1;
    private static volatile Parser<NotificationInviteToPlayRejected> PARSER;
    private IdSocialAccount inviteeAccount_;

    static {
        GeneratedMessageLite.registerDefaultInstance(NotificationInviteToPlayRejected.class, DEFAULT_INSTANCE);
    }

    private NotificationInviteToPlayRejected() {
    }

    private void clearInviteeAccount() {
        this.inviteeAccount_ = null;
    }

    public static NotificationInviteToPlayRejected getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeInviteeAccount(IdSocialAccount value) {
        value.getClass();
        IdSocialAccount idSocialAccount = this.inviteeAccount_;
        if (idSocialAccount == null || idSocialAccount == IdSocialAccount.getDefaultInstance()) {
            this.inviteeAccount_ = value;
        } else {
            this.inviteeAccount_ = (IdSocialAccount) ((IdSocialAccount.IdSocialAccountBuilder) IdSocialAccount.newBuilder(this.inviteeAccount_).mergeFrom(value)).buildPartial();
        }
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static NotificationInviteToPlayRejected parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationInviteToPlayRejected parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<NotificationInviteToPlayRejected> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setInviteeAccount(IdSocialAccount value) {
        value.getClass();
        this.inviteeAccount_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NotificationInviteToPlayRejected();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\t", new Object[]{"inviteeAccount_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationInviteToPlayRejected> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationInviteToPlayRejected.class) {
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

    public IdSocialAccount getInviteeAccount() {
        IdSocialAccount idSocialAccount = this.inviteeAccount_;
        return idSocialAccount == null ? IdSocialAccount.getDefaultInstance() : idSocialAccount;
    }

    public boolean hasInviteeAccount() {
        return this.inviteeAccount_ != null;
    }

    public static Builder newBuilder(NotificationInviteToPlayRejected prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static NotificationInviteToPlayRejected parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationInviteToPlayRejected parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationInviteToPlayRejected parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationInviteToPlayRejected parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationInviteToPlayRejected parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationInviteToPlayRejected parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationInviteToPlayRejected parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationInviteToPlayRejected parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationInviteToPlayRejected parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationInviteToPlayRejected parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationInviteToPlayRejected, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(NotificationInviteToPlayRejected.DEFAULT_INSTANCE);
        }
    }
}
