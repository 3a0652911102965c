package com.sellerex.websocket.proxy.protocol.common;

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

public final class Account extends
    GeneratedMessageLite<Account,
        Account.AccountBuilder> implements
    // @@protoc_insertion_point(message_implements:Account)
    MessageLiteOrBuilder {

  public static final int ACCOUNT_FIELD_NUMBER = 1;
  private String account_;
  private Account() {
    account_ = "";
  }

  /**
   * <code>string account = 1;</code>
   * @param value The account to set.
   */
  private void setAccount(
      String value) {
    value.getClass();
  account_ = value;
  }
  /**
   * <code>string account = 1;</code>
   */
  private void clearAccount() {

    account_ = getDefaultInstance().getAccount();
  }
  /**
   * <code>string account = 1;</code>
   * @param value The bytes for account to set.
   */
  private void setAccountBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    account_ = value.toStringUtf8();

  }

  public static Account getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser<Account> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  // @@protoc_insertion_point(class_scope:Account)
  private static final Account DEFAULT_INSTANCE;
  static {
    Account defaultInstance = new Account();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      Account.class, defaultInstance);
  }

  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Account();
      }
      case NEW_BUILDER: {
        return new AccountBuilder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "account_",
          };
          String info =
              "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<Account> parser = PARSER;
        if (parser == null) {
          synchronized (Account.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Account>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }

  private static volatile Parser<Account> PARSER;

  /**
   * <code>string account = 1;</code>
   * @return The account.
   */
  public String getAccount() {
    return account_;
  }
  /**
   * <code>string account = 1;</code>
   * @return The bytes for account.
   */
  public ByteString
      getAccountBytes() {
    return ByteString.copyFromUtf8(account_);
  }

  public static Account.AccountBuilder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  public static Account.AccountBuilder newBuilder(Account prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Account parseDelimitedFrom(
      InputStream input) throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  public static Account parseDelimitedFrom(
      InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  /**
   * Protobuf type {@code Account}
   */
  public static final class AccountBuilder extends
      GeneratedMessageLite.Builder<
        Account, Account.AccountBuilder> implements
      // @@protoc_insertion_point(builder_implements:Account)
      MessageLiteOrBuilder {
    private AccountBuilder() {
      super(DEFAULT_INSTANCE);
    }

    public AccountBuilder setAccount(String value) {
      copyOnWrite();
      instance.setAccount(value);
      return this;
    }

  }

  public static Account parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static Account parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Account parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static Account parseFrom(
      ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Account parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static Account parseFrom(
      byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Account parseFrom(InputStream input) throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Account parseFrom(
      InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Account parseFrom(CodedInputStream input) throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Account parseFrom(
      CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

}
