package com.sellerex.websocket.proxy.protocol.notifications.friends;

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

public final class NotificationFriendRequestAccepted extends GeneratedMessageLite<NotificationFriendRequestAccepted, NotificationFriendRequestAccepted.Builder> implements MessageLiteOrBuilder {
   private static final NotificationFriendRequestAccepted DEFAULT_INSTANCE = new NotificationFriendRequestAccepted();
   public static final int REQUESTEE_FIELD_NUMBER = 1;
   private static volatile Parser<NotificationFriendRequestAccepted> PARSER;
   private Friend requestee_;

   static {
      GeneratedMessageLite.registerDefaultInstance(NotificationFriendRequestAccepted.class, DEFAULT_INSTANCE);
   }

   private NotificationFriendRequestAccepted() {
   }

   // Package-level access to the private mutators.
   static void clearRequesteeOf(NotificationFriendRequestAccepted accepted) {
      accepted.clearRequestee();
   }

   static void setRequesteeOf(NotificationFriendRequestAccepted accepted, Friend friend) {
      accepted.setRequestee(friend);
   }

   static void mergeRequesteeOf(NotificationFriendRequestAccepted accepted, Friend friend) {
      accepted.mergeRequestee(friend);
   }

   private void clearRequestee() {
      this.requestee_ = null;
   }

   public static NotificationFriendRequestAccepted getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   private void mergeRequestee(Friend friend) {
      friend.getClass();
      if (this.requestee_ != null && this.requestee_ != Friend.getDefaultInstance()) {
         this.requestee_ = Friend.newBuilder(this.requestee_).mergeFrom(friend).buildPartial();
      } else {
         this.requestee_ = friend;
      }

   }

   public static NotificationFriendRequestAccepted.Builder newBuilder() {
      return (NotificationFriendRequestAccepted.Builder) DEFAULT_INSTANCE.createBuilder();
   }

   public static NotificationFriendRequestAccepted parseDelimitedFrom(InputStream stream) throws IOException {
      return (NotificationFriendRequestAccepted)parseDelimitedFrom(DEFAULT_INSTANCE, stream);
   }

   public static NotificationFriendRequestAccepted parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestAccepted)parseFrom(DEFAULT_INSTANCE, buffer);
   }

   public static Parser<NotificationFriendRequestAccepted> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   private void setRequestee(Friend friend) {
      friend.getClass();
      this.requestee_ = friend;
   }

   @Override
   protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NotificationFriendRequestAccepted();
      case NEW_BUILDER:
         return new NotificationFriendRequestAccepted.Builder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{"requestee_"};
         return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t", objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser current = PARSER;
         Parser parser = current;
         if (current == null) {
            synchronized(NotificationFriendRequestAccepted.class) {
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

   public Friend getRequestee() {
      return this.requestee_ == null ? Friend.getDefaultInstance() : this.requestee_;
   }

   public boolean hasRequestee() {
      return this.requestee_ != null;
   }

   public static NotificationFriendRequestAccepted.Builder newBuilder(NotificationFriendRequestAccepted accepted) {
      return (NotificationFriendRequestAccepted.Builder) DEFAULT_INSTANCE.createBuilder(accepted);
   }

   public static NotificationFriendRequestAccepted parseDelimitedFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return (NotificationFriendRequestAccepted)parseDelimitedFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static NotificationFriendRequestAccepted parseFrom(ByteBuffer buffer, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestAccepted)parseFrom(DEFAULT_INSTANCE, buffer, registry);
   }

   public static NotificationFriendRequestAccepted parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestAccepted)parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRequestAccepted parseFrom(ByteString data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestAccepted)parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static NotificationFriendRequestAccepted parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestAccepted)parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRequestAccepted parseFrom(byte[] data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return (NotificationFriendRequestAccepted)parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static NotificationFriendRequestAccepted parseFrom(InputStream stream) throws IOException {
      return (NotificationFriendRequestAccepted)parseFrom(DEFAULT_INSTANCE, stream);
   }

   public static NotificationFriendRequestAccepted parseFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return (NotificationFriendRequestAccepted)parseFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static NotificationFriendRequestAccepted parseFrom(CodedInputStream stream) throws IOException {
      return (NotificationFriendRequestAccepted)parseFrom(DEFAULT_INSTANCE, stream);
   }

   public static NotificationFriendRequestAccepted parseFrom(CodedInputStream stream, ExtensionRegistryLite registry) throws IOException {
      return (NotificationFriendRequestAccepted)parseFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<NotificationFriendRequestAccepted, NotificationFriendRequestAccepted.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(NotificationFriendRequestAccepted.DEFAULT_INSTANCE);
      }
   }
}
