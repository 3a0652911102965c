package com.sellerex.websocket.proxy.protocol.notifications.store;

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

public final class IdShopItemStatusClaimInProgress extends GeneratedMessageLite<IdShopItemStatusClaimInProgress, IdShopItemStatusClaimInProgress.IdShopItemStatusClaimInProgressBuilder> implements MessageLiteOrBuilder {

    public static final int CLAIM_TOKEN_FIELD_NUMBER = 1;

    private String claimToken_ = "";

    private void clearClaimToken() {
        this.claimToken_ = getDefaultInstance().getClaimToken();
    }

    private static final IdShopItemStatusClaimInProgress DEFAULT_INSTANCE;

    static {
        IdShopItemStatusClaimInProgress defaultInstance = new IdShopItemStatusClaimInProgress();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                IdShopItemStatusClaimInProgress.class, defaultInstance);
    }

    private IdShopItemStatusClaimInProgress() {}

    public static IdShopItemStatusClaimInProgress getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<IdShopItemStatusClaimInProgress> PARSER;


    public static IdShopItemStatusClaimInProgress.IdShopItemStatusClaimInProgressBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static final class IdShopItemStatusClaimInProgressBuilder extends GeneratedMessageLite.Builder<IdShopItemStatusClaimInProgress, IdShopItemStatusClaimInProgress.IdShopItemStatusClaimInProgressBuilder>
            implements MessageLiteOrBuilder {
        // Construct using com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatusClaimInProgress.newBuilder()
        private IdShopItemStatusClaimInProgressBuilder() {
            super(DEFAULT_INSTANCE);
        }

    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new IdShopItemStatusClaimInProgress();
            }
            case NEW_BUILDER: {
                return new IdShopItemStatusClaimInProgress.IdShopItemStatusClaimInProgressBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "claimToken_",
                };
                String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<IdShopItemStatusClaimInProgress> parser = PARSER;
                if (parser == null) {
                    synchronized (IdShopItemStatusClaimInProgress.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<IdShopItemStatusClaimInProgress>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return Byte.valueOf((byte) 1);
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    /**
     * <code>string claim_token = 1;</code>
     */
    public String getClaimToken() {
        return this.claimToken_;
    }

    /**
     * <code>string claim_token = 1;</code>
     */
    public ByteString getClaimTokenBytes() {
        return ByteString.copyFromUtf8(this.claimToken_);
    }

    /**
     * <code>string claim_token = 1;</code>
     */
    private void setClaimToken(
            String value) {
        value.getClass();

        this.claimToken_ = value;
    }

    /**
     * <code>string claim_token = 1;</code>
     */
    private void setClaimTokenBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.claimToken_ = value.toStringUtf8();
    }

    public static IdShopItemStatusClaimInProgress.IdShopItemStatusClaimInProgressBuilder newBuilder(IdShopItemStatusClaimInProgress prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static IdShopItemStatusClaimInProgress parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItemStatusClaimInProgress parseFrom(
            InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static IdShopItemStatusClaimInProgress parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static IdShopItemStatusClaimInProgress parseFrom(ByteBuffer input)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Parser<IdShopItemStatusClaimInProgress> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static IdShopItemStatusClaimInProgress parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatusClaimInProgress parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static IdShopItemStatusClaimInProgress parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static IdShopItemStatusClaimInProgress parseFrom(ByteBuffer input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdShopItemStatusClaimInProgress parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItemStatusClaimInProgress parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatusClaimInProgress parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItemStatusClaimInProgress parseFrom(
            CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

}
