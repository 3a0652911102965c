package com.sellerex.websocket.proxy.protocol.notifications;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRemoved;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestAccepted;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCancelled;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCreated;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestRejected;
import com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayReceived;
import com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayRejected;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationAddIngameFriends;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationCustom;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationFriendRequestsPending;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationPromotion;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationAccepted;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationReceived;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationRejected;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationPurchasesReceived;
import com.sellerex.websocket.proxy.protocol.notifications.system.NotificationPing;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NotificationMessage extends GeneratedMessageLite<NotificationMessage, NotificationMessage.Builder> implements MessageLiteOrBuilder {
    public static final int ADD_INGAME_FRIENDS_FIELD_NUMBER = 10;
    public static final int CUSTOM_FIELD_NUMBER = 24;
    public static final int DONATION_ACCEPTED_FIELD_NUMBER = 21;
    public static final int DONATION_RECEIVED_FIELD_NUMBER = 23;
    public static final int DONATION_REJECTED_FIELD_NUMBER = 22;
    public static final int EXPIRATION_FIELD_NUMBER = 2;
    public static final int FRIEND_REMOVED_FIELD_NUMBER = 17;
    public static final int FRIEND_REQUESTS_PENDING_FIELD_NUMBER = 11;
    public static final int FRIEND_REQUEST_ACCEPTED_FIELD_NUMBER = 14;
    public static final int FRIEND_REQUEST_CANCELLED_FIELD_NUMBER = 16;
    public static final int FRIEND_REQUEST_CREATED_FIELD_NUMBER = 13;
    public static final int FRIEND_REQUEST_REJECTED_FIELD_NUMBER = 15;
    public static final int INVITE_TO_PLAY_RECEIVED_FIELD_NUMBER = 18;
    public static final int INVITE_TO_PLAY_REJECTED_FIELD_NUMBER = 19;
    public static final int ISSUED_AT_FIELD_NUMBER = 1;
    public static final int NOT_BEFORE_FIELD_NUMBER = 3;
    private static volatile Parser<NotificationMessage> PARSER = null;
    public static final int PING_FIELD_NUMBER = 100;
    public static final int PROMOTION_FIELD_NUMBER = 12;
    public static final int PURCHASES_RECEIVED_FIELD_NUMBER = 20;
    private static final NotificationMessage DEFAULT_INSTANCE = new NotificationMessage();
    private Timestamp expiration_;
    private Timestamp issuedAt_;
    // Value of the "kind" oneof; its field number is held in kindCase_ (0 when unset).
    private Object kind_;
    private int kindCase_ = 0;
    private Timestamp notBefore_;

    static {
        GeneratedMessageLite.registerDefaultInstance(NotificationMessage.class, DEFAULT_INSTANCE);
    }

    public enum KindCase {
        ADD_INGAME_FRIENDS(10),
        FRIEND_REQUESTS_PENDING(11),
        PROMOTION(12),
        FRIEND_REQUEST_CREATED(13),
        FRIEND_REQUEST_ACCEPTED(14),
        FRIEND_REQUEST_REJECTED(15),
        FRIEND_REQUEST_CANCELLED(16),
        FRIEND_REMOVED(17),
        INVITE_TO_PLAY_RECEIVED(18),
        INVITE_TO_PLAY_REJECTED(19),
        PURCHASES_RECEIVED(20),
        DONATION_ACCEPTED(21),
        DONATION_REJECTED(22),
        DONATION_RECEIVED(23),
        CUSTOM(24),
        PING(100),
        KIND_NOT_SET(0);
        
        private final int number;

        private KindCase(int value) {
            this.number = value;
        }

        public static KindCase forNumber(int value) {
            if (value != 0) {
                switch (value) {
                    case 10:
                        return ADD_INGAME_FRIENDS;
                    case 11:
                        return FRIEND_REQUESTS_PENDING;
                    case 12:
                        return PROMOTION;
                    case 13:
                        return FRIEND_REQUEST_CREATED;
                    case 14:
                        return FRIEND_REQUEST_ACCEPTED;
                    case 15:
                        return FRIEND_REQUEST_REJECTED;
                    case 16:
                        return FRIEND_REQUEST_CANCELLED;
                    case 17:
                        return FRIEND_REMOVED;
                    case 18:
                        return INVITE_TO_PLAY_RECEIVED;
                    case 19:
                        return INVITE_TO_PLAY_REJECTED;
                    case 20:
                        return PURCHASES_RECEIVED;
                    case 21:
                        return DONATION_ACCEPTED;
                    case 22:
                        return DONATION_REJECTED;
                    case 23:
                        return DONATION_RECEIVED;
                    case 24:
                        return CUSTOM;
                    default:
                        switch (value) {
                            case 100:
                                return PING;
                            default:
                                return null;
                        }
                }
            } else {
                return KIND_NOT_SET;
            }
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationMessage, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(NotificationMessage.DEFAULT_INSTANCE);
        }

        public Builder setFriendRequestCreated(NotificationFriendRequestCreated value) {
            copyOnWrite();
            instance.setFriendRequestCreated(value);
            return this;
        }

        public Builder setInviteToPlayReceived(NotificationInviteToPlayReceived value) {
            copyOnWrite();
            instance.setInviteToPlayReceived(value);
            return this;
        }

        public Builder setDonationReceived(NotificationDonationReceived value) {
            copyOnWrite();
            instance.setDonationReceived(value);
            return this;
        }

        public Builder setPurchasesReceived(NotificationPurchasesReceived value) {
            copyOnWrite();
            instance.setPurchasesReceived(value);
            return this;
        }

        public Builder setCustom(NotificationCustom value) {
            copyOnWrite();
            instance.setCustom(value);
            return this;
        }

        public Builder setAddIngameFriends(NotificationAddIngameFriends value) {
            copyOnWrite();
            instance.setAddIngameFriends(value);
            return this;
        }

        public Builder setFriendRequestsPending(NotificationFriendRequestsPending value) {
            copyOnWrite();
            instance.setFriendRequestsPending(value);
            return this;
        }

        public Builder setPromotion(NotificationPromotion value) {
            copyOnWrite();
            instance.setPromotion(value);
            return this;
        }
    }

    private void clearAddIngameFriends() {
        if (this.kindCase_ == 10) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearCustom() {
        if (this.kindCase_ == 24) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearDonationAccepted() {
        if (this.kindCase_ == 21) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearDonationReceived() {
        if (this.kindCase_ == 23) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearDonationRejected() {
        if (this.kindCase_ == 22) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearExpiration() {
        this.expiration_ = null;
    }

    private void clearFriendRemoved() {
        if (this.kindCase_ == 17) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearFriendRequestAccepted() {
        if (this.kindCase_ == 14) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearFriendRequestCancelled() {
        if (this.kindCase_ == 16) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearFriendRequestCreated() {
        if (this.kindCase_ == 13) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearFriendRequestRejected() {
        if (this.kindCase_ == 15) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearFriendRequestsPending() {
        if (this.kindCase_ == 11) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearInviteToPlayReceived() {
        if (this.kindCase_ == 18) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearInviteToPlayRejected() {
        if (this.kindCase_ == 19) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearIssuedAt() {
        this.issuedAt_ = null;
    }

    private void clearKind() {
        this.kindCase_ = 0;
        this.kind_ = null;
    }

    private void clearNotBefore() {
        this.notBefore_ = null;
    }

    private void clearPing() {
        if (this.kindCase_ == 100) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearPromotion() {
        if (this.kindCase_ == 12) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    private void clearPurchasesReceived() {
        if (this.kindCase_ == 20) {
            this.kindCase_ = 0;
            this.kind_ = null;
        }
    }

    public KindCase getKindCase() {
        return KindCase.forNumber(this.kindCase_);
    }

    private NotificationMessage() {
    }

    public boolean hasIssuedAt() {
        return this.issuedAt_ != null;
    }

    public Timestamp getIssuedAt() {
        Timestamp timestamp = this.issuedAt_;
        return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
    }

    private void setIssuedAt(Timestamp value) {
        value.getClass();
        this.issuedAt_ = value;
    }

    private void mergeIssuedAt(Timestamp value) {
        value.getClass();
        Timestamp timestamp = this.issuedAt_;
        if (timestamp == null || timestamp == Timestamp.getDefaultInstance()) {
            this.issuedAt_ = value;
        } else {
            this.issuedAt_ = Timestamp.newBuilder(this.issuedAt_).mergeFrom(value).buildPartial();
        }
    }

    public boolean hasExpiration() {
        return this.expiration_ != null;
    }

    public Timestamp getExpiration() {
        Timestamp timestamp = this.expiration_;
        return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
    }

    private void setExpiration(Timestamp value) {
        value.getClass();
        this.expiration_ = value;
    }

    private void mergeExpiration(Timestamp value) {
        value.getClass();
        Timestamp timestamp = this.expiration_;
        if (timestamp == null || timestamp == Timestamp.getDefaultInstance()) {
            this.expiration_ = value;
        } else {
            this.expiration_ = Timestamp.newBuilder(this.expiration_).mergeFrom(value).buildPartial();
        }
    }

    public boolean hasNotBefore() {
        return this.notBefore_ != null;
    }

    public Timestamp getNotBefore() {
        Timestamp timestamp = this.notBefore_;
        return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
    }

    private void setNotBefore(Timestamp value) {
        value.getClass();
        this.notBefore_ = value;
    }

    private void mergeNotBefore(Timestamp value) {
        value.getClass();
        Timestamp timestamp = this.notBefore_;
        if (timestamp == null || timestamp == Timestamp.getDefaultInstance()) {
            this.notBefore_ = value;
        } else {
            this.notBefore_ = Timestamp.newBuilder(this.notBefore_).mergeFrom(value).buildPartial();
        }
    }

    public boolean hasAddIngameFriends() {
        return this.kindCase_ == 10;
    }

    public NotificationAddIngameFriends getAddIngameFriends() {
        if (this.kindCase_ == 10) {
            return (NotificationAddIngameFriends) this.kind_;
        }
        return NotificationAddIngameFriends.getDefaultInstance();
    }

    private void setAddIngameFriends(NotificationAddIngameFriends value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 10;
    }

    private void mergeAddIngameFriends(NotificationAddIngameFriends value) {
        value.getClass();
        if (this.kindCase_ != 10 || this.kind_ == NotificationAddIngameFriends.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationAddIngameFriends.Builder) NotificationAddIngameFriends.newBuilder((NotificationAddIngameFriends) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 10;
    }

    public boolean hasFriendRequestsPending() {
        return this.kindCase_ == 11;
    }

    public NotificationFriendRequestsPending getFriendRequestsPending() {
        if (this.kindCase_ == 11) {
            return (NotificationFriendRequestsPending) this.kind_;
        }
        return NotificationFriendRequestsPending.getDefaultInstance();
    }

    private void setFriendRequestsPending(NotificationFriendRequestsPending value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 11;
    }

    private void mergeFriendRequestsPending(NotificationFriendRequestsPending value) {
        value.getClass();
        if (this.kindCase_ != 11 || this.kind_ == NotificationFriendRequestsPending.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationFriendRequestsPending.NotificationFriendRequestsPendingBuilder) NotificationFriendRequestsPending.newBuilder((NotificationFriendRequestsPending) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 11;
    }

    public boolean hasPromotion() {
        return this.kindCase_ == 12;
    }

    public NotificationPromotion getPromotion() {
        if (this.kindCase_ == 12) {
            return (NotificationPromotion) this.kind_;
        }
        return NotificationPromotion.getDefaultInstance();
    }

    private void setPromotion(NotificationPromotion value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 12;
    }

    private void mergePromotion(NotificationPromotion value) {
        value.getClass();
        if (this.kindCase_ != 12 || this.kind_ == NotificationPromotion.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationPromotion.NotificationPromotionBuilder) NotificationPromotion.newBuilder((NotificationPromotion) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 12;
    }

    public boolean hasFriendRequestCreated() {
        return this.kindCase_ == 13;
    }

    public NotificationFriendRequestCreated getFriendRequestCreated() {
        if (this.kindCase_ == 13) {
            return (NotificationFriendRequestCreated) this.kind_;
        }
        return NotificationFriendRequestCreated.getDefaultInstance();
    }

    private void setFriendRequestCreated(NotificationFriendRequestCreated value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 13;
    }

    private void mergeFriendRequestCreated(NotificationFriendRequestCreated value) {
        value.getClass();
        if (this.kindCase_ != 13 || this.kind_ == NotificationFriendRequestCreated.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationFriendRequestCreated.CreatedBuilder) NotificationFriendRequestCreated.newBuilder((NotificationFriendRequestCreated) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 13;
    }

    public boolean hasFriendRequestAccepted() {
        return this.kindCase_ == 14;
    }

    public NotificationFriendRequestAccepted getFriendRequestAccepted() {
        if (this.kindCase_ == 14) {
            return (NotificationFriendRequestAccepted) this.kind_;
        }
        return NotificationFriendRequestAccepted.getDefaultInstance();
    }

    private void setFriendRequestAccepted(NotificationFriendRequestAccepted value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 14;
    }

    private void mergeFriendRequestAccepted(NotificationFriendRequestAccepted value) {
        value.getClass();
        if (this.kindCase_ != 14 || this.kind_ == NotificationFriendRequestAccepted.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationFriendRequestAccepted.Builder) NotificationFriendRequestAccepted.newBuilder((NotificationFriendRequestAccepted) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 14;
    }

    public boolean hasFriendRequestRejected() {
        return this.kindCase_ == 15;
    }

    public NotificationFriendRequestRejected getFriendRequestRejected() {
        if (this.kindCase_ == 15) {
            return (NotificationFriendRequestRejected) this.kind_;
        }
        return NotificationFriendRequestRejected.getDefaultInstance();
    }

    private void setFriendRequestRejected(NotificationFriendRequestRejected value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 15;
    }

    private void mergeFriendRequestRejected(NotificationFriendRequestRejected value) {
        value.getClass();
        if (this.kindCase_ != 15 || this.kind_ == NotificationFriendRequestRejected.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationFriendRequestRejected.RejectedBuilder) NotificationFriendRequestRejected.newBuilder((NotificationFriendRequestRejected) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 15;
    }

    public boolean hasFriendRequestCancelled() {
        return this.kindCase_ == 16;
    }

    public NotificationFriendRequestCancelled getFriendRequestCancelled() {
        if (this.kindCase_ == 16) {
            return (NotificationFriendRequestCancelled) this.kind_;
        }
        return NotificationFriendRequestCancelled.getDefaultInstance();
    }

    private void setFriendRequestCancelled(NotificationFriendRequestCancelled value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 16;
    }

    private void mergeFriendRequestCancelled(NotificationFriendRequestCancelled value) {
        value.getClass();
        if (this.kindCase_ != 16 || this.kind_ == NotificationFriendRequestCancelled.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationFriendRequestCancelled.Builder) NotificationFriendRequestCancelled.newBuilder((NotificationFriendRequestCancelled) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 16;
    }

    public boolean hasFriendRemoved() {
        return this.kindCase_ == 17;
    }

    public NotificationFriendRemoved getFriendRemoved() {
        if (this.kindCase_ == 17) {
            return (NotificationFriendRemoved) this.kind_;
        }
        return NotificationFriendRemoved.getDefaultInstance();
    }

    private void setFriendRemoved(NotificationFriendRemoved value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 17;
    }

    private void mergeFriendRemoved(NotificationFriendRemoved value) {
        value.getClass();
        if (this.kindCase_ != 17 || this.kind_ == NotificationFriendRemoved.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationFriendRemoved.Builder) NotificationFriendRemoved.newBuilder((NotificationFriendRemoved) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 17;
    }

    public boolean hasInviteToPlayReceived() {
        return this.kindCase_ == 18;
    }

    public NotificationInviteToPlayReceived getInviteToPlayReceived() {
        if (this.kindCase_ == 18) {
            return (NotificationInviteToPlayReceived) this.kind_;
        }
        return NotificationInviteToPlayReceived.getDefaultInstance();
    }

    private void setInviteToPlayReceived(NotificationInviteToPlayReceived value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 18;
    }

    private void mergeInviteToPlayReceived(NotificationInviteToPlayReceived value) {
        value.getClass();
        if (this.kindCase_ != 18 || this.kind_ == NotificationInviteToPlayReceived.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationInviteToPlayReceived.Builder) NotificationInviteToPlayReceived.newBuilder((NotificationInviteToPlayReceived) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 18;
    }

    public boolean hasInviteToPlayRejected() {
        return this.kindCase_ == 19;
    }

    public NotificationInviteToPlayRejected getInviteToPlayRejected() {
        if (this.kindCase_ == 19) {
            return (NotificationInviteToPlayRejected) this.kind_;
        }
        return NotificationInviteToPlayRejected.getDefaultInstance();
    }

    private void setInviteToPlayRejected(NotificationInviteToPlayRejected value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 19;
    }

    private void mergeInviteToPlayRejected(NotificationInviteToPlayRejected value) {
        value.getClass();
        if (this.kindCase_ != 19 || this.kind_ == NotificationInviteToPlayRejected.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationInviteToPlayRejected.Builder) NotificationInviteToPlayRejected.newBuilder((NotificationInviteToPlayRejected) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 19;
    }

    public boolean hasPurchasesReceived() {
        return this.kindCase_ == 20;
    }

    public NotificationPurchasesReceived getPurchasesReceived() {
        if (this.kindCase_ == 20) {
            return (NotificationPurchasesReceived) this.kind_;
        }
        return NotificationPurchasesReceived.getDefaultInstance();
    }

    private void setPurchasesReceived(NotificationPurchasesReceived value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 20;
    }

    private void mergePurchasesReceived(NotificationPurchasesReceived value) {
        value.getClass();
        if (this.kindCase_ != 20 || this.kind_ == NotificationPurchasesReceived.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationPurchasesReceived.Builder) NotificationPurchasesReceived.newBuilder((NotificationPurchasesReceived) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 20;
    }

    public boolean hasDonationAccepted() {
        return this.kindCase_ == 21;
    }

    public NotificationDonationAccepted getDonationAccepted() {
        if (this.kindCase_ == 21) {
            return (NotificationDonationAccepted) this.kind_;
        }
        return NotificationDonationAccepted.getDefaultInstance();
    }

    private void setDonationAccepted(NotificationDonationAccepted value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 21;
    }

    private void mergeDonationAccepted(NotificationDonationAccepted value) {
        value.getClass();
        if (this.kindCase_ != 21 || this.kind_ == NotificationDonationAccepted.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationDonationAccepted.Builder) NotificationDonationAccepted.newBuilder((NotificationDonationAccepted) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 21;
    }

    public boolean hasDonationRejected() {
        return this.kindCase_ == 22;
    }

    public NotificationDonationRejected getDonationRejected() {
        if (this.kindCase_ == 22) {
            return (NotificationDonationRejected) this.kind_;
        }
        return NotificationDonationRejected.getDefaultInstance();
    }

    private void setDonationRejected(NotificationDonationRejected value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 22;
    }

    private void mergeDonationRejected(NotificationDonationRejected value) {
        value.getClass();
        if (this.kindCase_ != 22 || this.kind_ == NotificationDonationRejected.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationDonationRejected.Builder) NotificationDonationRejected.newBuilder((NotificationDonationRejected) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 22;
    }

    public boolean hasDonationReceived() {
        return this.kindCase_ == 23;
    }

    public NotificationDonationReceived getDonationReceived() {
        if (this.kindCase_ == 23) {
            return (NotificationDonationReceived) this.kind_;
        }
        return NotificationDonationReceived.getDefaultInstance();
    }

    private void setDonationReceived(NotificationDonationReceived value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 23;
    }

    private void mergeDonationReceived(NotificationDonationReceived value) {
        value.getClass();
        if (this.kindCase_ != 23 || this.kind_ == NotificationDonationReceived.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationDonationReceived.Builder) NotificationDonationReceived.newBuilder((NotificationDonationReceived) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 23;
    }

    public boolean hasCustom() {
        return this.kindCase_ == 24;
    }

    public NotificationCustom getCustom() {
        if (this.kindCase_ == 24) {
            return (NotificationCustom) this.kind_;
        }
        return NotificationCustom.getDefaultInstance();
    }

    private void setCustom(NotificationCustom value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 24;
    }

    private void mergeCustom(NotificationCustom value) {
        value.getClass();
        if (this.kindCase_ != 24 || this.kind_ == NotificationCustom.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationCustom.NotificationCustomBuilder) NotificationCustom.newBuilder((NotificationCustom) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 24;
    }

    public boolean hasPing() {
        return this.kindCase_ == 100;
    }

    public NotificationPing getPing() {
        if (this.kindCase_ == 100) {
            return (NotificationPing) this.kind_;
        }
        return NotificationPing.getDefaultInstance();
    }

    private void setPing(NotificationPing value) {
        value.getClass();
        this.kind_ = value;
        this.kindCase_ = 100;
    }

    private void mergePing(NotificationPing value) {
        value.getClass();
        if (this.kindCase_ != 100 || this.kind_ == NotificationPing.getDefaultInstance()) {
            this.kind_ = value;
        } else {
            this.kind_ = ((NotificationPing.Builder) NotificationPing.newBuilder((NotificationPing) this.kind_).mergeFrom(value)).buildPartial();
        }
        this.kindCase_ = 100;
    }

    public static NotificationMessage parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (NotificationMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationMessage parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (NotificationMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (NotificationMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationMessage parseFrom(InputStream input) throws IOException {
        return (NotificationMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationMessage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationMessage parseDelimitedFrom(InputStream input) throws IOException {
        return (NotificationMessage) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationMessage parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationMessage) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationMessage parseFrom(CodedInputStream input) throws IOException {
        return (NotificationMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationMessage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NotificationMessage prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NotificationMessage();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0013\u0001\u0000\u0001d\u0013\u0000\u0000\u0000\u0001\t\u0002\t\u0003\t\n<\u0000\u000b<\u0000\f<\u0000\r<\u0000\u000e<\u0000\u000f<\u0000\u0010<\u0000\u0011<\u0000\u0012<\u0000\u0013<\u0000\u0014<\u0000\u0015<\u0000\u0016<\u0000\u0017<\u0000\u0018<\u0000d<\u0000", new Object[]{"kind_", "kindCase_", "issuedAt_", "expiration_", "notBefore_", NotificationAddIngameFriends.class, NotificationFriendRequestsPending.class, NotificationPromotion.class, NotificationFriendRequestCreated.class, NotificationFriendRequestAccepted.class, NotificationFriendRequestRejected.class, NotificationFriendRequestCancelled.class, NotificationFriendRemoved.class, NotificationInviteToPlayReceived.class, NotificationInviteToPlayRejected.class, NotificationPurchasesReceived.class, NotificationDonationAccepted.class, NotificationDonationRejected.class, NotificationDonationReceived.class, NotificationCustom.class, NotificationPing.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationMessage.class) {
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

    public static NotificationMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
