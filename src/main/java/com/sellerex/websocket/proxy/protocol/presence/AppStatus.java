package com.sellerex.websocket.proxy.protocol.presence;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.Internal;

import java.util.List;

public final class AppStatus extends GeneratedMessageLite<AppStatus, AppStatus.AppStatusBuilder> implements AppStatusOrBuilder {
  public static final int APPLICATION_FIELD_NUMBER = 1;
  public static final int SEQUENCE_NUMBER_FIELD_NUMBER = 2;
  public static final int STATUS_FIELD_NUMBER = 3;
  public static final int STATUS_TIMESTAMP_FIELD_NUMBER = 4;
  public static final int STATUSES_FIELD_NUMBER = 5;
  private String application_ = "";
  private long sequenceNumber_;
  private int status_;
  private long statusTimestamp_;
  private Internal.ProtobufList<StatusEntry> statuses_ = emptyProtobufList();
  private static final AppStatus DEFAULT_INSTANCE;
  private static volatile Parser<AppStatus> PARSER;

  static {
    AppStatus defaultInstance = new AppStatus();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(AppStatus.class, defaultInstance);
  }

  private AppStatus() {
  }

  public static AppStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static AppStatusBuilder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  public static AppStatus parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
  }

  public static Parser<AppStatus> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public String getApplication() {
    return application_;
  }

  public long getSequenceNumber() {
    return sequenceNumber_;
  }

  public PresenceStatus getStatus() {
    PresenceStatus result = PresenceStatus.forNumber(status_);
    return result == null ? PresenceStatus.UNRECOGNIZED : result;
  }

  public long getStatusTimestamp() {
    return statusTimestamp_;
  }

  public List<StatusEntry> getStatusesList() {
    return statuses_;
  }

  private void setApplication(String value) {
    value.getClass();
    application_ = value;
  }

  private void setStatus(PresenceStatus value) {
    status_ = value.getNumber();
  }

  @Override
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
    switch (methodToInvoke) {
      case NEW_MUTABLE_INSTANCE:
        return new AppStatus();
      case NEW_BUILDER:
        return new AppStatusBuilder();
      case BUILD_MESSAGE_INFO:
        Object[] objArr = new Object[]{"application_", "sequenceNumber_", "status_", "statusTimestamp_", "statuses_", StatusEntry.class};
        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0005\0\0\u0001\u0005\u0005\0\u0001\0\u0001\u0208\u0002\u0002\u0003\f\u0004\u0002\u0005\u001b", objArr);
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<AppStatus> parser = PARSER;
        if (parser == null) {
          synchronized (AppStatus.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
        return (byte) 1;
      case SET_MEMOIZED_IS_INITIALIZED:
        return null;
      default:
        throw new UnsupportedOperationException();
    }
  }

  public static final class AppStatusBuilder extends GeneratedMessageLite.Builder<AppStatus, AppStatusBuilder> implements MessageLiteOrBuilder {
    private AppStatusBuilder() {
      super(DEFAULT_INSTANCE);
    }

    public AppStatusBuilder setApplication(String value) {
      copyOnWrite();
      instance.setApplication(value);
      return this;
    }

    public AppStatusBuilder setStatus(PresenceStatus value) {
      copyOnWrite();
      instance.setStatus(value);
      return this;
    }
  }
}
