package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class IdShopItem extends GeneratedMessageLite<IdShopItem, IdShopItem.Builder> implements IdShopItemOrBuilder {
    public static final int APPLICATIONS_FIELD_NUMBER = 4;
    private static final IdShopItem DEFAULT_INSTANCE;
    public static final int ID_FIELD_NUMBER = 1;
    private static volatile Parser<IdShopItem> PARSER = null;
    public static final int PRODUCT_ID_FIELD_NUMBER = 2;
    public static final int STATUS_FIELD_NUMBER = 5;
    public static final int TYPE_FIELD_NUMBER = 3;
    private Internal.ProtobufList<String> applications_;
    private String id_;
    private String productId_;
    private IdShopItemStatus status_;
    private int type_;

    private IdShopItem() {
        this.id_ = "";
        this.productId_ = "";
        this.applications_ = GeneratedMessageLite.emptyProtobufList();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<IdShopItem, Builder> implements IdShopItemOrBuilder {
        private Builder() {
            super(IdShopItem.DEFAULT_INSTANCE);
        }

        public Builder setId(String value) {
            copyOnWrite();
            instance.setId(value);
            return this;
        }

        public Builder setProductId(String value) {
            copyOnWrite();
            instance.setProductId(value);
            return this;
        }

        public Builder setType(ShopItemType value) {
            copyOnWrite();
            instance.setType(value);
            return this;
        }

        public Builder addApplications(String value) {
            copyOnWrite();
            instance.addApplications(value);
            return this;
        }

        public Builder setStatus(IdShopItemStatus value) {
            copyOnWrite();
            instance.setStatus(value);
            return this;
        }
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new IdShopItem();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"id_", "productId_", "type_", "applications_", "status_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0005\0\0\u0001\u0005\u0005\0\u0001\0\u0001\u0208\u0002\u0208\u0003\f\u0004\u021a\u0005\t", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<IdShopItem> parser = PARSER;
                if (parser == null) {
                    synchronized (IdShopItem.class) {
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

    static {
        IdShopItem defaultInstance = new IdShopItem();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(IdShopItem.class, defaultInstance);
    }

    public String getId() {
        return this.id_;
    }

    private void setId(String value) {
        value.getClass();
        this.id_ = value;
    }

    private void clearId() {
        this.id_ = getDefaultInstance().getId();
    }

    public ByteString getIdBytes() {
        return ByteString.copyFromUtf8(this.id_);
    }

    private void setIdBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.id_ = value.toStringUtf8();
    }

    public String getProductId() {
        return this.productId_;
    }

    private void setProductId(String value) {
        value.getClass();
        this.productId_ = value;
    }

    private void clearProductId() {
        this.productId_ = getDefaultInstance().getProductId();
    }

    public ByteString getProductIdBytes() {
        return ByteString.copyFromUtf8(this.productId_);
    }

    private void setProductIdBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.productId_ = value.toStringUtf8();
    }

    public int getTypeValue() {
        return this.type_;
    }

    private void setTypeValue(int value) {
        this.type_ = value;
    }

    public ShopItemType getType() {
        ShopItemType result = ShopItemType.forNumber(this.type_);
        return result == null ? ShopItemType.UNRECOGNIZED : result;
    }

    private void setType(ShopItemType value) {
        this.type_ = value.getNumber();
    }

    public List<String> getApplicationsList() {
        return this.applications_;
    }

    public int getApplicationsCount() {
        return this.applications_.size();
    }

    public String getApplications(int index) {
        return this.applications_.get(index);
    }

    public ByteString getApplicationsBytes(int index) {
        return ByteString.copyFromUtf8(this.applications_.get(index));
    }

    private void ensureApplicationsIsMutable() {
        Internal.ProtobufList<String> tmp = this.applications_;
        if (!tmp.isModifiable()) {
            this.applications_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setApplications(int index, String value) {
        value.getClass();
        ensureApplicationsIsMutable();
        this.applications_.set(index, value);
    }

    private void addApplications(String value) {
        value.getClass();
        ensureApplicationsIsMutable();
        this.applications_.add(value);
    }

    private void addAllApplications(Iterable<String> values) {
        ensureApplicationsIsMutable();
        AbstractMessageLite.addAll(values, this.applications_);
    }

    private void clearApplications() {
        this.applications_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void addApplicationsBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        ensureApplicationsIsMutable();
        this.applications_.add(value.toStringUtf8());
    }

    public boolean hasStatus() {
        return this.status_ != null;
    }

    public IdShopItemStatus getStatus() {
        IdShopItemStatus idShopItemStatus = this.status_;
        return idShopItemStatus == null ? IdShopItemStatus.getDefaultInstance() : idShopItemStatus;
    }

    private void setStatus(IdShopItemStatus value) {
        value.getClass();
        this.status_ = value;
    }

    private void clearStatus() {
        this.status_ = null;
    }

    public static IdShopItem getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeStatus(IdShopItemStatus value) {
        value.getClass();
        IdShopItemStatus idShopItemStatus = this.status_;
        if (idShopItemStatus == null || idShopItemStatus == IdShopItemStatus.getDefaultInstance()) {
            this.status_ = value;
        } else {
            this.status_ = (IdShopItemStatus) ((IdShopItemStatus.IdShopItemStatusBuilder) IdShopItemStatus.newBuilder(this.status_).mergeFrom(value)).buildPartial();
        }
    }

    public static IdShopItem parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItem parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItem parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItem parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItem parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItem parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItem parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItem parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdShopItem parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItem parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdShopItem parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItem parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(IdShopItem prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<IdShopItem> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
