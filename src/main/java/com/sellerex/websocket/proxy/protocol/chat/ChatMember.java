package com.sellerex.websocket.proxy.protocol.chat;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.sellerex.websocket.proxy.protocol.common.IdImage;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ChatMember extends GeneratedMessageLite<ChatMember, ChatMember.ChatMemberBuilder> implements MessageLiteOrBuilder {
  public static final int ACCOUNT_FIELD_NUMBER = 3;
  public static final int FEEDID_FIELD_NUMBER = 1;
  public static final int IMAGE_FIELD_NUMBER = 5;
  public static final int MEMBERID_FIELD_NUMBER = 2;
  public static final int NAME_FIELD_NUMBER = 4;
  private static volatile Parser<ChatMember> PARSER;
  private static final ChatMember DEFAULT_INSTANCE;
  private IdSocialAccount account_;
  private String feedId_ = "";
  private IdImage image_;
  private String memberId_ = "";
  private String name_ = "";

  static {
    ChatMember chatMember = new ChatMember();
    DEFAULT_INSTANCE = chatMember;
    GeneratedMessageLite.registerDefaultInstance(ChatMember.class, chatMember);
  }

  private ChatMember() {
  }

  private void clearAccount() {
    account_ = null;
  }

  private void clearFeedId() {
    feedId_ = ChatMember.getDefaultInstance().getFeedId();
  }

  private void clearImage() {
    image_ = null;
  }

  private void clearMemberId() {
    memberId_ = ChatMember.getDefaultInstance().getMemberId();
  }

  private void clearName() {
    name_ = ChatMember.getDefaultInstance().getName();
  }

  public static ChatMember getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private void mergeAccount(IdSocialAccount idSocialAccount) {
    idSocialAccount.getClass();
    IdSocialAccount currentAccount = account_;
    if (currentAccount != null && currentAccount != IdSocialAccount.getDefaultInstance()) {
      account_ = (IdSocialAccount) IdSocialAccount.newBuilder((IdSocialAccount)this.account_).mergeFrom(idSocialAccount).buildPartial();
    } else {
      account_ = idSocialAccount;
    }
  }

  private void mergeImage(IdImage idImage) {
    idImage.getClass();
    IdImage currentImage = image_;
    if (currentImage != null && currentImage != IdImage.getDefaultInstance()) {
      image_ = (IdImage) IdImage.newBuilder((IdImage)this.image_).mergeFrom(idImage).buildPartial();
    } else {
      image_ = idImage;
    }
  }

  public static ChatMemberBuilder newBuilder() {
    return (ChatMemberBuilder)DEFAULT_INSTANCE.createBuilder();
  }

  public static ChatMember parseDelimitedFrom(InputStream inputStream) throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
  }

  public static ChatMember parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
  }

  public static Parser<ChatMember> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  private void setAccount(IdSocialAccount idSocialAccount) {
    idSocialAccount.getClass();
    account_ = idSocialAccount;
  }

  private void setFeedId(String value) {
    value.getClass();
    feedId_ = value;
  }

  private void setFeedIdBytes(ByteString bytes) {
    AbstractMessageLite.checkByteStringIsUtf8(bytes);
    feedId_ = bytes.toStringUtf8();
  }

  private void setImage(IdImage idImage) {
    idImage.getClass();
    image_ = idImage;
  }

  private void setMemberId(String value) {
    value.getClass();
    memberId_ = value;
  }

  private void setMemberIdBytes(ByteString bytes) {
    AbstractMessageLite.checkByteStringIsUtf8(bytes);
    memberId_ = bytes.toStringUtf8();
  }

  private void setName(String value) {
    value.getClass();
    name_ = value;
  }

  private void setNameBytes(ByteString bytes) {
    AbstractMessageLite.checkByteStringIsUtf8(bytes);
    name_ = bytes.toStringUtf8();
  }

  @Override
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ChatMember();
      }
      case NEW_BUILDER: {
        return new ChatMemberBuilder();
      }
      case BUILD_MESSAGE_INFO: {
        // Field names and encoded schema used by the lite runtime
        Object[] objects = new Object[]{"feedId_", "memberId_", "account_", "name_", "image_"};
        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\t\u0004\u0208\u0005\t", objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<ChatMember> parser = PARSER;
        if (parser == null) {
          synchronized (ChatMember.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new GeneratedMessageLite.DefaultInstanceBasedParser<ChatMember>(DEFAULT_INSTANCE);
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

  public IdSocialAccount getAccount() {
    IdSocialAccount idSocialAccount = account_;
    if (idSocialAccount == null) {
      idSocialAccount = IdSocialAccount.getDefaultInstance();
    }
    return idSocialAccount;
  }

  public String getFeedId() {
    return feedId_;
  }

  public ByteString getFeedIdBytes() {
    return ByteString.copyFromUtf8(feedId_);
  }

  public IdImage getImage() {
    IdImage idImage = image_;
    if (idImage == null) {
      idImage = IdImage.getDefaultInstance();
    }
    return idImage;
  }

  public String getMemberId() {
    return memberId_;
  }

  public ByteString getMemberIdBytes() {
    return ByteString.copyFromUtf8(memberId_);
  }

  public String getName() {
    return name_;
  }

  public ByteString getNameBytes() {
    return ByteString.copyFromUtf8(name_);
  }

  public boolean hasAccount() {
    boolean has = account_ != null;
    return has;
  }

  public boolean hasImage() {
    boolean has = image_ != null;
    return has;
  }

  public static ChatMemberBuilder newBuilder(ChatMember member) {
    return (ChatMemberBuilder)DEFAULT_INSTANCE.createBuilder(member);
  }

  public static ChatMember parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
  }

  public static ChatMember parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
  }

  public static ChatMember parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
  }

  public static ChatMember parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
  }

  public static ChatMember parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
  }

  public static ChatMember parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
  }

  public static ChatMember parseFrom(InputStream inputStream) throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
  }

  public static ChatMember parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
  }

  public static ChatMember parseFrom(CodedInputStream codedInputStream) throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
  }

  public static ChatMember parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
  }

  public static final class ChatMemberBuilder extends GeneratedMessageLite.Builder<ChatMember, ChatMemberBuilder> implements MessageLiteOrBuilder {
    private ChatMemberBuilder() {
      super(DEFAULT_INSTANCE);
    }
  }

}
