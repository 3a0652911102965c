/*
 * Models a shop item's status as a sealed set of cases and builds one either from a protocol
 * message or from a JSON object. Both parsers map each incoming case to exactly one subtype. The
 * JSON status names differ from the subtype names: for example, RECEIVE_COMPLETE becomes
 * DonationAccepted and DONATE_PENDING becomes DonationSent.
 */
package com.sellerex.id.model

import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatus.StatusCase
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatus as IdShopItemStatusMessage
import org.json.JSONObject
import java.util.Date
import java.util.Locale

sealed class IdShopItemStatus {
    object Available : IdShopItemStatus() {
        override fun toString(): String {
            return "Available"
        }
    }

    object DonationAccepted : IdShopItemStatus() {
        override fun toString(): String {
            return "DonationAccepted"
        }
    }

    data class DonationSent(val toScid: String) : IdShopItemStatus()

    data class DonationReceived(
        val fromScid: String,
        val name: String?,
        val image: ProfileImage,
        val timestamp: Date
    ) : IdShopItemStatus()

    data class ClaimInProgress(val claimToken: String) : IdShopItemStatus()

    /**
     * The constant names must match the uppercased "status" string, because valueOf throws
     * IllegalArgumentException for any other value.
     */
    private enum class JsonStatus {
        AVAILABLE,
        RECEIVE_COMPLETE,
        DONATE_PENDING,
        RECEIVE_PENDING,
        CLAIM_IN_PROGRESS
    }

    companion object {
        /**
         * Any status case not listed here, such as an unset one, throws IllegalArgumentException
         * with no message.
         */
        fun parse(message: IdShopItemStatusMessage): IdShopItemStatus =
            when (message.statusCase) {
                StatusCase.AVAILABLE -> Available
                StatusCase.DONATION_ACCEPTED -> DonationAccepted
                StatusCase.DONATION_SENT -> DonationSent(message.donationSent.toScid)
                StatusCase.DONATION_RECEIVED -> message.donationReceived.run {
                    DonationReceived(fromScid, name, ProfileImage.create(image), timestamp.date())
                }
                StatusCase.CLAIM_IN_PROGRESS -> message.claimInProgress.run {
                    ClaimInProgress(claimToken)
                }
                else -> throw IllegalArgumentException()
            }

        /**
         * The status is uppercased with Locale.ENGLISH, so "receive_pending" maps to
         * RECEIVE_PENDING on every device locale; a missing "status" key makes getString throw
         * JSONException.
         */
        fun parseJson(jsonObject: JSONObject): IdShopItemStatus =
            when (jsonObject.getString("status").uppercase(Locale.ENGLISH).let(JsonStatus::valueOf)) {
                JsonStatus.AVAILABLE -> Available
                JsonStatus.RECEIVE_COMPLETE -> DonationAccepted
                JsonStatus.DONATE_PENDING ->
                    DonationSent(jsonObject.getString("receiverAccountId"))
                // The name and image fields are read with opt and as? String, so absent or
                // non-string values become null, while the account id and timestamp are required;
                // the timestamp is taken as epoch milliseconds.
                JsonStatus.RECEIVE_PENDING ->
                    DonationReceived(
                        jsonObject.getString("donatorAccountId"),
                        jsonObject.opt("donatorProfileName") as? String,
                        ProfileImage.create(
                            jsonObject.opt("donatorProfileAvatarImage") as? String,
                            jsonObject.opt("donatorProfileImageURL") as? String
                        ),
                        Date(jsonObject.getLong("timestamp"))
                    )
                JsonStatus.CLAIM_IN_PROGRESS ->
                    ClaimInProgress(jsonObject.getString("claimToken"))
            }
    }
}
