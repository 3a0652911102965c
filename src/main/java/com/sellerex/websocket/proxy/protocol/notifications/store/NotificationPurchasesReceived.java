package com.sellerex.websocket.proxy.protocol.notifications.store;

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

public final class NotificationPurchasesReceived extends GeneratedMessageLite<NotificationPurchasesReceived, NotificationPurchasesReceived.Builder> implements MessageLiteOrBuilder {
   private static final NotificationPurchasesReceived DEFAULT_INSTANCE;
   public static final int PRODUCT_FIELD_NUMBER = 1;
   public static final int PRODUCT_QUANTITY_FIELD_NUMBER = 2;
   public static final int SHOP_ITEMS_FIELD_NUMBER = 3;
   public static final int TOKEN_FIELD_NUMBER = 4;
   private static volatile Parser<NotificationPurchasesReceived> PARSER;
   private IdShopProduct product_;
   private int productQuantity_;
   private Internal.ProtobufList<IdShopItem> shopItems_ = emptyProtobufList();
   private String token_ = "";

   static {
      NotificationPurchasesReceived instance = new NotificationPurchasesReceived();
      DEFAULT_INSTANCE = instance;
      GeneratedMessageLite.registerDefaultInstance(NotificationPurchasesReceived.class, instance);
   }

   private NotificationPurchasesReceived() {
   }

   private void addAllShopItems(Iterable<? extends IdShopItem> items) {
      this.ensureShopItemsIsMutable();
      AbstractMessageLite.addAll(items, this.shopItems_);
   }

   private void addShopItems(IdShopItem item) {
      item.getClass();
      this.ensureShopItemsIsMutable();
      this.shopItems_.add(item);
   }

   private void addShopItems(int index, IdShopItem item) {
      item.getClass();
      this.ensureShopItemsIsMutable();
      this.shopItems_.add(index, item);
   }

   private void clearProduct() {
      this.product_ = null;
   }

   private void clearProductQuantity() {
      this.productQuantity_ = 0;
   }

   private void clearShopItems() {
      this.shopItems_ = emptyProtobufList();
   }

   private void clearToken() {
      this.token_ = getDefaultInstance().getToken();
   }

   private void ensureShopItemsIsMutable() {
      Internal.ProtobufList<IdShopItem> items = this.shopItems_;
      if (!items.isModifiable()) {
         this.shopItems_ = GeneratedMessageLite.mutableCopy(items);
      }

   }

   public static NotificationPurchasesReceived getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   private void mergeProduct(IdShopProduct product) {
      product.getClass();
      IdShopProduct current = this.product_;
      if (current != null && current != IdShopProduct.getDefaultInstance()) {
         this.product_ = (IdShopProduct)((IdShopProduct.Builder)IdShopProduct.newBuilder(this.product_).mergeFrom(product)).buildPartial();
      } else {
         this.product_ = product;
      }
   }

   public static NotificationPurchasesReceived.Builder newBuilder() {
      return (Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static NotificationPurchasesReceived parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationPurchasesReceived parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Parser<NotificationPurchasesReceived> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   private void removeShopItems(int index) {
      this.ensureShopItemsIsMutable();
      this.shopItems_.remove(index);
   }

   private void setProduct(IdShopProduct product) {
      product.getClass();
      this.product_ = product;
   }

   private void setProductQuantity(int quantity) {
      this.productQuantity_ = quantity;
   }

   private void setShopItems(int index, IdShopItem item) {
      item.getClass();
      this.ensureShopItemsIsMutable();
      this.shopItems_.set(index, item);
   }

   private void setToken(String token) {
      token.getClass();
      this.token_ = token;
   }

   private void setTokenBytes(ByteString bytes) {
      AbstractMessageLite.checkByteStringIsUtf8(bytes);
      this.token_ = bytes.toStringUtf8();
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NotificationPurchasesReceived();
      case NEW_BUILDER:
         return new Builder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{"product_", "productQuantity_", "shopItems_", IdShopItem.class, "token_"};
         return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0001\u0000\u0001\t\u0002\u0004\u0003\u001b\u0004Ȉ", objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         // Lazily created with double-checked locking
         Parser<NotificationPurchasesReceived> parser = PARSER;
         if (parser == null) {
            synchronized(NotificationPurchasesReceived.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  PARSER = parser;
               }
            }
         }

         return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
         return (byte)1;
      case SET_MEMOIZED_IS_INITIALIZED:
         return null;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public IdShopProduct getProduct() {
      IdShopProduct product = this.product_;
      if (product == null) {
         product = IdShopProduct.getDefaultInstance();
      }

      return product;
   }

   public int getProductQuantity() {
      return this.productQuantity_;
   }

   public IdShopItem getShopItems(int index) {
      return this.shopItems_.get(index);
   }

   public int getShopItemsCount() {
      return this.shopItems_.size();
   }

   public List<IdShopItem> getShopItemsList() {
      return this.shopItems_;
   }

   public IdShopItemOrBuilder getShopItemsOrBuilder(int index) {
      return this.shopItems_.get(index);
   }

   public List<? extends IdShopItemOrBuilder> getShopItemsOrBuilderList() {
      return this.shopItems_;
   }

   public String getToken() {
      return this.token_;
   }

   public ByteString getTokenBytes() {
      return ByteString.copyFromUtf8(this.token_);
   }

   public boolean hasProduct() {
      boolean hasValue;
      if (this.product_ != null) {
         hasValue = true;
      } else {
         hasValue = false;
      }

      return hasValue;
   }

   public static Builder newBuilder(NotificationPurchasesReceived prototype) {
      return (Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   public static NotificationPurchasesReceived parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationPurchasesReceived parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationPurchasesReceived parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationPurchasesReceived parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationPurchasesReceived parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationPurchasesReceived parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationPurchasesReceived parseFrom(InputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationPurchasesReceived parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationPurchasesReceived parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationPurchasesReceived parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<NotificationPurchasesReceived, Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(NotificationPurchasesReceived.DEFAULT_INSTANCE);
      }

      public Builder setProduct(IdShopProduct product, int quantity) {
         copyOnWrite();
         instance.setProduct(product);
         instance.setProductQuantity(quantity);
         return this;
      }

      public Builder addShopItems(IdShopItem item) {
         copyOnWrite();
         instance.addShopItems(item);
         return this;
      }

      public Builder setToken(String token) {
         copyOnWrite();
         instance.setToken(token);
         return this;
      }
   }
}
