package com.sellerex.websocket.proxy.protocol.notifications.friends;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NotificationFriendRemoved extends GeneratedMessageLite<NotificationFriendRemoved, NotificationFriendRemoved.Builder> implements MessageLiteOrBuilder {
   private static final NotificationFriendRemoved DEFAULT_INSTANCE = new NotificationFriendRemoved();
   public static final int REMOVED_ACCOUNT_FIELD_NUMBER = 1;
   private static volatile Parser<NotificationFriendRemoved> PARSER;
   private IdSocialAccount removedAccount_;

   static {
      GeneratedMessageLite.registerDefaultInstance(NotificationFriendRemoved.class, DEFAULT_INSTANCE);
   }

   private NotificationFriendRemoved() {
   }

   // Package-level access to the private mutators.
   static void clearRemovedAccountOf(NotificationFriendRemoved removed) {
      removed.clearRemovedAccount();
   }

   static void setRemovedAccountOf(NotificationFriendRemoved removed, IdSocialAccount account) {
      removed.setRemovedAccount(account);
   }

   static void mergeRemovedAccountOf(NotificationFriendRemoved removed, IdSocialAccount account) {
      removed.mergeRemovedAccount(account);
   }

   private void clearRemovedAccount() {
      this.removedAccount_ = null;
   }

   public static NotificationFriendRemoved getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   private void mergeRemovedAccount(IdSocialAccount account) {
      account.getClass();
      if (this.removedAccount_ != null && this.removedAccount_ != IdSocialAccount.getDefaultInstance()) {
         this.removedAccount_ = IdSocialAccount.newBuilder(this.removedAccount_).mergeFrom(account).buildPartial();
      } else {
         this.removedAccount_ = account;
      }

   }

   public static NotificationFriendRemoved.Builder newBuilder() {
      return (NotificationFriendRemoved.Builder) DEFAULT_INSTANCE.createBuilder();
   }

   public static NotificationFriendRemoved parseDelimitedFrom(InputStream stream) throws IOException {
      return (NotificationFriendRemoved)parseDelimitedFrom(DEFAULT_INSTANCE, stream);
   }

   public static NotificationFriendRemoved parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
      return (NotificationFriendRemoved)parseFrom(DEFAULT_INSTANCE, buffer);
   }

   public static Parser<NotificationFriendRemoved> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   private void setRemovedAccount(IdSocialAccount account) {
      account.getClass();
      this.removedAccount_ = account;
   }

   @Override
   protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NotificationFriendRemoved();
      case NEW_BUILDER:
         return new NotificationFriendRemoved.Builder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{"removedAccount_"};
         return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t", objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser current = PARSER;
         Parser parser = current;
         if (current == null) {
            synchronized(NotificationFriendRemoved.class) {
               parser = PARSER;
               if (PARSER == null) {
                  parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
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

   public IdSocialAccount getRemovedAccount() {
      return this.removedAccount_ == null ? IdSocialAccount.getDefaultInstance() : this.removedAccount_;
   }

   public boolean hasRemovedAccount() {
      return this.removedAccount_ != null;
   }

   public static NotificationFriendRemoved.Builder newBuilder(NotificationFriendRemoved removed) {
      return (NotificationFriendRemoved.Builder) DEFAULT_INSTANCE.createBuilder(removed);
   }

   public static NotificationFriendRemoved parseDelimitedFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return (NotificationFriendRemoved)parseDelimitedFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static NotificationFriendRemoved parseFrom(ByteBuffer buffer, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationFriendRemoved)parseFrom(DEFAULT_INSTANCE, buffer, registry);
   }

   public static NotificationFriendRemoved parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (NotificationFriendRemoved)parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRemoved parseFrom(ByteString data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationFriendRemoved)parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static NotificationFriendRemoved parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (NotificationFriendRemoved)parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRemoved parseFrom(byte[] data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationFriendRemoved)parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static NotificationFriendRemoved parseFrom(InputStream stream) throws IOException {
      return (NotificationFriendRemoved)parseFrom(DEFAULT_INSTANCE, stream);
   }

   public static NotificationFriendRemoved parseFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return (NotificationFriendRemoved)parseFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static NotificationFriendRemoved parseFrom(CodedInputStream stream) throws IOException {
      return (NotificationFriendRemoved)parseFrom(DEFAULT_INSTANCE, stream);
   }

   public static NotificationFriendRemoved parseFrom(CodedInputStream stream, ExtensionRegistryLite registry) throws IOException {
      return (NotificationFriendRemoved)parseFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<NotificationFriendRemoved, NotificationFriendRemoved.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(NotificationFriendRemoved.DEFAULT_INSTANCE);
      }
   }
}
