package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.sellerex.websocket.proxy.protocol.chat.ChatMessage;
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage;
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ServerMessage extends GeneratedMessageLite<ServerMessage, ServerMessage.ServerMessageBuilder> implements MessageLiteOrBuilder {
  public static final int CHAT_FIELD_NUMBER = 12;
  public static final int NOTIFICATION_FIELD_NUMBER = 10;
  private static volatile Parser<ServerMessage> PARSER;
  public static final int PRESENCE_FIELD_NUMBER = 11;
  public static final int SEQUENCE_NUMBER_FIELD_NUMBER = 2;
  public static final int VERSION_FIELD_NUMBER = 1;
  private static final ServerMessage DEFAULT_INSTANCE;
  private Object data_;
  private int dataCase_ = 0;
  private int sequenceNumber_;
  private int version_;

  static {
    ServerMessage serverMessage = new ServerMessage();
    DEFAULT_INSTANCE = serverMessage;
    GeneratedMessageLite.registerDefaultInstance(ServerMessage.class, serverMessage);
  }

  private ServerMessage() {
  }

  private void clearChat() {
    if (dataCase_ == 12) {
      dataCase_ = 0;
      data_ = null;
    }
  }

  private void clearData() {
    dataCase_ = 0;
    data_ = null;
  }

  private void clearNotification() {
    if (dataCase_ == 10) {
      dataCase_ = 0;
      data_ = null;
    }
  }

  private void clearPresence() {
    if (dataCase_ == 11) {
      dataCase_ = 0;
      data_ = null;
    }
  }

  private void clearSequenceNumber() {
    sequenceNumber_ = 0;
  }

  private void clearVersion() {
    version_ = 0;
  }

  public static ServerMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private void mergeChat(ChatMessage chatMessage) {
    chatMessage.getClass();
    if (dataCase_ == 12 && data_ != ChatMessage.getDefaultInstance()) {
      data_ = com.sellerex.websocket.proxy.protocol.chat.ChatMessage
          .newBuilder((com.sellerex.websocket.proxy.protocol.chat.ChatMessage) data_)
          .mergeFrom(chatMessage).buildPartial();
    } else {
      data_ = chatMessage;
    }
    dataCase_ = 12;
  }

  private void mergeNotification(NotificationMessage notificationMessage) {
    notificationMessage.getClass();
    if (dataCase_ == 10 && data_ != NotificationMessage.getDefaultInstance()) {
      data_ = com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage
          .newBuilder((com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage) data_)
          .mergeFrom(notificationMessage).buildPartial();
    } else {
      data_ = notificationMessage;
    }
    dataCase_ = 10;
  }

  private void mergePresence(PresenceMessage presenceMessage) {
    presenceMessage.getClass();
    if (dataCase_ == 11 && data_ != PresenceMessage.getDefaultInstance()) {
      data_ = com.sellerex.websocket.proxy.protocol.presence.PresenceMessage
          .newBuilder((com.sellerex.websocket.proxy.protocol.presence.PresenceMessage) data_)
          .mergeFrom(presenceMessage).buildPartial();
    } else {
      data_ = presenceMessage;
    }
    dataCase_ = 11;
  }

  public static ServerMessageBuilder newBuilder() {
    return (ServerMessageBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public static ServerMessage parseDelimitedFrom(InputStream inputStream) throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
  }

  public static ServerMessage parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
  }

  public static Parser<ServerMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  private void setChat(ChatMessage chatMessage) {
    chatMessage.getClass();
    data_ = chatMessage;
    dataCase_ = 12;
  }

  private void setNotification(NotificationMessage notificationMessage) {
    notificationMessage.getClass();
    data_ = notificationMessage;
    dataCase_ = 10;
  }

  private void setPresence(PresenceMessage presenceMessage) {
    presenceMessage.getClass();
    data_ = presenceMessage;
    dataCase_ = 11;
  }

  private void setSequenceNumber(int n) {
    sequenceNumber_ = n;
  }

  private void setVersion(int n) {
    version_ = n;
  }

  @Override
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ServerMessage();
      }
      case NEW_BUILDER: {
        return new ServerMessageBuilder();
      }
      case BUILD_MESSAGE_INFO: {
        // Field names and encoded schema used by the lite runtime
        Object[] objects = new Object[]{"data_", "dataCase_", "version_", "sequenceNumber_", NotificationMessage.class, PresenceMessage.class, ChatMessage.class};
        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0001\u0000\u0001\f\u0005\u0000\u0000\u0000\u0001\u0004\u0002\u0004\n<\u0000\u000b<\u0000\f<\u0000", objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<ServerMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ServerMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new GeneratedMessageLite.DefaultInstanceBasedParser<ServerMessage>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte)1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      default:
        throw new UnsupportedOperationException();
    }
  }

  public ChatMessage getChat() {
    if (dataCase_ == 12) {
      return (ChatMessage)data_;
    }
    return ChatMessage.getDefaultInstance();
  }

  public DataCase getDataCase() {
    return DataCase.forNumber(dataCase_);
  }

  public NotificationMessage getNotification() {
    if (dataCase_ == 10) {
      return (NotificationMessage)data_;
    }
    return NotificationMessage.getDefaultInstance();
  }

  public PresenceMessage getPresence() {
    if (dataCase_ == 11) {
      return (PresenceMessage)data_;
    }
    return PresenceMessage.getDefaultInstance();
  }

  public int getSequenceNumber() {
    return sequenceNumber_;
  }

  public int getVersion() {
    return version_;
  }

  public boolean hasChat() {
    boolean has = dataCase_ == 12;
    return has;
  }

  public boolean hasNotification() {
    boolean has = dataCase_ == 10;
    return has;
  }

  public boolean hasPresence() {
    boolean has = dataCase_ == 11;
    return has;
  }

  public static ServerMessageBuilder newBuilder(ServerMessage message) {
    return (ServerMessageBuilder) DEFAULT_INSTANCE.createBuilder(message);
  }

  public static ServerMessage parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
  }

  public static ServerMessage parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
  }

  public static ServerMessage parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
  }

  public static ServerMessage parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
  }

  public static ServerMessage parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
  }

  public static ServerMessage parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
  }

  public static ServerMessage parseFrom(InputStream inputStream) throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
  }

  public static ServerMessage parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
  }

  public static ServerMessage parseFrom(CodedInputStream codedInputStream) throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
  }

  public static ServerMessage parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
  }

  public static final class ServerMessageBuilder extends GeneratedMessageLite.Builder<ServerMessage, ServerMessageBuilder> implements MessageLiteOrBuilder {
    private ServerMessageBuilder() {
      super(DEFAULT_INSTANCE);
    }

    public ServerMessageBuilder setNotification(NotificationMessage value) {
      copyOnWrite();
      instance.setNotification(value);
      return this;
    }

    public ServerMessageBuilder setChat(ChatMessage value) {
      copyOnWrite();
      instance.setChat(value);
      return this;
    }

    public ServerMessageBuilder setPresence(PresenceMessage value) {
      copyOnWrite();
      instance.setPresence(value);
      return this;
    }

    public ServerMessageBuilder setSequenceNumber(int value) {
      copyOnWrite();
      instance.setSequenceNumber(value);
      return this;
    }
  }

  public static enum DataCase
  {
    NOTIFICATION(10),
    PRESENCE(11),
    CHAT(12),
    DATA_NOT_SET(0);

    private final int value;

    private DataCase(int value) {
      this.value = value;
    }

    public static DataCase forNumber(int n) {
      if (n == 0) {
        return DATA_NOT_SET;
      }
      if (n != 10) {
        if (n != 11) {
          if (n != 12) {
            return null;
          }
          return CHAT;
        }
        return PRESENCE;
      }
      return NOTIFICATION;
    }
  }

}
