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

/**
 * Protobuf type {@code IdImage}
 */
public final class IdImage extends
    GeneratedMessageLite<IdImage,
        IdImage.IdImageBuilder> implements
    // @@protoc_insertion_point(message_implements:IdImage)
    MessageLiteOrBuilder {

  private IdImage() {
    avatarImage_ = "";
    imageUrl_ = "";
  }

  public static final int AVATAR_IMAGE_FIELD_NUMBER = 1;
  private String avatarImage_;
  /**
   * <pre>
   * 用户头像
   * </pre>
   *
   * <code>string avatarImage = 1;</code>
   * @return The avatarImage.
   */
  public String getAvatarImage() {
    return avatarImage_;
  }
  /**
   * <pre>
   * 用户头像
   * </pre>
   *
   * <code>string avatarImage = 1;</code>
   * @return The bytes for avatarImage.
   */
  public ByteString
      getAvatarImageBytes() {
    return ByteString.copyFromUtf8(avatarImage_);
  }
  /**
   * <pre>
   * 用户头像
   * </pre>
   *
   * <code>string avatarImage = 1;</code>
   * @param value The avatarImage to set.
   */
  private void setAvatarImage(
      String value) {
    value.getClass();
  avatarImage_ = value;
  }
  /**
   * <pre>
   * 用户头像
   * </pre>
   *
   * <code>string avatarImage = 1;</code>
   */
  private void clearAvatarImage() {

    avatarImage_ = getDefaultInstance().getAvatarImage();
  }
  /**
   * <pre>
   * 用户头像
   * </pre>
   *
   * <code>string avatarImage = 1;</code>
   * @param value The bytes for avatarImage to set.
   */
  private void setAvatarImageBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    avatarImage_ = value.toStringUtf8();

  }

  public static final int IMAGE_URL_FIELD_NUMBER = 2;
  private String imageUrl_;
  /**
   * <pre>
   * 用户的某个图片
   * </pre>
   *
   * <code>string imageUrl = 2;</code>
   * @return The imageUrl.
   */
  public String getImageUrl() {
    return imageUrl_;
  }
  /**
   * <pre>
   * 用户的某个图片
   * </pre>
   *
   * <code>string imageUrl = 2;</code>
   * @return The bytes for imageUrl.
   */
  public ByteString
      getImageUrlBytes() {
    return ByteString.copyFromUtf8(imageUrl_);
  }
  /**
   * <pre>
   * 用户的某个图片
   * </pre>
   *
   * <code>string imageUrl = 2;</code>
   * @param value The imageUrl to set.
   */
  private void setImageUrl(
      String value) {
    value.getClass();
  imageUrl_ = value;
  }
  /**
   * <pre>
   * 用户的某个图片
   * </pre>
   *
   * <code>string imageUrl = 2;</code>
   */
  private void clearImageUrl() {

    imageUrl_ = getDefaultInstance().getImageUrl();
  }
  /**
   * <pre>
   * 用户的某个图片
   * </pre>
   *
   * <code>string imageUrl = 2;</code>
   * @param value The bytes for imageUrl to set.
   */
  private void setImageUrlBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    imageUrl_ = value.toStringUtf8();

  }

  public static IdImage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser<IdImage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  // @@protoc_insertion_point(class_scope:IdImage)
  private static final IdImage DEFAULT_INSTANCE;
  static {
    IdImage defaultInstance = new IdImage();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      IdImage.class, defaultInstance);
  }

  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new IdImage();
      }
      case NEW_BUILDER: {
        return new IdImageBuilder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "avatarImage_",
            "imageUrl_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002" +
              "\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<IdImage> parser = PARSER;
        if (parser == null) {
          synchronized (IdImage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<IdImage>(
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

  private static volatile Parser<IdImage> PARSER;

  public static IdImage.IdImageBuilder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  public static IdImage.IdImageBuilder newBuilder(IdImage prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static IdImage parseDelimitedFrom(
      InputStream input) throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  public static IdImage parseDelimitedFrom(
      InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  /**
   * Protobuf type {@code IdImage}
   */
  public static final class IdImageBuilder extends
      GeneratedMessageLite.Builder<
        IdImage, IdImage.IdImageBuilder> implements
      // @@protoc_insertion_point(builder_implements:IdImage)
      MessageLiteOrBuilder {
    private IdImageBuilder() {
      super(DEFAULT_INSTANCE);
    }

    public IdImageBuilder setAvatarImage(String value) {
      copyOnWrite();
      instance.setAvatarImage(value);
      return this;
    }

    public IdImageBuilder setImageUrl(String value) {
      copyOnWrite();
      instance.setImageUrl(value);
      return this;
    }

  }

  public static IdImage parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static IdImage parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static IdImage parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static IdImage parseFrom(
      ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static IdImage parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static IdImage parseFrom(
      byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static IdImage parseFrom(InputStream input) throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdImage parseFrom(
      InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static IdImage parseFrom(CodedInputStream input) throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdImage parseFrom(
      CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

}
