package com.sellerex.websocket.proxy.protocol.notifications.system;

import com.google.protobuf.AbstractMessageLite;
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

public final class NotificationPing extends GeneratedMessageLite<NotificationPing, NotificationPing.Builder> implements MessageLiteOrBuilder {
   private static final NotificationPing DEFAULT_INSTANCE;
   private static volatile Parser<NotificationPing> PARSER = null;
   public static final int TOKEN_FIELD_NUMBER = 1;
   private String token_ = "";

   static {
      NotificationPing instance = new NotificationPing();
      DEFAULT_INSTANCE = instance;
      GeneratedMessageLite.registerDefaultInstance(NotificationPing.class, instance);
   }

   private NotificationPing() {
   }

   private void clearToken() {
      this.token_ = getDefaultInstance().getToken();
   }

   public static NotificationPing getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static NotificationPing.Builder newBuilder() {
      return (NotificationPing.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static NotificationPing parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationPing parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Parser<NotificationPing> parser() {
      return DEFAULT_INSTANCE.getParserForType();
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
         return new NotificationPing();
      case NEW_BUILDER:
         return new NotificationPing.Builder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{"token_"};
         return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001Ȉ", objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         // Lazily created with double-checked locking
         Parser<NotificationPing> parser = PARSER;
         if (parser == null) {
            synchronized(NotificationPing.class) {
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

   public String getToken() {
      return this.token_;
   }

   public ByteString getTokenBytes() {
      return ByteString.copyFromUtf8(this.token_);
   }

   public static NotificationPing.Builder newBuilder(NotificationPing prototype) {
      return (NotificationPing.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   public static NotificationPing parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationPing parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationPing parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationPing parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationPing parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationPing parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationPing parseFrom(InputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationPing parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationPing parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationPing parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<NotificationPing, NotificationPing.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(NotificationPing.DEFAULT_INSTANCE);
      }
   }
}
