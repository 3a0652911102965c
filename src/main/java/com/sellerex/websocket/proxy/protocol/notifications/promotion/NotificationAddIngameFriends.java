package com.sellerex.websocket.proxy.protocol.notifications.promotion;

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

public final class NotificationAddIngameFriends extends GeneratedMessageLite<NotificationAddIngameFriends,NotificationAddIngameFriends.Builder> implements MessageLiteOrBuilder {
   public static final int TOKEN_FIELD_NUMBER = 1;
   private String token_ = "";
   private static final NotificationAddIngameFriends DEFAULT_INSTANCE;
   private static volatile Parser<NotificationAddIngameFriends> PARSER;

   static {
   DEFAULT_INSTANCE = new NotificationAddIngameFriends();
   registerDefaultInstance(NotificationAddIngameFriends.class, DEFAULT_INSTANCE);
}

   private NotificationAddIngameFriends() {
   }

public String getToken() {
      return this.token_;
   }

public ByteString getTokenBytes() {
      return ByteString.copyFromUtf8(this.token_);
   }

   private void setToken(String v) {
      v.getClass();
      this.token_ = v;
   }

   private void clearToken() {
      this.token_ = getDefaultInstance().getToken();
   }

   private void setTokenBytes(ByteString value) {
      com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
      this.token_ = value.toStringUtf8();
   }

   public static NotificationAddIngameFriends parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationAddIngameFriends parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationAddIngameFriends parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationAddIngameFriends parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationAddIngameFriends parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationAddIngameFriends parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationAddIngameFriends parseFrom(InputStream input) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationAddIngameFriends parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationAddIngameFriends parseDelimitedFrom(InputStream input) throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationAddIngameFriends parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationAddIngameFriends parseFrom(CodedInputStream input) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationAddIngameFriends parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationAddIngameFriends.Builder newBuilder() {
      return (Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static NotificationAddIngameFriends.Builder newBuilder(NotificationAddIngameFriends prototype) {
      return (Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   @Override
protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NotificationAddIngameFriends();
      case NEW_BUILDER:
         return new Builder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{
               "token_"
         };
         String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001Ȉ";
         return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser<NotificationAddIngameFriends> parser = PARSER;
         if(parser == null) {
            synchronized(NotificationAddIngameFriends.class) {
               parser = PARSER;
               if(parser == null) {
                  parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  PARSER = parser;
               }
            }
         }

         return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
         return Byte.valueOf((byte)1);
      case SET_MEMOIZED_IS_INITIALIZED:
         return null;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public static NotificationAddIngameFriends getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<NotificationAddIngameFriends> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }
   public static final class Builder extends GeneratedMessageLite.Builder<NotificationAddIngameFriends, NotificationAddIngameFriends.Builder> implements MessageLiteOrBuilder {
  private Builder() {
    super(NotificationAddIngameFriends.DEFAULT_INSTANCE);
  }

  public Builder setToken(String value) {
    copyOnWrite();
    instance.setToken(value);
    return this;
  }
}
}
