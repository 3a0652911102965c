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

public final class IdShopItemStatusDonationAccepted extends GeneratedMessageLite<IdShopItemStatusDonationAccepted, IdShopItemStatusDonationAccepted.IdShopItemStatusDonationAcceptedBuilder> implements MessageLiteOrBuilder {



    private static final IdShopItemStatusDonationAccepted DEFAULT_INSTANCE;

    static {
        IdShopItemStatusDonationAccepted defaultInstance = new IdShopItemStatusDonationAccepted();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                IdShopItemStatusDonationAccepted.class, defaultInstance);
    }

    private IdShopItemStatusDonationAccepted() {}

    public static IdShopItemStatusDonationAccepted getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<IdShopItemStatusDonationAccepted> PARSER;



    public static IdShopItemStatusDonationAccepted.IdShopItemStatusDonationAcceptedBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static final class IdShopItemStatusDonationAcceptedBuilder extends GeneratedMessageLite.Builder<IdShopItemStatusDonationAccepted, IdShopItemStatusDonationAccepted.IdShopItemStatusDonationAcceptedBuilder>
            implements MessageLiteOrBuilder {
        // Construct using com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatusDonationAccepted.newBuilder()
        private IdShopItemStatusDonationAcceptedBuilder() {
            super(DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new IdShopItemStatusDonationAccepted();
            }
            case NEW_BUILDER: {
                return new IdShopItemStatusDonationAccepted.IdShopItemStatusDonationAcceptedBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                // The message has no fields, so no field objects are passed.
                String info =
                        "\u0000\u0000";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, null);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<IdShopItemStatusDonationAccepted> parser = PARSER;
                if (parser == null) {
                    synchronized (IdShopItemStatusDonationAccepted.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<IdShopItemStatusDonationAccepted>(DEFAULT_INSTANCE);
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


    public static IdShopItemStatusDonationAccepted.IdShopItemStatusDonationAcceptedBuilder newBuilder(IdShopItemStatusDonationAccepted prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static IdShopItemStatusDonationAccepted parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItemStatusDonationAccepted parseFrom(
            InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static IdShopItemStatusDonationAccepted parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static IdShopItemStatusDonationAccepted parseFrom(ByteBuffer input)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Parser<IdShopItemStatusDonationAccepted> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static IdShopItemStatusDonationAccepted parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatusDonationAccepted parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static IdShopItemStatusDonationAccepted parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static IdShopItemStatusDonationAccepted parseFrom(ByteBuffer input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdShopItemStatusDonationAccepted parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItemStatusDonationAccepted parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatusDonationAccepted parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItemStatusDonationAccepted parseFrom(
            CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

}
