package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ByteString;

public final class ServerStatus extends GeneratedMessageLite<ServerStatus, ServerStatus.ServerStatusBuilder> implements ServerStatusOrBuilder {
  public static final int CODE_FIELD_NUMBER = 1;
  public static final int ERROR_STRING_FIELD_NUMBER = 2;
  private int code_;
  private String errorString_ = "";
  private static final ServerStatus DEFAULT_INSTANCE;
  private static volatile Parser<ServerStatus> PARSER;

  static {
    ServerStatus defaultInstance = new ServerStatus();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(ServerStatus.class, defaultInstance);
  }

  private ServerStatus() {
  }

  public static ServerStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static ServerStatusBuilder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  public static ServerStatus parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
  }

  public static Parser<ServerStatus> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public int getCodeValue() {
    return code_;
  }

  public StatusCode getCode() {
    StatusCode result = StatusCode.forNumber(code_);
    return result == null ? StatusCode.UNRECOGNIZED : result;
  }

  public String getErrorString() {
    return errorString_;
  }

  public ByteString getErrorStringBytes() {
    return ByteString.copyFromUtf8(errorString_);
  }

  @Override
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
    switch (methodToInvoke) {
      case NEW_MUTABLE_INSTANCE:
        return new ServerStatus();
      case NEW_BUILDER:
        return new ServerStatusBuilder();
      case BUILD_MESSAGE_INFO:
        Object[] objArr = new Object[]{"code_", "errorString_"};
        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\f\u0002\u0208", objArr);
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<ServerStatus> parser = PARSER;
        if (parser == null) {
          synchronized (ServerStatus.class) {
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

  public static final class ServerStatusBuilder extends GeneratedMessageLite.Builder<ServerStatus, ServerStatusBuilder> implements MessageLiteOrBuilder {
    private ServerStatusBuilder() {
      super(DEFAULT_INSTANCE);
    }
  }

  public enum StatusCode implements Internal.EnumLite {
    UNKNOWN(0),
    UNRECOGNIZED(-1);

    public static final int UNKNOWN_VALUE = 0;

    private static final Internal.EnumLiteMap<StatusCode> internalValueMap = new Internal.EnumLiteMap<StatusCode>() {
      public StatusCode findValueByNumber(int number) {
        return StatusCode.forNumber(number);
      }
    };
    private final int value;

    private StatusCode(int value) {
      this.value = value;
    }

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
      }
      return value;
    }

    public static StatusCode forNumber(int value) {
      switch (value) {
        case 0: return UNKNOWN;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<StatusCode> internalGetValueMap() {
      return internalValueMap;
    }
  }
}
