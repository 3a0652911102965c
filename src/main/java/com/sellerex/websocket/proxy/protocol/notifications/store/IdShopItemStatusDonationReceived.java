package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;
import com.sellerex.websocket.proxy.protocol.common.IdImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class IdShopItemStatusDonationReceived extends GeneratedMessageLite<IdShopItemStatusDonationReceived, IdShopItemStatusDonationReceived.IdShopItemStatusDonationReceivedBuilder> implements MessageLiteOrBuilder {

    public static final int FROM_SCID_FIELD_NUMBER = 1;
    private String fromScid_ = "";

    private void clearFromScid() {

        fromScid_ = getDefaultInstance().getFromScid();
    }

    public static final int NAME_FIELD_NUMBER = 2;
    private String name_ = "";

    private void clearName() {

        name_ = getDefaultInstance().getName();
    }

    public static final int IMAGE_FIELD_NUMBER = 3;
    private IdImage image_;

    private void clearImage() {
        image_ = null;
    }


    public static final int TIMESTAMP_FIELD_NUMBER = 4;
    private Timestamp timestamp_;

    private void clearTimestamp() {
        timestamp_ = null;
    }



    private static final IdShopItemStatusDonationReceived DEFAULT_INSTANCE;

    static {
        IdShopItemStatusDonationReceived defaultInstance = new IdShopItemStatusDonationReceived();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                IdShopItemStatusDonationReceived.class, defaultInstance);
    }

    private IdShopItemStatusDonationReceived() {}

    public static IdShopItemStatusDonationReceived getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    private static volatile Parser<IdShopItemStatusDonationReceived> PARSER;


    public static IdShopItemStatusDonationReceivedBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static final class IdShopItemStatusDonationReceivedBuilder extends GeneratedMessageLite.Builder<IdShopItemStatusDonationReceived, IdShopItemStatusDonationReceived.IdShopItemStatusDonationReceivedBuilder>
            implements MessageLiteOrBuilder {
        // Construct using com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatusDonationReceived.newBuilder()
        private IdShopItemStatusDonationReceivedBuilder() {
            super(DEFAULT_INSTANCE);
        }

        public IdShopItemStatusDonationReceivedBuilder setFromScid(String value) {
            copyOnWrite();
            instance.setFromScid(value);
            return this;
        }

        public IdShopItemStatusDonationReceivedBuilder setName(String value) {
            copyOnWrite();
            instance.setName(value);
            return this;
        }

        public IdShopItemStatusDonationReceivedBuilder setImage(IdImage value) {
            copyOnWrite();
            instance.setImage(value);
            return this;
        }

        public IdShopItemStatusDonationReceivedBuilder setTimestamp(Timestamp value) {
            copyOnWrite();
            instance.setTimestamp(value);
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new IdShopItemStatusDonationReceived();
            }
            case NEW_BUILDER: {
                return new IdShopItemStatusDonationReceivedBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "fromScid_",
                        "name_",
                        "image_",
                        "timestamp_",
                };
                String info =
                        "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0208\u0002"
                                + "\u0208\u0003\t\u0004\t";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<IdShopItemStatusDonationReceived> parser = PARSER;
                if (parser == null) {
                    synchronized (IdShopItemStatusDonationReceived.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<IdShopItemStatusDonationReceived>(DEFAULT_INSTANCE);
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


    public String getFromScid() {
        return this.fromScid_;
    }

    public ByteString getFromScidBytes() {
        return ByteString.copyFromUtf8(this.fromScid_);
    }
    private void setFromScid(
            String value) {
        value.getClass();

        this.fromScid_ = value;
    }

    private void setFromScidBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.fromScid_ = value.toStringUtf8();
    }









    public String getName() {
        return this.name_;
    }

    public ByteString getNameBytes() {
        return ByteString.copyFromUtf8(this.name_);
    }

    private void setName(
            String value) {
        value.getClass();

        this.name_ = value;
    }

    private void setNameBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.name_ = value.toStringUtf8();
    }



    public IdImage getImage() {
        return image_ == null ? IdImage.getDefaultInstance() :  image_;
    }

    /**
     * <code>IdImage image = 3;</code>
     */
    public boolean hasImage() {
        return image_ != null;
    }

    private void setImage(
            IdImage value) {
        value.getClass();

        image_ = value;
    }

    @SuppressWarnings("unused")
    private void mergeImage(IdImage value) {
        value.getClass();
        if (image_ != null && image_ != IdImage.getDefaultInstance()) {
            image_ =
                    ((IdImage.IdImageBuilder) IdImage.newBuilder(image_).mergeFrom(value))
                            .buildPartial();
        } else {
            image_ = value;
        }
    }



    /**
     * <code>.google.protobuf.Timestamp timestamp = 4;</code>
     */
    public Timestamp getTimestamp() {
        return timestamp_ == null ? Timestamp.getDefaultInstance() :  timestamp_;
    }
    public boolean hasTimestamp() {
        return timestamp_ != null;
    }

    private void setTimestamp(
            Timestamp value) {
        value.getClass();

        timestamp_ = value;
    }

    private void mergeTimestamp(Timestamp value) {
        value.getClass();
        if (timestamp_ != null && timestamp_ != Timestamp.getDefaultInstance()) {
            timestamp_ =
                    ((Timestamp.Builder) Timestamp.newBuilder(timestamp_).mergeFrom(value))
                            .buildPartial();
        } else {
            timestamp_ = value;
        }
    }

    public static IdShopItemStatusDonationReceivedBuilder
    newBuilder(IdShopItemStatusDonationReceived prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static IdShopItemStatusDonationReceived parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItemStatusDonationReceived parseFrom(
            InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static IdShopItemStatusDonationReceived parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static IdShopItemStatusDonationReceived parseFrom(ByteBuffer input)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Parser<IdShopItemStatusDonationReceived> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static IdShopItemStatusDonationReceived parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatusDonationReceived parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static IdShopItemStatusDonationReceived parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static IdShopItemStatusDonationReceived parseFrom(ByteBuffer input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdShopItemStatusDonationReceived parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItemStatusDonationReceived parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatusDonationReceived parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItemStatusDonationReceived parseFrom(
            CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

}
