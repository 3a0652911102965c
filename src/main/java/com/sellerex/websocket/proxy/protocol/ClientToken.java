package com.sellerex.websocket.proxy.protocol;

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

public final class ClientToken extends GeneratedMessageLite<ClientToken, ClientToken.Builder> implements MessageLiteOrBuilder {
   public static final int ACCOUNT_TOKEN_FIELD_NUMBER = 6;
   public static final int ANDROID_ID_FIELD_NUMBER = 8;
   public static final int APPLE_IDFV_FIELD_NUMBER = 9;
   public static final int APP_TOKEN_FIELD_NUMBER = 7;
   public static final int DEPRECATED_TOKEN_FIELD_NUMBER = 4;
   private static final ClientToken DEFAULT_INSTANCE;
   public static final int LANGUAGE_FIELD_NUMBER = 5;
   private static volatile Parser<ClientToken> PARSER = null;
   public static final int PLATFORM_FIELD_NUMBER = 3;
   public static final int SDK_VERSION_FIELD_NUMBER = 2;
   public static final int VERSION_FIELD_NUMBER = 1;
   private String accountToken_;
   private String androidId_;
   private String appToken_;
   private String appleIdfv_;
   private String dEPRECATEDToken_;
   private String language_;
   private int platform_;
   private int sdkVersion_;
   private int version_;

   static {
      ClientToken defaultInstance = new ClientToken();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(ClientToken.class, defaultInstance);
   }

   private ClientToken() {
      this.dEPRECATEDToken_ = "";
      this.language_ = "";
      this.accountToken_ = "";
      this.appToken_ = "";
      this.androidId_ = "";
      this.appleIdfv_ = "";
   }

   private void clearAccountToken() {
      this.accountToken_ = getDefaultInstance().getAccountToken();
   }

   private void clearAndroidId() {
      this.androidId_ = getDefaultInstance().getAndroidId();
   }

   private void clearAppToken() {
      this.appToken_ = getDefaultInstance().getAppToken();
   }

   private void clearAppleIdfv() {
      this.appleIdfv_ = getDefaultInstance().getAppleIdfv();
   }

   private void clearDEPRECATEDToken() {
      this.dEPRECATEDToken_ = getDefaultInstance().getDEPRECATEDToken();
   }

   private void clearLanguage() {
      this.language_ = getDefaultInstance().getLanguage();
   }

   private void clearPlatform() {
      this.platform_ = 0;
   }

   private void clearSdkVersion() {
      this.sdkVersion_ = 0;
   }

   private void clearVersion() {
      this.version_ = 0;
   }

   public static ClientToken getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static ClientToken.Builder newBuilder() {
      return (ClientToken.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static ClientToken parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static ClientToken parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Parser<ClientToken> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   private void setAccountToken(String value) {
      value.getClass();
      this.accountToken_ = value;
   }

   private void setAccountTokenBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.accountToken_ = value.toStringUtf8();
   }

   private void setAndroidId(String value) {
      value.getClass();
      this.androidId_ = value;
   }

   private void setAndroidIdBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.androidId_ = value.toStringUtf8();
   }

   private void setAppToken(String value) {
      value.getClass();
      this.appToken_ = value;
   }

