package com.sellerex.websocket.proxy.protocol.notifications.store;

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

public final class IdShopItemStatusDonationSent
		extends GeneratedMessageLite<IdShopItemStatusDonationSent, IdShopItemStatusDonationSent.Builder>
		implements MessageLiteOrBuilder {
	
	public static final class Builder
			extends GeneratedMessageLite.Builder<IdShopItemStatusDonationSent, Builder>
			implements MessageLiteOrBuilder {
		
		private Builder() {
			super(IdShopItemStatusDonationSent.DEFAULT_INSTANCE);
		}
	}
	
	public final static int TO_SCID_FIELD_NUMBER = 1;
	private final static IdShopItemStatusDonationSent DEFAULT_INSTANCE;
	private static volatile Parser<IdShopItemStatusDonationSent> PARSER;
	private String toScid_;
	
	private IdShopItemStatusDonationSent() {
		this.toScid_ = "";
	}
	
	private void clearToScid() {
		this.toScid_ = getDefaultInstance().getToScid();
	}
	
	public static IdShopItemStatusDonationSent getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static Builder newBuilder() {
		return (Builder)DEFAULT_INSTANCE.createBuilder();
	}
	
	public static IdShopItemStatusDonationSent parseDelimitedFrom(final InputStream input)
			throws IOException {
		return parseDelimitedFrom(DEFAULT_INSTANCE, input);
	}
	
	public static IdShopItemStatusDonationSent parseFrom(final ByteBuffer data)
			throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data);
	}
	
	public static Parser<IdShopItemStatusDonationSent> parser() {
		return DEFAULT_INSTANCE.getParserForType();
	}
	
	private void setToScid(final String value) {
		if (value == null) {
			throw new NullPointerException();
		}
		this.toScid_ = value;
	}
	
	private void setToScidBytes(final ByteString value) {
		com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
		this.toScid_ = value.toStringUtf8();
	}
	
	@Override
	protected final Object dynamicMethod(final MethodToInvoke method, final Object arg1, final Object arg2) {
		switch (method) {
			case NEW_MUTABLE_INSTANCE: {
				return new IdShopItemStatusDonationSent();
			}
			case NEW_BUILDER: {
				return new Builder();
			}
			case BUILD_MESSAGE_INFO: {
				final Object[] objects = {
						"toScid_"
				};
				// Encoded field layout read by the protobuf runtime.
				return newMessageInfo(
						DEFAULT_INSTANCE,
						"\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\u0208",
						objects);
			}
			case GET_DEFAULT_INSTANCE: {
				return DEFAULT_INSTANCE;
			}
			case GET_PARSER: {
				Parser<IdShopItemStatusDonationSent> parser = PARSER;
				if (parser == null) {
					synchronized (IdShopItemStatusDonationSent.class) {
						parser = PARSER;
						if (parser == null) {
							parser = new GeneratedMessageLite.DefaultInstanceBasedParser<IdShopItemStatusDonationSent>(
									IdShopItemStatusDonationSent.DEFAULT_INSTANCE);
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
	
	public String getToScid() {
		return this.toScid_;
	}
	
	public ByteString getToScidBytes() {
		return ByteString.copyFromUtf8(this.toScid_);
	}
	
	public static Builder newBuilder(final IdShopItemStatusDonationSent prototype) {
		return (Builder)IdShopItemStatusDonationSent.DEFAULT_INSTANCE.createBuilder(prototype);
	}
	
	public static IdShopItemStatusDonationSent parseDelimitedFrom(final InputStream input,
			final ExtensionRegistryLite extensionRegistry) throws IOException {
		return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}
	
	public static IdShopItemStatusDonationSent parseFrom(final ByteBuffer data,
			final ExtensionRegistryLite extensionRegistry) 
			throws InvalidProtocolBufferException {
		return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	
	public static IdShopItemStatusDonationSent parseFrom(final ByteString data) 
			throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}
	
	public static IdShopItemStatusDonationSent parseFrom(final ByteString data,
			final ExtensionRegistryLite extensionRegistry) 
			throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data,
				extensionRegistry);
	}
	
	public static IdShopItemStatusDonationSent parseFrom(final byte[] data) 
			throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}
	
	public static IdShopItemStatusDonationSent parseFrom(final byte[] data,
			final ExtensionRegistryLite extensionRegistry) 
			throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data,
				extensionRegistry);
	}
	
	public static IdShopItemStatusDonationSent parseFrom(final InputStream input) 
			throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}
	
	public static IdShopItemStatusDonationSent parseFrom(final InputStream input,
			final ExtensionRegistryLite extensionRegistry) 
			throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input,
				extensionRegistry);
	}
	
	public static IdShopItemStatusDonationSent parseFrom(final CodedInputStream input) 
			throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}
	
	public static IdShopItemStatusDonationSent parseFrom(final CodedInputStream input,
			final ExtensionRegistryLite extensionRegistry) 
			throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input,
				extensionRegistry);
	}
	
	static {
		GeneratedMessageLite.registerDefaultInstance(IdShopItemStatusDonationSent.class,
				DEFAULT_INSTANCE = new IdShopItemStatusDonationSent());
	}
}
