/*
 * Holds a read-only snapshot of a user's profile, built directly or from a server JSON object
 * through the secondary constructor. The JSON constructor reads the nested objects "name",
 * "avatarImage", "imageURL" and "underReviewImageURL" plus top-level keys. It turns missing keys,
 * JSON null and wrongly typed values into null or a fixed default instead of failing. Whether
 * onboarding is needed is not stored but worked out from the account, name and image fields.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import com.sellerex.id.ui.onboarding.Onboarding
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * The two change-allowed dates are never null, because the JSON constructor falls back to the
 * current time when none is sent.
 */
data class IdProfileInfo constructor(
    val account: IdSocialAccount,
    val name: String?,
    // until when player can't change his name
    val nameChangeAllowed: Date,
    // user's avatar ID
    val avatarImage: String?,
    // user's avatar image URL
    val imageURL: String?,
    val imageId: String?,
    // until when player can't change his avatar
    val imageChangeAllowed: Date,
    // user's avatar image under review, null if none
    val underReviewImageURL: String?,
    val underReviewImageId: String?,
    // URL of the user's QR code
    val qrCodeURL: String?,
    // universal link of the user
    val universalLink: String?,
    val forcedOfflineStatus: Boolean,
    val blockIncomingFriendRequests: Boolean,
    // user friends
    val friends: List<IdFriend>,
    val receivedInvitesCount: Int,
    val shopItems: List<IdShopItem>?,
    val supportTier: Int,
) {
    /**
     * Recomputed on every read rather than cached, so a copy() with a new name or image gives a
     * fresh answer.
     */
    val needsOnboarding: Boolean
        get() = Onboarding.needsOnboarding(account, name, avatarImage, imageURL, underReviewImageURL)

    /**
     * Only forcedOfflineStatus uses a throwing getter, so a missing or non-boolean value there
     * raises JSONException. Change dates take Long or Int epoch milliseconds: an Int 0 becomes
     * Date(0), while a missing value or a double gives Date() at parse time. The invite count
     * comes from "incomingFriendRequestsCount" and falls back to 0, and supportTier falls back to
     * 1.
     */
    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
        account = IdSocialAccount.parse(data),
        name = data.optJSONObject("name")
            ?.opt("name")
            ?.takeIf { it != JSONObject.NULL } as? String,
        nameChangeAllowed = data.optJSONObject("name")
            ?.opt("changeAllowed")
            ?.takeIf { it != JSONObject.NULL }
            ?.let { it as? Long ?: it as? Int }
            ?.toLong()
            ?.let { Date(it) }
            ?: Date(),
        avatarImage = data.optJSONObject("avatarImage")
            ?.opt("image")
            ?.takeIf { it != JSONObject.NULL } as? String,
        imageURL = data.optJSONObject("imageURL")
            ?.opt("URL")
            ?.takeIf { it != JSONObject.NULL } as? String,
        imageId = data.optJSONObject("imageURL")
            ?.opt("imageId")
            ?.takeIf { it != JSONObject.NULL } as? String,
        imageChangeAllowed = data.optJSONObject("imageURL")
            ?.opt("changeAllowed")
            ?.takeIf { it != JSONObject.NULL }
            ?.let { it as? Long ?: it as? Int }
            ?.toLong()
            ?.let { Date(it) }
            ?: Date(),
        underReviewImageURL = data.optJSONObject("underReviewImageURL")
            ?.opt("URL")
            ?.takeIf { it != JSONObject.NULL } as? String,
        underReviewImageId = data.optJSONObject("underReviewImageURL")
            ?.opt("imageId")
            ?.takeIf { it != JSONObject.NULL } as? String,
        qrCodeURL = data.opt("qrCodeURL")
            ?.takeIf { it != JSONObject.NULL } as? String,
        universalLink = data.opt("universalLink")
            ?.takeIf { it != JSONObject.NULL } as? String,
        forcedOfflineStatus = data.getBoolean("forcedOfflineStatus"),
        blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests")
            ?.takeIf { it != JSONObject.NULL } as? Boolean
            ?: false,
        friends = data.optJSONArray("friends")?.let {
            // A missing "friends" array gives an empty list.
            IdFriend.parseFriends(
                data = it
            )
        } ?: emptyList(),
        receivedInvitesCount = data.opt("incomingFriendRequestsCount")
            ?.takeIf { it != JSONObject.NULL } as? Int
            ?: 0,
        shopItems = data.optJSONArray("items")?.let {
            // Unlike friends, a missing "items" array leaves shopItems null rather than empty, so
            // callers can tell absent items from none.
            IdShopItem.parse(it)
        },
        supportTier = data.opt("supportTier")
            ?.takeIf { it != JSONObject.NULL } as? Int
            ?: 1
    )
}