   private void setAppTokenBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.appToken_ = value.toStringUtf8();
   }

   private void setAppleIdfv(String value) {
      value.getClass();
      this.appleIdfv_ = value;
   }

   private void setAppleIdfvBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.appleIdfv_ = value.toStringUtf8();
   }

   private void setDEPRECATEDToken(String value) {
      value.getClass();
      this.dEPRECATEDToken_ = value;
   }

   private void setDEPRECATEDTokenBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.dEPRECATEDToken_ = value.toStringUtf8();
   }

   private void setLanguage(String value) {
      value.getClass();
      this.language_ = value;
   }

   private void setLanguageBytes(ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.language_ = value.toStringUtf8();
   }

   private void setPlatform(Platform value) {
      this.platform_ = value.getNumber();
   }

   private void setPlatformValue(int value) {
      this.platform_ = value;
   }

   private void setSdkVersion(int value) {
      this.sdkVersion_ = value;
   }

   private void setVersion(int value) {
      this.version_ = value;
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
         case NEW_MUTABLE_INSTANCE:
            return new ClientToken();
         case NEW_BUILDER:
            return new ClientToken.Builder();
         case BUILD_MESSAGE_INFO:
            Object[] objects = new Object[]{"version_", "sdkVersion_", "platform_", "dEPRECATEDToken_", "language_", "accountToken_", "appToken_", "androidId_", "appleIdfv_"};
            return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0000\u0000\u0001\u0004\u0002\u0004\u0003\f\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0208\b\u0208\t\u0208", objects);
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER:
            Parser<ClientToken> parser = PARSER;
            if (parser == null) {
               synchronized(ClientToken.class) {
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

   public String getAccountToken() {
      return this.accountToken_;
   }

   public ByteString getAccountTokenBytes() {
      return ByteString.copyFromUtf8(this.accountToken_);
   }

   public String getAndroidId() {
      return this.androidId_;
   }

   public ByteString getAndroidIdBytes() {
      return ByteString.copyFromUtf8(this.androidId_);
   }

   public String getAppToken() {
      return this.appToken_;
   }

   public ByteString getAppTokenBytes() {
      return ByteString.copyFromUtf8(this.appToken_);
   }

   public String getAppleIdfv() {
      return this.appleIdfv_;
   }

   public ByteString getAppleIdfvBytes() {
      return ByteString.copyFromUtf8(this.appleIdfv_);
   }

   public String getDEPRECATEDToken() {
      return this.dEPRECATEDToken_;
   }

   public ByteString getDEPRECATEDTokenBytes() {
      return ByteString.copyFromUtf8(this.dEPRECATEDToken_);
   }

   public String getLanguage() {
      return this.language_;
   }

   public ByteString getLanguageBytes() {
      return ByteString.copyFromUtf8(this.language_);
   }

   public Platform getPlatform() {
      Platform platform = Platform.forNumber(this.platform_);
      Platform result = platform;
      if (platform == null) {
         result = Platform.UNRECOGNIZED;
      }

      return result;
   }

   public int getPlatformValue() {
      return this.platform_;
   }

   public int getSdkVersion() {
      return this.sdkVersion_;
   }

   public int getVersion() {
      return this.version_;
   }

   public static ClientToken.Builder newBuilder(ClientToken prototype) {
      return (ClientToken.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   public static ClientToken parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static ClientToken parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static ClientToken parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static ClientToken parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static ClientToken parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static ClientToken parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static ClientToken parseFrom(InputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static ClientToken parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static ClientToken parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static ClientToken parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<ClientToken, ClientToken.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(ClientToken.DEFAULT_INSTANCE);
      }

      public ClientToken.Builder setAccountToken(String value) {
         this.copyOnWrite();
         ((ClientToken)this.instance).setAccountToken(value);
         return this;
      }

      public ClientToken.Builder setAndroidId(String value) {
         this.copyOnWrite();
         ((ClientToken)this.instance).setAndroidId(value);
         return this;
      }

      public ClientToken.Builder setAppToken(String value) {
         this.copyOnWrite();
         ((ClientToken)this.instance).setAppToken(value);
         return this;
      }

      public ClientToken.Builder setLanguage(String value) {
         this.copyOnWrite();
         ((ClientToken)this.instance).setLanguage(value);
         return this;
      }

      public ClientToken.Builder setPlatform(Platform value) {
         this.copyOnWrite();
         ((ClientToken)this.instance).setPlatform(value);
         return this;
      }

      public ClientToken.Builder setSdkVersion(int value) {
         this.copyOnWrite();
         ((ClientToken)this.instance).setSdkVersion(value);
         return this;
      }

      public ClientToken.Builder setVersion(int value) {
         this.copyOnWrite();
         ((ClientToken)this.instance).setVersion(value);
         return this;
      }
   }
}
