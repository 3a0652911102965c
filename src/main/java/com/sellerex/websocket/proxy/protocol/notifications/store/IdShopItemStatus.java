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

public final class IdShopItemStatus extends GeneratedMessageLite<IdShopItemStatus, IdShopItemStatus.IdShopItemStatusBuilder> implements MessageLiteOrBuilder
{
    public static final int AVAILABLE_FIELD_NUMBER = 1;

    public static final int CLAIM_IN_PROGRESS_FIELD_NUMBER = 5;

    public static final int DONATION_ACCEPTED_FIELD_NUMBER = 2;

    public static final int DONATION_RECEIVED_FIELD_NUMBER = 4;

    public static final int DONATION_SENT_FIELD_NUMBER = 3;

    private static volatile Parser<IdShopItemStatus> PARSER;

    private static final IdShopItemStatus DEFAULT_INSTANCE;

    private Object status_;

    private int statusCase_;

    private IdShopItemStatus()
    {
        this.statusCase_ = 0;
    }

    private void clearAvailable()
    {
        if (this.statusCase_ == 1)
        {
            this.statusCase_ = 0;
            this.status_ = null;
        }
    }

    private void clearClaimInProgress()
    {
        if (this.statusCase_ == 5)
        {
            this.statusCase_ = 0;
            this.status_ = null;
        }
    }

    private void clearDonationAccepted()
    {
        if (this.statusCase_ == 2)
        {
            this.statusCase_ = 0;
            this.status_ = null;
        }
    }

    private void clearDonationReceived()
    {
        if (this.statusCase_ == 4)
        {
            this.statusCase_ = 0;
            this.status_ = null;
        }
    }

    private void clearDonationSent()
    {
        if (this.statusCase_ == 3)
        {
            this.statusCase_ = 0;
            this.status_ = null;
        }
    }

    private void clearStatus()
    {
        this.statusCase_ = 0;
        this.status_ = null;
    }

    public static IdShopItemStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    private void mergeAvailable(IdShopItemStatusAvailable value)
    {
        value.getClass();
        if (this.statusCase_ == 1 && this.status_ != IdShopItemStatusAvailable.getDefaultInstance())
        {
            this.status_ = IdShopItemStatusAvailable.newBuilder((IdShopItemStatusAvailable)this.status_).mergeFrom(value).buildPartial();
        }
        else
        {
            this.status_ = value;
        }

        this.statusCase_ = 1;
    }

    private void mergeClaimInProgress(IdShopItemStatusClaimInProgress value)
    {
        value.getClass();
        if (this.statusCase_ == 5 && this.status_ != IdShopItemStatusClaimInProgress.getDefaultInstance())
        {
            this.status_ = IdShopItemStatusClaimInProgress.newBuilder((IdShopItemStatusClaimInProgress)this.status_).mergeFrom(value).buildPartial();
        }
        else
        {
            this.status_ = value;
        }

        this.statusCase_ = 5;
    }

    private void mergeDonationAccepted(IdShopItemStatusDonationAccepted value)
    {
        value.getClass();
        if (this.statusCase_ == 2 && this.status_ != IdShopItemStatusDonationAccepted.getDefaultInstance())
        {
            this.status_ = IdShopItemStatusDonationAccepted.newBuilder((IdShopItemStatusDonationAccepted)this.status_).mergeFrom(value).buildPartial();
        }
        else
        {
            this.status_ = value;
        }

        this.statusCase_ = 2;
    }

    private void mergeDonationReceived(IdShopItemStatusDonationReceived value)
    {
        value.getClass();
        if (this.statusCase_ == 4 && this.status_ != IdShopItemStatusDonationReceived.getDefaultInstance())
        {
            this.status_ = IdShopItemStatusDonationReceived.newBuilder((IdShopItemStatusDonationReceived)this.status_).mergeFrom(value).buildPartial();
        }
        else
        {
            this.status_ = value;
        }

        this.statusCase_ = 4;
    }

    private void mergeDonationSent(IdShopItemStatusDonationSent value)
    {
        value.getClass();
        if (this.statusCase_ == 3 && this.status_ != IdShopItemStatusDonationSent.getDefaultInstance())
        {
            this.status_ = IdShopItemStatusDonationSent.newBuilder((IdShopItemStatusDonationSent)this.status_).mergeFrom(value).buildPartial();
        }
        else
        {
            this.status_ = value;
        }

        this.statusCase_ = 3;
    }

    public static IdShopItemStatusBuilder newBuilder()
    {
        return (IdShopItemStatusBuilder)DEFAULT_INSTANCE.createBuilder();
    }

