package com.sellerex.websocket.proxy.protocol.common;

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

public final class IdSocialAccount extends GeneratedMessageLite<IdSocialAccount, IdSocialAccount.IdSocialAccountBuilder> implements MessageLiteOrBuilder {
    private static final IdSocialAccount DEFAULT_INSTANCE = new IdSocialAccount();
    public static final int ACCOUNT_FIELD_NUMBER = 1;
    public static final int APP_ACCOUNT_FIELD_NUMBER = 2;
    private static volatile Parser<IdSocialAccount> PARSER = null;
    private Object id_;
    private int idCase_ = 0;

    public enum IdCase {
        ACCOUNT(1),
        APP_ACCOUNT(2),
        ID_NOT_SET(0);
        
        private final int number;

        private IdCase(int value) {
            this.number = value;
        }

        public static IdCase forNumber(int value) {
            if (value == 0) {
                return ID_NOT_SET;
            }
            if (value == 1) {
                return ACCOUNT;
            }
            if (value != 2) {
                return null;
            }
            return APP_ACCOUNT;
        }
    }

    private void clearAccount() {
        if (this.idCase_ == 1) {
            this.idCase_ = 0;
            this.id_ = null;
        }
    }

    private void clearAppAccount() {
        if (this.idCase_ == 2) {
            this.idCase_ = 0;
            this.id_ = null;
        }
    }

    private void clearId() {
        this.idCase_ = 0;
        this.id_ = null;
    }

    private IdSocialAccount() {
    }

    public IdCase getIdCase() {
        return IdCase.forNumber(this.idCase_);
    }

    public Account getAccount() {
        if (this.idCase_ == 1) {
            return (Account) this.id_;
        }
        return Account.getDefaultInstance();
    }

    private void setAccount(Account account) {
        account.getClass();
        this.id_ = account;
        this.idCase_ = 1;
    }

    private void mergeAccount(Account account) {
        account.getClass();
        if (this.idCase_ != 1 || this.id_ == Account.getDefaultInstance()) {
            this.id_ = account;
        } else {
            this.id_ = ((Account.AccountBuilder) Account.newBuilder((Account) this.id_).mergeFrom(account)).buildPartial();
        }
        this.idCase_ = 1;
    }

    public ApplicationAccount getAppAccount() {
        if (this.idCase_ == 2) {
            return (ApplicationAccount) this.id_;
        }
        return ApplicationAccount.getDefaultInstance();
    }

    private void setAppAccount(ApplicationAccount value) {
        value.getClass();
        this.id_ = value;
        this.idCase_ = 2;
    }

    private void mergeAppAccount(ApplicationAccount value) {
        value.getClass();
        if (this.idCase_ != 2 || this.id_ == ApplicationAccount.getDefaultInstance()) {
            this.id_ = value;
        } else {
            this.id_ = ((ApplicationAccount.ApplicationAccountBuilder) ApplicationAccount.newBuilder((ApplicationAccount) this.id_).mergeFrom(value)).buildPartial();
        }
        this.idCase_ = 2;
    }

    public static IdSocialAccount parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (IdSocialAccount) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdSocialAccount parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (IdSocialAccount) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdSocialAccount parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (IdSocialAccount) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdSocialAccount parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (IdSocialAccount) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdSocialAccount parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (IdSocialAccount) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdSocialAccount parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (IdSocialAccount) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdSocialAccount parseFrom(InputStream input) throws IOException {
        return (IdSocialAccount) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdSocialAccount parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (IdSocialAccount) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdSocialAccount parseDelimitedFrom(InputStream input) throws IOException {
        return (IdSocialAccount) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static IdSocialAccount parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (IdSocialAccount) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdSocialAccount parseFrom(CodedInputStream input) throws IOException {
        return (IdSocialAccount) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdSocialAccount parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (IdSocialAccount) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdSocialAccountBuilder newBuilder() {
        return (IdSocialAccountBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static IdSocialAccountBuilder newBuilder(IdSocialAccount prototype) {
        return (IdSocialAccountBuilder) ((IdSocialAccountBuilder) DEFAULT_INSTANCE.createBuilder(prototype));
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new IdSocialAccount();
            case NEW_BUILDER:
                return new IdSocialAccountBuilder();
            case BUILD_MESSAGE_INFO:
                // Both fields share the "id" oneof, tracked by id_ and idCase_
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001<\u0000\u0002<\u0000", new Object[]{"id_", "idCase_", Account.class, ApplicationAccount.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<IdSocialAccount> parser = PARSER;
                if (parser == null) {
                    synchronized (IdSocialAccount.class) {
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
        GeneratedMessageLite.registerDefaultInstance(IdSocialAccount.class, IdSocialAccount.DEFAULT_INSTANCE);
    }

    public static IdSocialAccount getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<IdSocialAccount> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public boolean hasAccount() {
        return this.idCase_ == 1;
    }

    public static final class IdSocialAccountBuilder extends GeneratedMessageLite.Builder<IdSocialAccount, IdSocialAccountBuilder> implements MessageLiteOrBuilder {
        private IdSocialAccountBuilder() {
            super(IdSocialAccount.DEFAULT_INSTANCE);
        }

        public IdSocialAccountBuilder setAccount(Account value) {
            copyOnWrite();
            instance.setAccount(value);
            return this;
        }
    }

    public boolean hasAppAccount() {
        return this.idCase_ == 2;
    }
}
