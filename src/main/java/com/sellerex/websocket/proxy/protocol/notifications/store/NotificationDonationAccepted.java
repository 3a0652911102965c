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

public final class NotificationDonationAccepted extends GeneratedMessageLite<NotificationDonationAccepted, NotificationDonationAccepted.Builder> implements MessageLiteOrBuilder {
   public static final int ID_FIELD_NUMBER = 1;
   private static final NotificationDonationAccepted DEFAULT_INSTANCE;
   private static volatile Parser<NotificationDonationAccepted> PARSER;
   private String id_ = "";

   private NotificationDonationAccepted() {
   }

   private void clearId() {
      this.id_ = getDefaultInstance().getId();
   }

   public static NotificationDonationAccepted getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static NotificationDonationAccepted.Builder newBuilder() {
      return (NotificationDonationAccepted.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static NotificationDonationAccepted parseDelimitedFrom(InputStream input) throws IOException {
      return (NotificationDonationAccepted)parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationDonationAccepted parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
      return (NotificationDonationAccepted)parseFrom(DEFAULT_INSTANCE, buffer);
   }

   public static Parser<NotificationDonationAccepted> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   private void setId(String value) {
      value.getClass();
      this.id_ = value;
   }

   private void setIdBytes(ByteString value) {
      com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
      this.id_ = value.toStringUtf8();
   }

   @Override
   protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NotificationDonationAccepted();
      case NEW_BUILDER:
         return new NotificationDonationAccepted.Builder();
      case BUILD_MESSAGE_INFO:
         // field schema consumed by the lite runtime
         Object[] objects = new Object[]{"id_"};
         return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001Ȉ", objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser parser = PARSER;
         if (parser == null) {
            synchronized(NotificationDonationAccepted.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                  PARSER = (Parser<NotificationDonationAccepted>)parser;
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

   public String getId() {
      return this.id_;
   }

   public ByteString getIdBytes() {
      return ByteString.copyFromUtf8(this.id_);
   }

   public static NotificationDonationAccepted.Builder newBuilder(NotificationDonationAccepted prototype) {
      return (NotificationDonationAccepted.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   public static NotificationDonationAccepted parseDelimitedFrom(InputStream input, ExtensionRegistryLite registry) throws IOException {
      return (NotificationDonationAccepted)parseDelimitedFrom(DEFAULT_INSTANCE, input, registry);
   }

   public static NotificationDonationAccepted parseFrom(ByteBuffer buffer, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationDonationAccepted)parseFrom(DEFAULT_INSTANCE, buffer, registry);
   }

   public static NotificationDonationAccepted parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (NotificationDonationAccepted)parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationDonationAccepted parseFrom(ByteString data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationDonationAccepted)parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static NotificationDonationAccepted parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (NotificationDonationAccepted)parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationDonationAccepted parseFrom(byte[] data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationDonationAccepted)parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static NotificationDonationAccepted parseFrom(InputStream input) throws IOException {
      return (NotificationDonationAccepted)parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationDonationAccepted parseFrom(InputStream input, ExtensionRegistryLite registry) throws IOException {
      return (NotificationDonationAccepted)parseFrom(DEFAULT_INSTANCE, input, registry);
   }

   public static NotificationDonationAccepted parseFrom(CodedInputStream input) throws IOException {
      return (NotificationDonationAccepted)parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationDonationAccepted parseFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
      return (NotificationDonationAccepted)parseFrom(DEFAULT_INSTANCE, input, registry);
   }

   static {
      NotificationDonationAccepted instance = new NotificationDonationAccepted();
      DEFAULT_INSTANCE = instance;
      GeneratedMessageLite.registerDefaultInstance(NotificationDonationAccepted.class, instance);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<NotificationDonationAccepted, NotificationDonationAccepted.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(DEFAULT_INSTANCE);
      }
   }
}
