package com.sellerex.websocket.proxy.protocol.presence;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.Internal;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

import java.util.List;

public final class Presence extends GeneratedMessageLite<Presence, Presence.PresenceBuilder> implements PresenceOrBuilder {
  public static final int ACCOUNT_FIELD_NUMBER = 1;
  public static final int STATUS_FIELD_NUMBER = 2;
  private IdSocialAccount account_;
  private Internal.ProtobufList<AppStatus> status_ = emptyProtobufList();
  private static final Presence DEFAULT_INSTANCE;
  private static volatile Parser<Presence> PARSER;

  static {
    Presence defaultInstance = new Presence();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(Presence.class, defaultInstance);
  }

  private Presence() {
  }

  public static Presence getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static PresenceBuilder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  public static Presence parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
  }

  public static Parser<Presence> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public IdSocialAccount getAccount() {
    return account_ == null ? IdSocialAccount.getDefaultInstance() : account_;
  }

  public List<AppStatus> getStatusList() {
    return status_;
  }

  private void setAccount(IdSocialAccount value) {
    value.getClass();
    account_ = value;
  }

  private void addStatus(AppStatus value) {
    value.getClass();
    if (!status_.isModifiable()) {
      status_ = GeneratedMessageLite.mutableCopy(status_);
    }
    status_.add(value);
  }

  @Override
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
    switch (methodToInvoke) {
      case NEW_MUTABLE_INSTANCE:
        return new Presence();
      case NEW_BUILDER:
        return new PresenceBuilder();
      case BUILD_MESSAGE_INFO:
        Object[] objArr = new Object[]{"account_", "status_", AppStatus.class};
        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\u0001\0\u0001\t\u0002\u001b", objArr);
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<Presence> parser = PARSER;
        if (parser == null) {
          synchronized (Presence.class) {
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

  public static final class PresenceBuilder extends GeneratedMessageLite.Builder<Presence, PresenceBuilder> implements MessageLiteOrBuilder {
    private PresenceBuilder() {
      super(DEFAULT_INSTANCE);
    }

    public PresenceBuilder setAccount(IdSocialAccount value) {
      copyOnWrite();
      instance.setAccount(value);
      return this;
    }

    public PresenceBuilder addStatus(AppStatus value) {
      copyOnWrite();
      instance.addStatus(value);
      return this;
    }
  }
}
