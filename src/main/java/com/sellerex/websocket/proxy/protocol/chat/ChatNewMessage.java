package com.sellerex.websocket.proxy.protocol.chat;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ChatNewMessage extends GeneratedMessageLite<ChatNewMessage, ChatNewMessage.Builder>
        implements MessageLiteOrBuilder {
    private static final ChatNewMessage DEFAULT_INSTANCE;
    public static final int FEEDID_FIELD_NUMBER = 1;
    public static final int MESSAGE_FIELD_NUMBER = 4;
    private static volatile Parser<ChatNewMessage> PARSER;
    public static final int SENDERID_FIELD_NUMBER = 2;
    public static final int SENDER_FIELD_NUMBER = 5;
    public static final int TIMESTAMP_FIELD_NUMBER = 3;
    private ChatMember sender_;
    private Timestamp timestamp_;
    private String feedId_ = "";
    private String senderId_ = "";
    private String message_ = "";

    private ChatNewMessage() {
    }

    private void clearFeedId() {
        this.feedId_ = getDefaultInstance().getFeedId();
    }

    private void clearMessage() {
        this.message_ = getDefaultInstance().getMessage();
    }

    private void clearSender() {
        this.sender_ = null;
    }

    private void clearSenderId() {
        this.senderId_ = getDefaultInstance().getSenderId();
    }

    private void clearTimestamp() {
        this.timestamp_ = null;
    }

    public static ChatNewMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeSender(ChatMember chatMember) {
        chatMember.getClass();
        ChatMember chatMember2 = this.sender_;
        if (chatMember2 == null || chatMember2 == ChatMember.getDefaultInstance()) {
            this.sender_ = chatMember;
        } else {
            this.sender_ = (ChatMember) ((ChatMember.ChatMemberBuilder) ChatMember.newBuilder(this.sender_).mergeFrom(chatMember)).buildPartial();
        }
    }

    private void mergeTimestamp(Timestamp timestamp) {
        timestamp.getClass();
        Timestamp timestamp2 = this.timestamp_;
        if (timestamp2 == null || timestamp2 == Timestamp.getDefaultInstance()) {
            this.timestamp_ = timestamp;
        } else {
            this.timestamp_ = (Timestamp) ((Timestamp.Builder) Timestamp.newBuilder(this.timestamp_).mergeFrom(timestamp)).buildPartial();
        }
    }

    public static ChatNewMessage.Builder newBuilder() {
        return (ChatNewMessage.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ChatNewMessage parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static ChatNewMessage parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<ChatNewMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setFeedId(String str) {
        str.getClass();
        this.feedId_ = str;
    }

    private void setFeedIdBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.feedId_ = byteString.toStringUtf8();
    }

    private void setMessage(String str) {
        str.getClass();
        this.message_ = str;
    }

    private void setMessageBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.message_ = byteString.toStringUtf8();
    }

    private void setSender(ChatMember chatMember) {
        chatMember.getClass();
        this.sender_ = chatMember;
    }

    private void setSenderId(String str) {
        str.getClass();
        this.senderId_ = str;
    }

    private void setSenderIdBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.senderId_ = byteString.toStringUtf8();
    }

    private void setTimestamp(Timestamp timestamp) {
        timestamp.getClass();
        this.timestamp_ = timestamp;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ChatNewMessage();
            case NEW_BUILDER:
                return new ChatNewMessage.Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\t\u0004\u0208\u0005\t", new Object[]{"feedId_", "senderId_", "timestamp_", "message_", "sender_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the parser with double-checked locking
                Parser<ChatNewMessage> parserLocal = PARSER;
                if (parserLocal == null) {
                    synchronized (ChatNewMessage.class) {
                        parserLocal = PARSER;
                        if (parserLocal == null) {
                            parserLocal = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parserLocal;
                        }
                    }
                }
                return parserLocal;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public String getFeedId() {
        return this.feedId_;
    }

    public ByteString getFeedIdBytes() {
        return ByteString.copyFromUtf8(this.feedId_);
    }

    public String getMessage() {
        return this.message_;
    }

    public ByteString getMessageBytes() {
        return ByteString.copyFromUtf8(this.message_);
    }

    public ChatMember getSender() {
        ChatMember chatMember = this.sender_;
        return chatMember == null ? ChatMember.getDefaultInstance() : chatMember;
    }

    public String getSenderId() {
        return this.senderId_;
    }

    public ByteString getSenderIdBytes() {
        return ByteString.copyFromUtf8(this.senderId_);
    }

    public Timestamp getTimestamp() {
        Timestamp timestamp = this.timestamp_;
        return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
    }

    public boolean hasSender() {
        return this.sender_ != null;
    }

    public boolean hasTimestamp() {
        return this.timestamp_ != null;
    }

    public static ChatNewMessage.Builder newBuilder(ChatNewMessage chatNewMessage) {
        return (ChatNewMessage.Builder) DEFAULT_INSTANCE.createBuilder(chatNewMessage);
    }

    public static ChatNewMessage parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static ChatNewMessage parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static ChatNewMessage parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static ChatNewMessage parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static ChatNewMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ChatNewMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ChatNewMessage parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static ChatNewMessage parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static ChatNewMessage parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static ChatNewMessage parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ChatNewMessage, ChatNewMessage.Builder>
            implements MessageLiteOrBuilder {
        private Builder() {
            super(ChatNewMessage.DEFAULT_INSTANCE);
        }

        public Builder setFeedId(String value) {
            copyOnWrite();
            instance.setFeedId(value);
            return this;
        }

        public Builder setMessage(String value) {
            copyOnWrite();
            instance.setMessage(value);
            return this;
        }

        public Builder setSenderId(String value) {
            copyOnWrite();
            instance.setSenderId(value);
            return this;
        }
    }

    static {
        ChatNewMessage chatNewMessage = new ChatNewMessage();
        DEFAULT_INSTANCE = chatNewMessage;
        GeneratedMessageLite.registerDefaultInstance(ChatNewMessage.class, chatNewMessage);
    }
}
