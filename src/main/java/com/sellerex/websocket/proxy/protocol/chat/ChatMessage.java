package com.sellerex.websocket.proxy.protocol.chat;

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

public final class ChatMessage extends GeneratedMessageLite<ChatMessage, ChatMessage.Builder> implements MessageLiteOrBuilder {
    private static final ChatMessage DEFAULT_INSTANCE;

    public static final int MEMBER_ADDED_FIELD_NUMBER = 1;
    public static final int NEW_MESSAGE_FIELD_NUMBER = 2;
    private static volatile Parser<ChatMessage> PARSER;

    private Object kind_;
    private int kindCase_ = 0;

    private ChatMessage() {
    }

    public enum KindCase {
        MEMBER_ADDED(1),
        NEW_MESSAGE(2),
        KIND_NOT_SET(0);

        public static KindCase forNumber(int value) {
            if (value != 0) {
                if (value != 1) {
                    if (value != 2) {
                        return null;
                    }
                    return NEW_MESSAGE;
                }
                return MEMBER_ADDED;
            }
            return KIND_NOT_SET;
        }

        private final int number;
        KindCase(int number) {
            this.number = number;
        }
    }

    private void clearKind() {
        this.kindCase_ = 0;
        this.kind_ = null;
    }

    private void clearMemberAdded() {
        if (this.kindCase_ == 1) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearNewMessage() {
        if (this.kindCase_ == 2) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    public static ChatMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeMemberAdded(ChatMember chatMember) {
        chatMember.getClass();
        if (this.kindCase_ != 1 || this.kind_ == ChatMember.getDefaultInstance()) {
            this.kind_ = chatMember;
        } else {
            this.kind_ = ((ChatMember.ChatMemberBuilder) ChatMember.newBuilder((ChatMember) this.kind_).mergeFrom(chatMember)).buildPartial();
        }
        this.kindCase_ = 1;
    }

    private void mergeNewMessage(ChatNewMessage chatNewMessage) {
        chatNewMessage.getClass();
        if (this.kindCase_ != 2 || this.kind_ == ChatNewMessage.getDefaultInstance()) {
            this.kind_ = chatNewMessage;
        } else {
            this.kind_ = ((ChatNewMessage.Builder) ChatNewMessage.newBuilder((ChatNewMessage) this.kind_).mergeFrom(chatNewMessage)).buildPartial();
        }
        this.kindCase_ = 2;
    }

    public static ChatMessage.Builder newBuilder() {
        return (ChatMessage.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ChatMessage parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static ChatMessage parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<ChatMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setMemberAdded(ChatMember chatMember) {
        chatMember.getClass();
        this.kind_ = chatMember;
        this.kindCase_ = 1;
    }

    private void setNewMessage(ChatNewMessage chatNewMessage) {
        chatNewMessage.getClass();
        this.kind_ = chatNewMessage;
        this.kindCase_ = 2;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ChatMessage();
            case NEW_BUILDER:
                return new ChatMessage.Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"kind_", "kindCase_", ChatMember.class, ChatNewMessage.class};
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE,
                        "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001<\u0000\u0002<\u0000",
                        objects
                );
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the parser with double-checked locking
                Parser parserLocal = PARSER;
                if (parserLocal == null) {
                    synchronized (ChatMessage.class) {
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

    public ChatMessage.KindCase getKindCase() {
        return ChatMessage.KindCase.forNumber(this.kindCase_);
    }

    public ChatMember getMemberAdded() {
        if (this.kindCase_ == 1) {
            return (ChatMember) this.kind_;
        }
        return ChatMember.getDefaultInstance();
    }

    public ChatNewMessage getNewMessage() {
        if (this.kindCase_ == 2) {
            return (ChatNewMessage) this.kind_;
        }
        return ChatNewMessage.getDefaultInstance();
    }

    public boolean hasMemberAdded() {
        return this.kindCase_ == 1;
    }

    public boolean hasNewMessage() {
        return this.kindCase_ == 2;
    }

    public static ChatMessage.Builder newBuilder(ChatMessage chatMessage) {
        return (ChatMessage.Builder) DEFAULT_INSTANCE.createBuilder(chatMessage);
    }

    public static ChatMessage parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static ChatMessage parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static ChatMessage parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static ChatMessage parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static ChatMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ChatMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ChatMessage parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static ChatMessage parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static ChatMessage parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static ChatMessage parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ChatMessage, ChatMessage.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(ChatMessage.DEFAULT_INSTANCE);
        }

        public Builder setNewMessage(ChatNewMessage value) {
            copyOnWrite();
            instance.setNewMessage(value);
            return this;
        }
    }

    static {
        ChatMessage chatMessage = new ChatMessage();
        DEFAULT_INSTANCE = chatMessage;
        GeneratedMessageLite.registerDefaultInstance(ChatMessage.class, chatMessage);
    }
}
