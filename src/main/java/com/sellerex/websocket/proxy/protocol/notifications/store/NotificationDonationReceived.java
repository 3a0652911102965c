package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NotificationDonationReceived extends GeneratedMessageLite<NotificationDonationReceived, NotificationDonationReceived.Builder> implements MessageLiteOrBuilder {
   private static final NotificationDonationReceived DEFAULT_INSTANCE;
   private static volatile Parser<NotificationDonationReceived> PARSER;
   public static final int SHOP_ITEM_FIELD_NUMBER = 1;
   private IdShopItem shopItem_;
   public static final int TOKEN_FIELD_NUMBER = 2;
   private String token_ = "";

   private NotificationDonationReceived() {
   }

   private void clearShopItem() {
      this.shopItem_ = null;
   }

   private void clearToken() {
      this.token_ = getDefaultInstance().getToken();
   }

   public static NotificationDonationReceived getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   private void mergeShopItem(IdShopItem value) {
      value.getClass();
      IdShopItem current = this.shopItem_;
      if (current != null && current != IdShopItem.getDefaultInstance()) {
         value = IdShopItem.newBuilder(this.shopItem_).mergeFrom(value).buildPartial();
      }

      this.shopItem_ = value;
   }

   public static NotificationDonationReceived.Builder newBuilder() {
      return (NotificationDonationReceived.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static NotificationDonationReceived parseDelimitedFrom(InputStream input) throws IOException {
      return (NotificationDonationReceived)parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationDonationReceived parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
      return (NotificationDonationReceived)parseFrom(DEFAULT_INSTANCE, buffer);
   }

   public static Parser<NotificationDonationReceived> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   private void setShopItem(IdShopItem value) {
      value.getClass();
      this.shopItem_ = value;
   }

   private void setToken(String value) {
      value.getClass();
      this.token_ = value;
   }

   private void setTokenBytes(ByteString value) {
      com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
      this.token_ = value.toStringUtf8();
   }

   @Override
   protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NotificationDonationReceived();
      case NEW_BUILDER:
         return new NotificationDonationReceived.Builder();
      case BUILD_MESSAGE_INFO:
         // field schema consumed by the lite runtime
         Object[] objects = new Object[]{"shopItem_", "token_"};
         return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002Ȉ", objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser parser = PARSER;
         if (parser == null) {
            synchronized(NotificationDonationReceived.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                  PARSER = (Parser<NotificationDonationReceived>)parser;
               }
            }
         }

         return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
         return (byte)1;
      case SET_MEMOIZED_IS_INITIALIZED:
         break;
      default:
         UnsupportedOperationException exception = new UnsupportedOperationException();
         throw exception;
      }

      return null;
   }

   public IdShopItem getShopItem() {
      IdShopItem current = this.shopItem_;
      IdShopItem result = current;
      if (current == null) {
         result = IdShopItem.getDefaultInstance();
      }

      return result;
   }

   public String getToken() {
      return this.token_;
   }

   public ByteString getTokenBytes() {
      return ByteString.copyFromUtf8(this.token_);
   }

   public boolean hasShopItem() {
      boolean present;
      if (this.shopItem_ != null) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   public static NotificationDonationReceived.Builder newBuilder(NotificationDonationReceived prototype) {
      return (NotificationDonationReceived.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   public static NotificationDonationReceived parseDelimitedFrom(InputStream input, ExtensionRegistryLite registry) throws IOException {
      return (NotificationDonationReceived)parseDelimitedFrom(DEFAULT_INSTANCE, input, registry);
   }

   public static NotificationDonationReceived parseFrom(ByteBuffer buffer, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationDonationReceived)parseFrom(DEFAULT_INSTANCE, buffer, registry);
   }

   public static NotificationDonationReceived parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (NotificationDonationReceived)parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationDonationReceived parseFrom(ByteString data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationDonationReceived)parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static NotificationDonationReceived parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (NotificationDonationReceived)parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationDonationReceived parseFrom(byte[] data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationDonationReceived)parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static NotificationDonationReceived parseFrom(InputStream input) throws IOException {
      return (NotificationDonationReceived)parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationDonationReceived parseFrom(InputStream input, ExtensionRegistryLite registry) throws IOException {
      return (NotificationDonationReceived)parseFrom(DEFAULT_INSTANCE, input, registry);
   }

   public static NotificationDonationReceived parseFrom(CodedInputStream input) throws IOException {
      return (NotificationDonationReceived)parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationDonationReceived parseFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
      return (NotificationDonationReceived)parseFrom(DEFAULT_INSTANCE, input, registry);
   }

   static {
      NotificationDonationReceived instance = new NotificationDonationReceived();
      DEFAULT_INSTANCE = instance;
      GeneratedMessageLite.registerDefaultInstance(NotificationDonationReceived.class, instance);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<NotificationDonationReceived, NotificationDonationReceived.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(DEFAULT_INSTANCE);
      }

      public Builder setShopItem(IdShopItem value) {
         copyOnWrite();
         instance.setShopItem(value);
         return this;
      }

      public Builder setToken(String value) {
         copyOnWrite();
         instance.setToken(value);
         return this;
      }
   }
}
