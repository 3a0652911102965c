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

public final class IdShopItemStatusAvailable extends GeneratedMessageLite<IdShopItemStatusAvailable, IdShopItemStatusAvailable.IdShopItemStatusAvailableBuilder> implements MessageLiteOrBuilder
{
    private static volatile Parser<IdShopItemStatusAvailable> PARSER;

    private static final IdShopItemStatusAvailable DEFAULT_INSTANCE;

    private IdShopItemStatusAvailable()
    {
    }

    public static IdShopItemStatusAvailable getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static IdShopItemStatusAvailableBuilder newBuilder()
    {
        return (IdShopItemStatusAvailableBuilder)DEFAULT_INSTANCE.createBuilder();
    }

    public static IdShopItemStatusAvailable parseDelimitedFrom(InputStream input) throws IOException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItemStatusAvailable parseFrom(ByteBuffer data) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<IdShopItemStatusAvailable> parser()
    {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1)
    {
        switch (method)
        {
            case NEW_MUTABLE_INSTANCE:
            {
                return new IdShopItemStatusAvailable();
            }
            case NEW_BUILDER:
            {
                return new IdShopItemStatusAvailableBuilder();
            }
            case BUILD_MESSAGE_INFO:
            {
                // The message has no fields
                Object[] objects = null;
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", objects);
            }
            case GET_DEFAULT_INSTANCE:
            {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER:
            {
                Parser<IdShopItemStatusAvailable> p = PARSER;
                if (p == null)
                {
                    synchronized (IdShopItemStatusAvailable.class)
                    {
                        p = PARSER;
                        if (p == null)
                        {
                            p = new GeneratedMessageLite.DefaultInstanceBasedParser<IdShopItemStatusAvailable>(DEFAULT_INSTANCE);
                            PARSER = p;
                        }
                    }
                }

                return p;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
            {
                return Byte.valueOf((byte) 1);
            }
            case SET_MEMOIZED_IS_INITIALIZED:
            {
                return null;
            }
        }

        throw new UnsupportedOperationException();
    }

    public static IdShopItemStatusAvailableBuilder newBuilder(IdShopItemStatusAvailable prototype)
    {
        return (IdShopItemStatusAvailableBuilder)DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static IdShopItemStatusAvailable parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdShopItemStatusAvailable parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatusAvailable parseFrom(ByteString data) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItemStatusAvailable parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatusAvailable parseFrom(byte[] data) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItemStatusAvailable parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatusAvailable parseFrom(InputStream input) throws IOException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItemStatusAvailable parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdShopItemStatusAvailable parseFrom(CodedInputStream input) throws IOException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItemStatusAvailable parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
    {
        return (IdShopItemStatusAvailable)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    static
    {
        DEFAULT_INSTANCE = new IdShopItemStatusAvailable();
        GeneratedMessageLite.registerDefaultInstance(IdShopItemStatusAvailable.class, DEFAULT_INSTANCE);
    }

    public static final class IdShopItemStatusAvailableBuilder extends GeneratedMessageLite.Builder<IdShopItemStatusAvailable, IdShopItemStatusAvailableBuilder>
        implements MessageLiteOrBuilder
    {
        private IdShopItemStatusAvailableBuilder()
        {
            super(IdShopItemStatusAvailable.DEFAULT_INSTANCE);
        }
    }
}
