/*
 * Holds one user's profile and moves it between three forms: a JSON object from the server, a
 * Parcel, and the shared-profile form. Derived values come from the stored fields. The game list
 * pairs each available system with its connected entry. The displayed image and the two change
 * permissions are worked out on each read. The JSON constructor and toJSONObject use the same
 * keys, and the Parcel constructor and writeToParcel must keep the same field order.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.sellerex.id.api.SharedProfile
import com.sellerex.id.ui.onboarding.Onboarding
import com.sellerex.id.util.KParcelable
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

data class IdProfile(
    val account: IdSocialAccount,
    val name: String?,
    val nameChangeAllowed: Date,
    val avatarImage: String?,
    val imageURL: String?,
    val imageId: String?,
    val imageChangeAllowed: Date,
    val underReviewImageURL: String?,
    val underReviewImageId: String?,
    val qrCodeURL: String?,
    val universalLink: String?,
    val forcedOfflineStatus: Boolean,
    val blockIncomingFriendRequests: Boolean,
    val availableSystems: List<IdSystem>,
    val connectedSystems: List<IdConnectedSystem>,
    val supportTier: Int,
    val hasYoungPlayerAccountsConnected: Boolean,
    val email: String?,
    val accountProtection: IdAccountProtection?,
    val conf: JSONObject?
) : KParcelable {
    /**
     * Indexes connected systems by game so that games can look them up. If two entries share a
     * game, associateBy keeps the last one.
     */
    private val nameToConnectedSystems = connectedSystems.associateBy { it.game }
    /**
     * Computed once at construction, one entry per available system in the same order. A system
     * whose name has no connected entry gets null as its third argument.
     */
    val games = availableSystems.map { IdGame(it.name, it, nameToConnectedSystems[it.name]) }
    val needsOnboarding get() = Onboarding.needsOnboarding(account, name, avatarImage, imageURL, underReviewImageURL)
    /**
     * Compared against the clock on every read, so the result can flip from false to true while
     * the object lives. It is true once the current time equals or passes imageChangeAllowed.
     */
    val allowImageChange get() = Date().compareTo(imageChangeAllowed) >= 0
    val allowNicknameChange get() = Date().compareTo(nameChangeAllowed) >= 0
    /**
     * Checked in priority order: an image under review, then an approved image, then an avatar,
     * else Empty. Each image case needs both URL and id. For example, an under-review URL with a
     * null id falls through to the approved image.
     */
    val image: MyProfileImage get() =
        when {
            underReviewImageId != null && underReviewImageURL != null -> MyProfileImage.UnderReviewImage(underReviewImageURL, underReviewImageId)
            imageURL != null && imageId != null -> MyProfileImage.Image(imageURL, imageId)
            avatarImage != null -> MyProfileImage.Avatar(avatarImage)
            else -> MyProfileImage.Empty
        }

    /**
     * getString, getBoolean and getJSONArray throw JSONException when their key is missing, so
     * universalLink, forcedOfflineStatus and both system arrays are required. Every other field
     * falls back to null or a default. A changeAllowed that is neither Int nor Long, or is absent,
     * becomes the current time, which makes the change allowed at once. supportTier becomes 1
     * unless the value is an Int.
     */
    constructor(data: JSONObject) : this(
        account = IdSocialAccount.parse(data),
        name = data.optJSONObject("name")?.opt("name") as? String,
        nameChangeAllowed = when (val changeAllowed = data.optJSONObject("name")?.opt("changeAllowed")) {
            is Int -> Date(changeAllowed.toLong())
            is Long -> Date(changeAllowed)
            else -> null
        } ?: Date(),
        avatarImage = data.optJSONObject("avatarImage")?.opt("image") as? String,
        imageURL = data.optJSONObject("imageURL")?.opt("URL") as? String,
        imageId = data.optJSONObject("imageURL")?.opt("imageId") as? String,
        imageChangeAllowed = when (val changeAllowed = data.optJSONObject("imageURL")?.opt("changeAllowed")) {
            is Int -> Date(changeAllowed.toLong())
            is Long -> Date(changeAllowed)
            else -> null
        } ?: Date(),
        underReviewImageURL = data.optJSONObject("underReviewImageURL")?.opt("URL") as? String,
        underReviewImageId = data.optJSONObject("underReviewImageURL")?.opt("imageId") as? String,
        qrCodeURL = data.opt("qrCodeURL") as? String,
        universalLink = data.getString("universalLink"),
        forcedOfflineStatus = data.getBoolean("forcedOfflineStatus"),
        blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false,
        availableSystems = IdSystem.parse(data.getJSONArray("availableSystems")),
        connectedSystems = IdConnectedSystem.parse(data.getJSONArray("connectedSystems")),
        supportTier = data.opt("supportTier") as? Int ?: 1,
        hasYoungPlayerAccountsConnected = data.opt("hasYoungPlayerAccountsConnected") as? Boolean ?: false,
        email = data.optJSONObject("identifier")?.opt("value") as? String,
        accountProtection = data.optJSONObject("accountProtection")?.let { IdAccountProtection(it) },
        conf = data.optJSONObject("conf")
    )

    /**
     * Null for a profile without a scid, since shared profiles are keyed by it.
     */
    fun toSharedProfile() = account.scid?.let { SharedProfile(it, name, email, ProfileImage.create(avatarImage, imageURL), connectedSystems) }

    /**
     * Writes the keys the JSON constructor reads. nameChangeAllowed is written only inside the
     * name object, so a profile with a null name loses it here. Reparsing such output then gives
     * the current time. The same holds for imageChangeAllowed when imageURL is null.
     */
    fun toJSONObject() = JSONObject().also { data ->
        account.scid?.let { data.put("scid",it) }
        // The app account is flattened into two top-level keys rather than a nested object.
        account.appAccount?.let {
            data.put("app",it.app.app)
            data.put("appAccount", it.account)
        }
        name?.let { data.put("name",  JSONObject().also { name ->
            name.put("name", it)
            name.put("changeAllowed", nameChangeAllowed.time)
        }) }
        avatarImage?.let { data.put("avatarImage",  JSONObject().also { image ->
            image.put("image", it)
        }) }
        imageURL?.let { data.put("imageURL", JSONObject().also { image ->
            image.put("URL", it)
            image.put("imageId", imageId)
            image.put("changeAllowed", imageChangeAllowed.time)
        }) }
        underReviewImageURL?.let { data.put("underReviewImageURL", JSONObject().also { image ->
            image.put("URL", it)
            image.put("imageId", underReviewImageId)
        }) }
        // putOpt skips null values, so optional fields are left out rather than written as null.
        data.putOpt("qrCodeURL", qrCodeURL)
        data.putOpt("universalLink", universalLink)
        data.put("forcedOfflineStatus", forcedOfflineStatus)
        data.put("blockIncomingFriendRequests", blockIncomingFriendRequests)
        data.put("availableSystems", JSONArray().also { array -> availableSystems.forEach { array.put(it.toJSONObject()) } })
        data.put("connectedSystems", JSONArray().also { array -> connectedSystems.forEach { array.put(it.toJSONObject()) } })
        data.put("supportTier", supportTier)
        data.put("hasYoungPlayerAccountsConnected", hasYoungPlayerAccountsConnected)
        data.putOpt("identifier", email?.let { JSONObject().also { identifier -> identifier.put("value", it) } })
        data.putOpt("accountProtection", accountProtection?.toJSONObject())
        data.putOpt("conf", conf)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdProfile> {
            override fun createFromParcel(source: Parcel) = IdProfile(source)
            override fun newArray(size: Int) = arrayOfNulls<IdProfile>(size)
        }
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them, so any added or moved field
     * must change in both places. The !! reads throw if the parcel carries null for account,
     * universalLink or either list.
     */
    constructor(source: Parcel) : this(
        account = source.readAccount()!!,
        name = source.readString(),
        nameChangeAllowed = Date(source.readLong()),
        avatarImage = source.readString(),
        imageURL = source.readString(),
        imageId = source.readString(),
        imageChangeAllowed = Date(source.readLong()),
        underReviewImageURL = source.readString(),
        underReviewImageId = source.readString(),
        qrCodeURL = source.readString(),
        universalLink = source.readString()!!,
        forcedOfflineStatus = ParcelCompat.readBoolean(source),
        blockIncomingFriendRequests = ParcelCompat.readBoolean(source),
        availableSystems = source.createTypedArrayList(IdSystem.CREATOR)!!,
        connectedSystems = source.createTypedArrayList(IdConnectedSystem.CREATOR)!!,
        supportTier = source.readInt(),
        hasYoungPlayerAccountsConnected = ParcelCompat.readBoolean(source),
        email = source.readString(),
        accountProtection = source.readParcelable(IdAccountProtection::class.java.classLoader),
        conf = source.readString()?.let { JSONObject(it) }
    )

    /**
     * Each write here pairs with the read at the same position in the Parcel constructor. Booleans
     * go through ParcelCompat.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeAccount(account)
        dest.writeString(name)
        dest.writeLong(nameChangeAllowed.time)
        dest.writeString(avatarImage)
        dest.writeString(imageURL)
        dest.writeString(imageId)
        dest.writeLong(imageChangeAllowed.time)
        dest.writeString(underReviewImageURL)
        dest.writeString(underReviewImageId)
        dest.writeString(qrCodeURL)
        dest.writeString(universalLink)
        ParcelCompat.writeBoolean(dest, forcedOfflineStatus)
        ParcelCompat.writeBoolean(dest, blockIncomingFriendRequests)
        dest.writeTypedList(availableSystems)
        dest.writeTypedList(connectedSystems)
        dest.writeInt(supportTier)
        ParcelCompat.writeBoolean(dest, hasYoungPlayerAccountsConnected)
        dest.writeString(email)
        dest.writeParcelable(accountProtection, flags)
        // A JSONObject is not Parcelable, so conf is written as its string form, or null when
        // absent.
        dest.writeString(conf?.toString())
    }
}