    public static IdShopItemStatus parseDelimitedFrom(InputStream input) throws IOException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItemStatus parseFrom(ByteBuffer data) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<IdShopItemStatus> parser()
    {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setAvailable(IdShopItemStatusAvailable value)
    {
        value.getClass();
        this.status_ = value;
        this.statusCase_ = 1;
    }

    private void setClaimInProgress(IdShopItemStatusClaimInProgress value)
    {
        value.getClass();
        this.status_ = value;
        this.statusCase_ = 5;
    }

    private void setDonationAccepted(IdShopItemStatusDonationAccepted value)
    {
        value.getClass();
        this.status_ = value;
        this.statusCase_ = 2;
    }

    private void setDonationReceived(IdShopItemStatusDonationReceived value)
    {
        value.getClass();
        this.status_ = value;
        this.statusCase_ = 4;
    }

    private void setDonationSent(IdShopItemStatusDonationSent value)
    {
        value.getClass();
        this.status_ = value;
        this.statusCase_ = 3;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1)
    {
        switch (method)
        {
            case NEW_MUTABLE_INSTANCE:
            {
                return new IdShopItemStatus();
            }
            case NEW_BUILDER:
            {
                return new IdShopItemStatusBuilder();
            }
            case BUILD_MESSAGE_INFO:
            {
                // Oneof value and case fields, then the message type of each case in field order
                Object[] objects = new Object[] {
                    "status_", "statusCase_",
                    IdShopItemStatusAvailable.class, IdShopItemStatusDonationAccepted.class, IdShopItemStatusDonationSent.class, IdShopItemStatusDonationReceived.class,
                    IdShopItemStatusClaimInProgress.class
                };
                
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0001\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001<\u0000\u0002<\u0000\u0003<\u0000\u0004<\u0000\u0005<\u0000", objects);
            }
            case GET_DEFAULT_INSTANCE:
            {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER:
            {
                Parser<IdShopItemStatus> p = PARSER;
                if (p == null)
                {
                    synchronized (IdShopItemStatus.class)
                    {
                        p = PARSER;
                        if (p == null)
                        {
                            p = new GeneratedMessageLite.DefaultInstanceBasedParser<IdShopItemStatus>(DEFAULT_INSTANCE);
                            PARSER = p;
                        }
                    }
                }

                return p;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
            {
                return Byte.valueOf((byte) 1);
            }
            case SET_MEMOIZED_IS_INITIALIZED:
            {
                return null;
            }
        }

        throw new UnsupportedOperationException();
    }

    public IdShopItemStatusAvailable getAvailable()
    {
        return this.statusCase_ == 1 ?
            (IdShopItemStatusAvailable)this.status_ :
            IdShopItemStatusAvailable.getDefaultInstance();
    }

    public IdShopItemStatusClaimInProgress getClaimInProgress()
    {
        return this.statusCase_ == 5 ?
            (IdShopItemStatusClaimInProgress)this.status_ :
            IdShopItemStatusClaimInProgress
                .getDefaultInstance();
    }

    public IdShopItemStatusDonationAccepted getDonationAccepted()
    {
        return this.statusCase_ == 2 ?
            (IdShopItemStatusDonationAccepted)this.status_ :
            IdShopItemStatusDonationAccepted
                .getDefaultInstance();
    }

    public IdShopItemStatusDonationReceived getDonationReceived()
    {
        return this.statusCase_ == 4 ?
            (IdShopItemStatusDonationReceived)this.status_ :
            IdShopItemStatusDonationReceived
                .getDefaultInstance();
    }

    public IdShopItemStatusDonationSent getDonationSent()
    {
        return this.statusCase_ == 3 ?
            (IdShopItemStatusDonationSent)this.status_ :
            IdShopItemStatusDonationSent.
                getDefaultInstance();
    }

    public StatusCase getStatusCase()
    {
        return StatusCase.fromNumber(this.statusCase_);
    }
    
    public boolean hasAvailable() {
        return statusCase_ == 1;
    }

    public boolean hasClaimInProgress() {
        return statusCase_ == 5;
    }

    public boolean hasDonationAccepted() {
        return statusCase_ == 2;
    }

    public boolean hasDonationReceived() {
        return statusCase_ == 4;
    }

    public boolean hasDonationSent() {
        return statusCase_ == 3;
    }

    public enum StatusCase
    {
        AVAILABLE(1),
        DONATION_ACCEPTED(2),
        DONATION_SENT(3),
        DONATION_RECEIVED(4),
        CLAIM_IN_PROGRESS(5),
        STATUS_NOT_SET(0);

        private final int number;

        private StatusCase(int value)
        {
            this.number = value;
        }

        
        public static StatusCase fromNumber(int number)
        {
            if (number != 0)
            {
                if (number != 1)
                {
                    if (number != 2)
                    {
                        if (number != 3)
                        {
                            if (number != 4)
                            {
                                if (number != 5)
                                {
                                    return null;
                                }
                                return CLAIM_IN_PROGRESS;
                            }
                            return DONATION_RECEIVED;
                        }
                        return DONATION_SENT;
                    }
                    return DONATION_ACCEPTED;
                }
                return AVAILABLE;
            }
            return STATUS_NOT_SET;
        }
    }

    public static IdShopItemStatusBuilder newBuilder(IdShopItemStatus prototype)
    {
        return (IdShopItemStatusBuilder)DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static IdShopItemStatus parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdShopItemStatus parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatus parseFrom(ByteString data) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItemStatus parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatus parseFrom(byte[] data) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdShopItemStatus parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdShopItemStatus parseFrom(InputStream input) throws IOException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItemStatus parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static IdShopItemStatus parseFrom(CodedInputStream input) throws IOException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdShopItemStatus parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
    {
        return (IdShopItemStatus)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    static
    {
        DEFAULT_INSTANCE = new IdShopItemStatus();
        GeneratedMessageLite.registerDefaultInstance(IdShopItemStatus.class, DEFAULT_INSTANCE);
    }

    public static final class IdShopItemStatusBuilder extends GeneratedMessageLite.Builder<IdShopItemStatus, IdShopItemStatusBuilder>
        implements MessageLiteOrBuilder
    {
        private IdShopItemStatusBuilder()
        {
            super(IdShopItemStatus.DEFAULT_INSTANCE);
        }

        public IdShopItemStatusBuilder setDonationReceived(IdShopItemStatusDonationReceived value)
        {
            copyOnWrite();
            instance.setDonationReceived(value);
            return this;
        }

        public IdShopItemStatusBuilder setAvailable(IdShopItemStatusAvailable value)
        {
            copyOnWrite();
            instance.setAvailable(value);
            return this;
        }
    }
}
