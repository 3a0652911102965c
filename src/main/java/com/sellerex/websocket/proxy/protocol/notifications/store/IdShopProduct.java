package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;

public final class IdShopProduct extends GeneratedMessageLite<IdShopProduct, IdShopProduct.Builder>
		implements MessageLiteOrBuilder {
	
	public static final class Builder
			extends GeneratedMessageLite.Builder<IdShopProduct, Builder>
			implements MessageLiteOrBuilder {
		
		private Builder() {
			super(IdShopProduct.DEFAULT_INSTANCE);
		}

		public Builder setApplication(String value) {
			copyOnWrite();
			instance.setApplication(value);
			return this;
		}

		public Builder putTitle(String key, String value) {
			copyOnWrite();
			instance.getMutableTitleMap().put(key, value);
			return this;
		}

		public Builder setImageUrls(String image, String background, String logo) {
			copyOnWrite();
			instance.setImageUrl(image);
			instance.setBackgroundImageUrl(background);
			instance.setLogoImageUrl(logo);
			return this;
		}
	}
	
	// Default map entry for the description field.
	private static final class DescriptionDefaults {
		static final MapEntryLite<String, String> entry;
		
		static {
			WireFormat.FieldType stringType = WireFormat.FieldType.STRING;
			entry = MapEntryLite.newDefaultInstance(stringType, "", stringType, "");
		}
	}
	
	// Default map entry for the title field.
	private static final class TitleDefaults {
		static final MapEntryLite<String, String> entry;
		
		static {
			WireFormat.FieldType stringType = WireFormat.FieldType.STRING;
			entry = MapEntryLite.newDefaultInstance(stringType, "", stringType, "");
		}
	}
	
	public static final int APPLICATION_FIELD_NUMBER = 1;
	public static final int BACKGROUND_IMAGE_URL_FIELD_NUMBER = 5;
	public static final int DESCRIPTION_FIELD_NUMBER = 3;
	public static final int IMAGE_URL_FIELD_NUMBER = 4;
	public static final int LOGO_IMAGE_URL_FIELD_NUMBER = 6;
	public static final int TITLE_FIELD_NUMBER = 2;
	private static final IdShopProduct DEFAULT_INSTANCE;
	private static volatile Parser<IdShopProduct> PARSER;
	private String application_;
	private String backgroundImageUrl_;
	private MapFieldLite<String, String> description_;
	private String imageUrl_;
	private String logoImageUrl_;
	private MapFieldLite<String, String> title_;
	
	private IdShopProduct() {
        this.title_ = MapFieldLite.emptyMapField();
        this.description_ = MapFieldLite.emptyMapField();
        this.application_ = "";
        this.imageUrl_ = "";
        this.backgroundImageUrl_ = "";
        this.logoImageUrl_ = "";
    }
	
	
	private void clearApplication() {
        this.application_ = getDefaultInstance().getApplication();
    }
	
	private void clearBackgroundImageUrl() {
        this.backgroundImageUrl_ = getDefaultInstance().getBackgroundImageUrl();
    }
	
	private void clearImageUrl() {
        this.imageUrl_ = getDefaultInstance().getImageUrl();
    }
	
	private void clearLogoImageUrl() {
        this.logoImageUrl_ = getDefaultInstance().getLogoImageUrl();
    }
	
	public static IdShopProduct getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	private Map<String, String> getMutableDescriptionMap() {
		return internalGetMutableDescription();
	}
	
	private Map<String, String> getMutableTitleMap() {
		return internalGetMutableTitle();
	}
	
	private MapFieldLite<String, String> internalGetDescription() {
		return this.description_;
	}
	
	private MapFieldLite<String, String> internalGetMutableDescription() {
		if (!this.description_.isMutable()) {
            this.description_ = this.description_.mutableCopy();
        }
		return this.description_;
	}
	
	private MapFieldLite<String, String> internalGetMutableTitle() {
		if (!this.title_.isMutable()) {
            this.title_ = this.title_.mutableCopy();
        }
		return this.title_;
	}
	
	private MapFieldLite<String, String> internalGetTitle() {
		return this.title_;
	}
	
	public static Builder newBuilder() {
		return (Builder)DEFAULT_INSTANCE.createBuilder();
	}
	
	public static IdShopProduct parseDelimitedFrom(final InputStream input)
			throws IOException {
		return parseDelimitedFrom(DEFAULT_INSTANCE, input);
	}
	
	public static IdShopProduct parseFrom(final ByteBuffer data)
			throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data);
	}
	
	public static Parser<IdShopProduct> parser() {
		return DEFAULT_INSTANCE.getParserForType();
	}
	
	private void setApplication(final String value) {
		if (value == null) {
			throw new NullPointerException();
		}
		this.application_ = value;
	}
	
	private void setApplicationBytes(final ByteString value) {
		com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
		this.application_ = value.toStringUtf8();
	}
	
	private void setBackgroundImageUrl(final String value) {
		if (value == null) {
			throw new NullPointerException();
		}
		this.backgroundImageUrl_ = value;
	}
	
	private void setBackgroundImageUrlBytes(final ByteString value) {
		com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
		this.backgroundImageUrl_ = value.toStringUtf8();
	}
	
	private void setImageUrl(final String value) {
		if (value == null) {
			throw new NullPointerException();
		}
		this.imageUrl_ = value;
	}
	
	private void setImageUrlBytes(final ByteString value) {
		com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
		this.imageUrl_ = value.toStringUtf8();
	}
	
	private void setLogoImageUrl(final String value) {
		if (value == null) {
			throw new NullPointerException();
		}
		this.logoImageUrl_ = value;
	}
	
	private void setLogoImageUrlBytes(final ByteString value) {
		com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
		this.logoImageUrl_ = value.toStringUtf8();
	}
	
	public boolean containsDescription(final String key) {
		if (key == null) {
			throw new NullPointerException();
		}
		return this.internalGetDescription().containsKey(key);
	}
	
	public boolean containsTitle(final String key) {
		if (key == null) {
			throw new NullPointerException();
		}
		return this.internalGetTitle().containsKey(key);
	}
	
	@Override
	protected final Object dynamicMethod(final MethodToInvoke method, final Object arg1, final Object arg2) {
		switch (method) {
			case NEW_MUTABLE_INSTANCE: {
				return new IdShopProduct();
			}
			case NEW_BUILDER: {
				return new Builder();
			}
			case BUILD_MESSAGE_INFO: {
				final Object[] objects = {
						"application_",
						"title_",
						TitleDefaults.entry,
						"description_",
						DescriptionDefaults.entry,
						"imageUrl_",
						"backgroundImageUrl_",
						"logoImageUrl_"
				};
				// Encoded field layout read by the protobuf runtime.
				return newMessageInfo(
						DEFAULT_INSTANCE,
						"\0\u0006\0\0\u0001\u0006\u0006\u0002\0\0\u0001\u0208\u00022\u00032\u0004\u0208\u0005\u0208\u0006\u0208",
						objects);
			}
			case GET_DEFAULT_INSTANCE: {
				return DEFAULT_INSTANCE;
			}
			case GET_PARSER: {
				Parser<IdShopProduct> parser = PARSER;
				if (parser == null) {
					synchronized (IdShopProduct.class) {
						parser = PARSER;
						if (parser == null) {
							parser = new GeneratedMessageLite.DefaultInstanceBasedParser<IdShopProduct>(
									IdShopProduct.DEFAULT_INSTANCE);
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
			default: {
				throw new UnsupportedOperationException();
			}
		}
	}
	
	public String getApplication() {
		return this.application_;
	}
	
	public ByteString getApplicationBytes() {
		return ByteString.copyFromUtf8(this.application_);
	}
	
	public String getBackgroundImageUrl() {
		return this.backgroundImageUrl_;
	}
	
	public ByteString getBackgroundImageUrlBytes() {
		return ByteString.copyFromUtf8(this.backgroundImageUrl_);
	}
	
	@Deprecated
	public Map<String, String> getDescription() {
		return this.getDescriptionMap();
	}
	
	public int getDescriptionCount() {
		return this.internalGetDescription().size();
	}
	
	public Map<String, String> getDescriptionMap() {
		return Collections.unmodifiableMap(this.internalGetDescription());
	}
	
	public String getDescriptionOrDefault(final String key, final String defaultValue) {
		if (key == null) {
			throw new NullPointerException();
		}
		MapFieldLite<String, String> map = this.internalGetDescription();
		return map.containsKey(key) ? map.get(key) : defaultValue;
	}
	
	public String getDescriptionOrThrow(final String key) {
		if (key == null) {
			throw new NullPointerException();
		}
		MapFieldLite<String, String> map = this.internalGetDescription();
		if (!map.containsKey(key)) {
			throw new IllegalArgumentException();
		}
		return map.get(key);
	}
	
	public String getImageUrl() {
		return this.imageUrl_;
	}
	
	public ByteString getImageUrlBytes() {
		return ByteString.copyFromUtf8(this.imageUrl_);
	}
	
	public String getLogoImageUrl() {
		return this.logoImageUrl_;
	}
	
	public ByteString getLogoImageUrlBytes() {
		return ByteString.copyFromUtf8(this.logoImageUrl_);
	}
	
	@Deprecated
	public Map<String, String> getTitle() {
		return this.getTitleMap();
	}
	
	public int getTitleCount() {
		return this.internalGetTitle().size();
	}
	
	public Map<String, String> getTitleMap() {
		return Collections.unmodifiableMap(this.internalGetTitle());
	}
	
	public String getTitleOrDefault(final String key, final String defaultValue) {
		if (key == null) {
			throw new NullPointerException();
		}
		MapFieldLite<String, String> map = this.internalGetTitle();
		return map.containsKey(key) ? map.get(key) : defaultValue;
	}
	
	public String getTitleOrThrow(final String key) {
		if (key == null) {
			throw new NullPointerException();
		}
		MapFieldLite<String, String> map = this.internalGetTitle();
		if (!map.containsKey(key)) {
			throw new IllegalArgumentException();
		}
		return map.get(key);
	}
	
	public static Builder newBuilder(final IdShopProduct prototype) {
		return (Builder)DEFAULT_INSTANCE.createBuilder(prototype);
	}
	
	public static IdShopProduct parseDelimitedFrom(final InputStream input,
			final ExtensionRegistryLite extensionRegistry) throws IOException {
		return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}
	
	public static IdShopProduct parseFrom(final ByteBuffer data,
			final ExtensionRegistryLite extensionRegistry) 
			throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	
	public static IdShopProduct parseFrom(final ByteString data) 
			throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}
	
	public static IdShopProduct parseFrom(final ByteString data,
			final ExtensionRegistryLite extensionRegistry) 
			throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	
	public static IdShopProduct parseFrom(final byte[] data) 
			throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}
	
	public static IdShopProduct parseFrom(final byte[] data,
			final ExtensionRegistryLite extensionRegistry) 
			throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	
	public static IdShopProduct parseFrom(final InputStream input) 
			throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}
	
	public static IdShopProduct parseFrom(final InputStream input,
			final ExtensionRegistryLite extensionRegistry) 
			throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}
	
	public static IdShopProduct parseFrom(final CodedInputStream input) 
			throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}
	
	public static IdShopProduct parseFrom(final CodedInputStream input,
			final ExtensionRegistryLite extensionRegistry) 
			throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}
	
	static {
		GeneratedMessageLite.registerDefaultInstance(IdShopProduct.class, DEFAULT_INSTANCE = new IdShopProduct());
	}
}
