package com.sellerex.websocket.proxy.protocol.notifications.promotion;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class NotificationFriendRequestsPending extends GeneratedMessageLite<NotificationFriendRequestsPending, NotificationFriendRequestsPending.NotificationFriendRequestsPendingBuilder> implements MessageLiteOrBuilder {
    public static final int COUNT_FIELD_NUMBER = 2;
    private static final NotificationFriendRequestsPending DEFAULT_INSTANCE = new NotificationFriendRequestsPending();
    public static final int FROM_FIELD_NUMBER = 4;
    public static final int ONLY_NEW_REQUESTS_FIELD_NUMBER = 3;
    private static volatile Parser<NotificationFriendRequestsPending> PARSER = null;
    public static final int TOKEN_FIELD_NUMBER = 1;
    private int count_;
    private boolean onlyNewRequests_;
    private String token_ = "";
    private Internal.ProtobufList<FriendRequestSender> from_ = emptyProtobufList();

    static {
        GeneratedMessageLite.registerDefaultInstance(NotificationFriendRequestsPending.class, DEFAULT_INSTANCE);
    }

    private NotificationFriendRequestsPending() {
    }

    private void addAllFrom(Iterable<? extends FriendRequestSender> values) {
        ensureFromIsMutable();
        AbstractMessageLite.addAll(values, this.from_);
    }

    private void addFrom(FriendRequestSender value) {
        value.getClass();
        ensureFromIsMutable();
        this.from_.add(value);
    }

    private void clearCount() {
        this.count_ = 0;
    }

    private void clearFrom() {
        this.from_ = emptyProtobufList();
    }

    private void clearOnlyNewRequests() {
        this.onlyNewRequests_ = false;
    }

    private void clearToken() {
        this.token_ = getDefaultInstance().getToken();
    }

    private void ensureFromIsMutable() {
        Internal.ProtobufList<FriendRequestSender> tmp = this.from_;
        if (tmp.isModifiable()) {
            return;
        }
        this.from_ = GeneratedMessageLite.mutableCopy(tmp);
    }

    public static NotificationFriendRequestsPending getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static NotificationFriendRequestsPendingBuilder newBuilder() {
        return (NotificationFriendRequestsPendingBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static NotificationFriendRequestsPending parseDelimitedFrom(InputStream input) throws IOException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestsPending parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<NotificationFriendRequestsPending> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removeFrom(int index) {
        ensureFromIsMutable();
        this.from_.remove(index);
    }

    private void setCount(int value) {
        this.count_ = value;
    }

    private void setFrom(int index, FriendRequestSender value) {
        value.getClass();
        ensureFromIsMutable();
        this.from_.set(index, value);
    }

    private void setOnlyNewRequests(boolean value) {
        this.onlyNewRequests_ = value;
    }

    private void setToken(String value) {
        value.getClass();
        this.token_ = value;
    }

    private void setTokenBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.token_ = value.toStringUtf8();
    }

    public static final class NotificationFriendRequestsPendingBuilder extends GeneratedMessageLite.Builder<NotificationFriendRequestsPending, NotificationFriendRequestsPendingBuilder> implements MessageLiteOrBuilder {
        private NotificationFriendRequestsPendingBuilder() {
            super(NotificationFriendRequestsPending.DEFAULT_INSTANCE);
        }

        public NotificationFriendRequestsPendingBuilder setToken(String value) {
            copyOnWrite();
            instance.setToken(value);
            return this;
        }

        public NotificationFriendRequestsPendingBuilder setCount(int value) {
            copyOnWrite();
            instance.setCount(value);
            return this;
        }

        public NotificationFriendRequestsPendingBuilder addFrom(FriendRequestSender value) {
            copyOnWrite();
            instance.addFrom(value);
            return this;
        }
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NotificationFriendRequestsPending();
            case NEW_BUILDER:
                return new NotificationFriendRequestsPendingBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"token_", "count_", "onlyNewRequests_", "from_", FriendRequestSender.class};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0001\u0000\u0001\u0208\u0002\u0004\u0003\u0007\u0004\u001b", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationFriendRequestsPending> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationFriendRequestsPending.class) {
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

    public int getCount() {
        return this.count_;
    }

    public FriendRequestSender getFrom(int index) {
        return this.from_.get(index);
    }

    public int getFromCount() {
        return this.from_.size();
    }

    public List<FriendRequestSender> getFromList() {
        return this.from_;
    }

    public FriendRequestSenderOrBuilder getFromOrBuilder(int index) {
        return this.from_.get(index);
    }

    public List<? extends FriendRequestSenderOrBuilder> getFromOrBuilderList() {
        return this.from_;
    }

    public boolean getOnlyNewRequests() {
        return this.onlyNewRequests_;
    }

    public String getToken() {
        return this.token_;
    }

    public ByteString getTokenBytes() {
        return ByteString.copyFromUtf8(this.token_);
    }

    public static NotificationFriendRequestsPendingBuilder newBuilder(NotificationFriendRequestsPending prototype) {
        return (NotificationFriendRequestsPendingBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static NotificationFriendRequestsPending parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationFriendRequestsPending parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestsPending parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    private void addFrom(int index, FriendRequestSender value) {
        value.getClass();
        ensureFromIsMutable();
        this.from_.add(index, value);
    }

    public static NotificationFriendRequestsPending parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestsPending parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationFriendRequestsPending parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestsPending parseFrom(InputStream input) throws IOException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestsPending parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationFriendRequestsPending parseFrom(CodedInputStream input) throws IOException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestsPending parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationFriendRequestsPending) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
