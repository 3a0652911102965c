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

public final class NotificationFriendRequestCancelled extends GeneratedMessageLite<NotificationFriendRequestCancelled, NotificationFriendRequestCancelled.Builder> implements MessageLiteOrBuilder {
   private static final NotificationFriendRequestCancelled DEFAULT_INSTANCE = new NotificationFriendRequestCancelled();
   public static final int REQUESTER_ACCOUNT_FIELD_NUMBER = 1;
   private static volatile Parser<NotificationFriendRequestCancelled> PARSER;
   private IdSocialAccount requesterAccount_;

   static {
      GeneratedMessageLite.registerDefaultInstance(NotificationFriendRequestCancelled.class, DEFAULT_INSTANCE);
   }

   private NotificationFriendRequestCancelled() {
   }

   // Package-level access to the private mutators.
   static void clearRequesterAccountOf(NotificationFriendRequestCancelled cancelled) {
      cancelled.clearRequesterAccount();
   }

   static void setRequesterAccountOf(NotificationFriendRequestCancelled cancelled, IdSocialAccount account) {
      cancelled.setRequesterAccount(account);
   }

   static void mergeRequesterAccountOf(NotificationFriendRequestCancelled cancelled, IdSocialAccount account) {
      cancelled.mergeRequesterAccount(account);
   }

   private void clearRequesterAccount() {
      this.requesterAccount_ = null;
   }

   public static NotificationFriendRequestCancelled getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   private void mergeRequesterAccount(IdSocialAccount account) {
      account.getClass();
      if (this.requesterAccount_ != null && this.requesterAccount_ != IdSocialAccount.getDefaultInstance()) {
         this.requesterAccount_ = IdSocialAccount.newBuilder(this.requesterAccount_).mergeFrom(account).buildPartial();
      } else {
         this.requesterAccount_ = account;
      }

   }

   public static NotificationFriendRequestCancelled.Builder newBuilder() {
      return (NotificationFriendRequestCancelled.Builder) DEFAULT_INSTANCE.createBuilder();
   }

   public static NotificationFriendRequestCancelled parseDelimitedFrom(InputStream stream) throws IOException {
      return (NotificationFriendRequestCancelled)parseDelimitedFrom(DEFAULT_INSTANCE, stream);
   }

   public static NotificationFriendRequestCancelled parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestCancelled)parseFrom(DEFAULT_INSTANCE, buffer);
   }

   public static Parser<NotificationFriendRequestCancelled> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   private void setRequesterAccount(IdSocialAccount account) {
      account.getClass();
      this.requesterAccount_ = account;
   }

   @Override
   protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NotificationFriendRequestCancelled();
      case NEW_BUILDER:
         return new NotificationFriendRequestCancelled.Builder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{"requesterAccount_"};
         return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t", objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser current = PARSER;
         Parser parser = current;
         if (current == null) {
            synchronized(NotificationFriendRequestCancelled.class) {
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

   public IdSocialAccount getRequesterAccount() {
      return this.requesterAccount_ == null ? IdSocialAccount.getDefaultInstance() : this.requesterAccount_;
   }

   public boolean hasRequesterAccount() {
      return this.requesterAccount_ != null;
   }

   public static NotificationFriendRequestCancelled.Builder newBuilder(NotificationFriendRequestCancelled cancelled) {
      return (NotificationFriendRequestCancelled.Builder) DEFAULT_INSTANCE.createBuilder(cancelled);
   }

   public static NotificationFriendRequestCancelled parseDelimitedFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return (NotificationFriendRequestCancelled)parseDelimitedFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static NotificationFriendRequestCancelled parseFrom(ByteBuffer buffer, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestCancelled)parseFrom(DEFAULT_INSTANCE, buffer, registry);
   }

   public static NotificationFriendRequestCancelled parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestCancelled)parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRequestCancelled parseFrom(ByteString data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestCancelled)parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static NotificationFriendRequestCancelled parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestCancelled)parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRequestCancelled parseFrom(byte[] data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestCancelled)parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static NotificationFriendRequestCancelled parseFrom(InputStream stream) throws IOException {
      return (NotificationFriendRequestCancelled)parseFrom(DEFAULT_INSTANCE, stream);
   }

   public static NotificationFriendRequestCancelled parseFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return (NotificationFriendRequestCancelled)parseFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static NotificationFriendRequestCancelled parseFrom(CodedInputStream stream) throws IOException {
      return (NotificationFriendRequestCancelled)parseFrom(DEFAULT_INSTANCE, stream);
   }

   public static NotificationFriendRequestCancelled parseFrom(CodedInputStream stream, ExtensionRegistryLite registry) throws IOException {
      return (NotificationFriendRequestCancelled)parseFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<NotificationFriendRequestCancelled, NotificationFriendRequestCancelled.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(NotificationFriendRequestCancelled.DEFAULT_INSTANCE);
      }
   }
}
