package com.sellerex.websocket.proxy.protocol.notifications.promotion;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.sellerex.websocket.proxy.protocol.common.IdImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class FriendRequestSender extends GeneratedMessageLite<FriendRequestSender,FriendRequestSender.Builder> implements FriendRequestSenderOrBuilder {
   public static final int FROM_SCID_FIELD_NUMBER = 1;
   private String fromScid_ = "";
   public static final int NAME_FIELD_NUMBER = 2;
   private String name_ = "";
   public static final int IMAGE_FIELD_NUMBER = 3;
   private IdImage image_;
   private static final FriendRequestSender DEFAULT_INSTANCE;
   private static volatile Parser<FriendRequestSender> PARSER;

   static {
   DEFAULT_INSTANCE = new FriendRequestSender();
   registerDefaultInstance(FriendRequestSender.class, DEFAULT_INSTANCE);
}

   private FriendRequestSender() {
   }

public String getFromScid() {
      return this.fromScid_;
   }

public ByteString getFromScidBytes() {
      return ByteString.copyFromUtf8(this.fromScid_);
   }

   private void setFromScid(String v) {
      v.getClass();
      this.fromScid_ = v;
   }

   private void clearFromScid() {
      this.fromScid_ = getDefaultInstance().getFromScid();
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

   private void setName(String v) {
      v.getClass();
      this.name_ = v;
   }

   private void clearName() {
      this.name_ = getDefaultInstance().getName();
   }

   private void setNameBytes(ByteString value) {
      com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
      this.name_ = value.toStringUtf8();
   }

public boolean hasImage() {
      return this.image_ != null;
   }

public IdImage getImage() {
      return this.image_ == null ? IdImage.getDefaultInstance() : this.image_;
   }

   private void setImage(IdImage value) {
      value.getClass();
      this.image_ = value;
   }

   private void clearImage() {
      this.image_ = null;
   }

   private void mergeImage(IdImage value) {
      value.getClass();
      if(this.image_ != null && this.image_ != IdImage.getDefaultInstance()) {
         this.image_ = ((IdImage.IdImageBuilder)IdImage.newBuilder(this.image_).mergeFrom(value)).buildPartial();
      } else {
         this.image_ = value;
      }

   }

   public static FriendRequestSender parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static FriendRequestSender parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static FriendRequestSender parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static FriendRequestSender parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static FriendRequestSender parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static FriendRequestSender parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static FriendRequestSender parseFrom(InputStream input) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
   }

   public static FriendRequestSender parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static FriendRequestSender parseDelimitedFrom(InputStream input) throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static FriendRequestSender parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static FriendRequestSender parseFrom(CodedInputStream input) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
   }

   public static FriendRequestSender parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static FriendRequestSender.Builder newBuilder() {
      return (FriendRequestSender.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static FriendRequestSender.Builder newBuilder(FriendRequestSender prototype) {
      return (FriendRequestSender.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   @Override
protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new FriendRequestSender();
      case NEW_BUILDER:
         return new FriendRequestSender.Builder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{
               "fromScid_",
               "name_",
               "image_"
         };
         String info = "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001Ȉ\u0002Ȉ\u0003\t";
         return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser<FriendRequestSender> parser = PARSER;
         if(parser == null) {
            synchronized(FriendRequestSender.class) {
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

   public static FriendRequestSender getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<FriendRequestSender> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }
   public static final class Builder extends GeneratedMessageLite.Builder<FriendRequestSender, FriendRequestSender.Builder> implements FriendRequestSenderOrBuilder {
  private Builder() {
    super(FriendRequestSender.DEFAULT_INSTANCE);
  }

  public Builder setFromScid(String value) {
    copyOnWrite();
    instance.setFromScid(value);
    return this;
  }

  public Builder setName(String value) {
    copyOnWrite();
    instance.setName(value);
    return this;
  }

  public Builder setImage(IdImage value) {
    copyOnWrite();
    instance.setImage(value);
    return this;
  }
}
}
