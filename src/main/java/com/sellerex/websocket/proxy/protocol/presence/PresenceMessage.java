package com.sellerex.websocket.proxy.protocol.presence;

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

public final class PresenceMessage extends
        GeneratedMessageLite<PresenceMessage, PresenceMessage.PresenceMessageBuilder> implements
        MessageLiteOrBuilder {
    private static final PresenceMessage DEFAULT_INSTANCE;
    public static final int PRESENCES_FIELD_NUMBER = 1;
    private static volatile Parser<PresenceMessage> PARSER;
    private Internal.ProtobufList<Presence> presences_ = emptyProtobufList();

    private PresenceMessage() {
    }

    private void addAllPresences(Iterable<? extends Presence> iterable) {
        ensurePresencesIsMutable();
        AbstractMessageLite.addAll(iterable, this.presences_);
    }

    private void addPresences(Presence presence) {
        presence.getClass();
        ensurePresencesIsMutable();
        this.presences_.add(presence);
    }

    private void clearPresences() {
        this.presences_ = emptyProtobufList();
    }

    private void ensurePresencesIsMutable() {
        Internal.ProtobufList<Presence> protobufList = this.presences_;
        if (!protobufList.isModifiable()) {
            this.presences_ = GeneratedMessageLite.mutableCopy(protobufList);
        }
    }

    public static PresenceMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PresenceMessage.PresenceMessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static PresenceMessage parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static PresenceMessage parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<PresenceMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removePresences(int i) {
        ensurePresencesIsMutable();
        this.presences_.remove(i);
    }

    private void setPresences(int i, Presence presence) {
        presence.getClass();
        ensurePresencesIsMutable();
        this.presences_.set(i, presence);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new PresenceMessage();
            case NEW_BUILDER:
                return new PresenceMessageBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objArr = new Object[]{"presences_", Presence.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", objArr);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PresenceMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (PresenceMessage.class) {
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

    public Presence getPresences(int i) {
        return this.presences_.get(i);
    }

    public int getPresencesCount() {
        return this.presences_.size();
    }

    public List<Presence> getPresencesList() {
        return this.presences_;
    }

    public PresenceOrBuilder getPresencesOrBuilder(int i) {
        return this.presences_.get(i);
    }

    public List<? extends PresenceOrBuilder> getPresencesOrBuilderList() {
        return this.presences_;
    }

    static {
        PresenceMessage presenceMessage = new PresenceMessage();
        DEFAULT_INSTANCE = presenceMessage;
        GeneratedMessageLite.registerDefaultInstance(PresenceMessage.class, presenceMessage);
    }

    public static PresenceMessage.PresenceMessageBuilder newBuilder(PresenceMessage presenceMessage) {
        return DEFAULT_INSTANCE.createBuilder(presenceMessage);
    }

    public static PresenceMessage parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static PresenceMessage parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static PresenceMessage parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    private void addPresences(int i, Presence presence) {
        presence.getClass();
        ensurePresencesIsMutable();
        this.presences_.add(i, presence);
    }

    public static PresenceMessage parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static PresenceMessage parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static PresenceMessage parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
    }

    public static PresenceMessage parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static PresenceMessage parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static PresenceMessage parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static PresenceMessage parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static final class PresenceMessageBuilder extends
            GeneratedMessageLite.Builder<PresenceMessage, PresenceMessageBuilder> implements
            MessageLiteOrBuilder {
        private PresenceMessageBuilder() {
            super(PresenceMessage.DEFAULT_INSTANCE);
        }

        public PresenceMessageBuilder addPresences(Presence value) {
            copyOnWrite();
            instance.addPresences(value);
            return this;
        }
    }
}
