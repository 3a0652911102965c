/*
 * Converts incoming notifications into a sealed hierarchy of typed IdNotification objects, from
 * either of two sources: a token string whose body JwtUtil.getBody decodes into JSON, or a
 * structured NotificationMessage. Each source has its own top-level parse in the companion. That
 * parse first builds one Args holding the account identifiers and the issued, expiry and
 * not-before times, then dispatches on a type string or on the message's kind case to a per-type
 * parse overload. Every per-type parser returns null instead of a partial object when a required
 * field is missing or fails to parse. Subtypes under VisibleNotification add display flags and
 * narrow identity rules in equals and hashCode. Three of them offer with... methods that return a
 * new instance carrying the same metadata.
 */
package com.sellerex.id.model

import android.graphics.Color
import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.util.Either
import com.sellerex.id.util.JwtUtil
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRemoved
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestAccepted
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCancelled
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCreated
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestRejected
import com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayReceived
import com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayRejected
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationAddIngameFriends
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationCustom
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationFriendRequestsPending
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationPromotion
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationAccepted
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationReceived
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationRejected
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationPurchasesReceived
import com.sellerex.websocket.proxy.protocol.notifications.system.NotificationPing
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.Locale

/**
 * Root of the hierarchy. Every subtype passes an Args through this class's constructor, so the
 * five metadata properties are set once and cannot change afterwards.
 */
sealed class IdNotification {
    /**
     * Copies each Args field into the matching property declared further down. Those vals have no
     * initializer, so this constructor is the only place they receive their values.
     */
    constructor(args: Args) {
        pid = args.pid
        pt = args.pt
        issuedAt = args.issuedAt
        expiration = args.expiration
        notBefore = args.notBefore
    }

    /**
     * Bundle of notification metadata handed to every subtype constructor. The pid and pt may each
     * be null here, although the token-based parse refuses to build one when both are null. The
     * three Date fields are always non-null. When a value is absent, both top-level parsers
     * substitute the current time, or the current time plus one day for expiration.
     */
    data class Args(
        val pid: String?,
        val pt: String?,
        val issuedAt: Date,
        val expiration: Date,
        val notBefore: Date
    ) {
        /**
         * Rebuilds the metadata of an existing notification, so a derived copy can keep the same
         * pid, pt and timestamps as the original. Being internal, it is reachable only within the
         * same module.
         */
        internal constructor(notification: IdNotification) :
                this(
                    notification.pid,
                    notification.pt,
                    notification.issuedAt,
                    notification.expiration,
                    notification.notBefore
                )
    }

    /**
     * Subtypes of this class carry the two display flags below; the direct IdNotification subtypes
     * further down have neither. ItemAddedToInventory and RequestFailed have no companion parser,
     * so neither top-level parse ever yields them.
     */
    sealed class VisibleNotification(args: Args) : IdNotification(args) {
        /**
         * Only InviteToPlay answers true; every other visible subtype returns false.
         */
        abstract val muteable: Boolean

        /**
         * Defaults to true and is overridden to false only by FriendRequestsPending and
         * AddIngameFriends.
         */
        open val showIfWindowOpen: Boolean = true

        /**
         * Invitation from another account to play in an application. It holds the inviter's
         * identity and display data, the link to follow, the inviting IdApp, and the keys for its
         * message and button text.
         */
        class InviteToPlay(
            val inviterAccount: IdSocialAccount,
            val inviterName: String?,
            val inviterImage: ProfileImage,
            val link: String,
            val inviterApplication: IdApp,
            val messageKey: String,
            val buttonKey: String,
            args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean
                get() = true

            override fun toString(): String {
                return "InviteToPlay(account='$inviterAccount', link='$link', name=$inviterName)"
            }

            /**
             * Identity rests on inviterAccount and link only. Two invites from the same account
             * with the same link compare equal even if name, image, keys or Args metadata differ.
             * hashCode below combines the same two fields as 31 * hash(inviterAccount) +
             * hash(link) to stay consistent.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is InviteToPlay) return false

                if (inviterAccount != other.inviterAccount) return false
                if (link != other.link) return false

                return true
            }

            override fun hashCode(): Int {
                var result = inviterAccount.hashCode()
                result = 31 * result + link.hashCode()
                return result
            }

            companion object {
                /**
                 * JSON variant. It requires a parsable inviterApplication string even when the
                 * account comes from inviterAccountId, plus non-null link, messageKey and
                 * buttonKey strings. Empty strings are accepted here, unlike in the message
                 * variant below. The name and both image fields are optional.
                 */
                fun parse(data: JSONObject, args: Args): InviteToPlay? {
                    val inviterApplicationStr = data.opt("inviterApplication") as? String ?: return null
                    val inviterApplication = IdApp.parse(inviterApplicationStr) ?: return null
                    // Both account sources are read up front, and the when below gives
                    // inviterAccountId priority. For example,
                    // {"inviterAccountId":"a","inviterApplicationAccount":"b"} yields Scid("a")
                    // and ignores "b". Only "b" yields an AppAccount pairing "b" with the parsed
                    // application, and neither key present rejects the invite.
                    val inviterAccountId = data.opt("inviterAccountId") as? String
                    val inviterApplicationAccount =
                        data.opt("inviterApplicationAccount") as? String
                    val inviterAccount: IdSocialAccount = when {
                        inviterAccountId != null -> IdSocialAccount.Scid(inviterAccountId)
                        inviterApplicationAccount != null ->
                            IdSocialAccount.AppAccount(
                                IdAppAccount(
                                    inviterApplicationAccount,
                                    inviterApplication
                                )
                            )
                        else -> return null
                    }
                    // The cast gives null for a missing key or for a non-string value such as a
                    // number, and either case rejects the whole invite.
                    val link = data.opt("link") as? String ?: return null
                    val messageKey = data.opt("messageKey") as? String ?: return null
                    val buttonKey = data.opt("buttonKey") as? String ?: return null
                    val inviterName = data.opt("inviterName") as? String
                    val inviterAvatarImage = data.opt("inviterAvatarImage") as? String
                    val inviterImageURL = data.opt("inviterImageURL") as? String
                    // ProfileImage.create receives both image values, each possibly null, and
                    // decides how to combine them.
                    val inviterImage = ProfileImage.create(inviterAvatarImage, inviterImageURL)

                    return InviteToPlay(
                        inviterAccount,
                        inviterName,
                        inviterImage,
                        link,
                        inviterApplication,
                        messageKey,
                        buttonKey,
                        args
                    )
                }

                /**
                 * NotificationMessage variant. Every string field is filtered with takeIf {
                 * it.isNotEmpty() }, so an empty string is handled exactly like an absent one. An
                 * empty application, link, messageKey or buttonKey rejects the invite, while an
                 * empty name or image value just becomes null.
                 */
                fun parse(
                    message: NotificationInviteToPlayReceived,
                    args: Args
                ): InviteToPlay? {
                    // The inner return fires when the application string is null or empty. The
                    // outer one fires when IdApp.parse cannot recognize a non-empty value.
                    val inviterApplication =
                        IdApp.parse(message.inviterApplication?.takeIf { it.isNotEmpty() }
                            ?: return null) ?: return null
                    // Unlike the JSON variant, the account comes from a single structured field
                    // and IdSocialAccount.parse decides its kind. A null result rejects the
                    // invite.
                    val inviterAccount =
                        IdSocialAccount.parse(message.inviterAccount) ?: return null
                    val link = message.link?.takeIf { it.isNotEmpty() } ?: return null
                    val messageKey = message.messageKey?.takeIf { it.isNotEmpty() } ?: return null
                    val buttonKey = message.buttonKey?.takeIf { it.isNotEmpty() } ?: return null
                    val inviterName = message.inviterName?.takeIf { it.isNotEmpty() }
                    val inviterAvatarImage = message.inviterImage.avatarImage?.takeIf { it.isNotEmpty() }
                    val inviterImageUrl = message.inviterImage.imageUrl?.takeIf { it.isNotEmpty() }
                    val inviterImage = ProfileImage.create(inviterAvatarImage, inviterImageUrl)

                    return InviteToPlay(
                        inviterAccount,
                        inviterName,
                        inviterImage,
                        link,
                        inviterApplication,
                        messageKey,
                        buttonKey,
                        args
                    )
                }
            }
        }

        /**
         * Incoming friend request. acceptResult starts null and is filled only through
         * withAcceptResult, which attaches either an IdPublicProfile or an Exception to a copy of
         * this notification.
         */
        class FriendRequestCreated(
            val account: IdSocialAccount,
            val name: String?,
            val image: ProfileImage,
            args: Args,
            val acceptResult: Either<IdPublicProfile, Exception>? = null
        ) : VisibleNotification(args) {
            override val muteable: Boolean
                get() = false

            override fun toString(): String {
                return "FriendRequestCreated(account='$account', name=$name)"
            }

            /**
             * Equality checks the exact runtime class and then the account alone. A copy made by
             * withAcceptResult therefore still equals the original and shares its hashCode.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false
                return account == (other as FriendRequestCreated).account
            }

            override fun hashCode(): Int {
                return account.hashCode()
            }

            /**
             * Returns a new instance with the same account, name, image and metadata plus the
             * given result, leaving the receiver unchanged. Args is rebuilt from the inherited
             * properties, which keeps pid, pt and all three dates identical.
             */
            fun withAcceptResult(acceptResult: Either<IdPublicProfile, Exception>): FriendRequestCreated {
                return FriendRequestCreated(
                    account,
                    name,
                    image,
                    Args(pid, pt, issuedAt, expiration, notBefore),
                    acceptResult
                )
            }

            companion object {
                /**
                 * JSON variant; the requester's account is read from the payload object itself
                 * rather than from a nested key.
                 */
                fun parse(data: JSONObject, args: Args): FriendRequestCreated? {
                    val account: IdSocialAccount
                    // Any exception from IdSocialAccount.parse is caught and turned into a null
                    // notification instead of propagating. A returned account is non-null, as the
                    // declared type requires.
                    try {
                        account = IdSocialAccount.parse(data)
                    } catch (e: Exception) {
                        return null
                    }

                    // All three display values are optional; a missing or non-string name simply
                    // stays null.
                    val name = data.opt("name") as? String
                    val avatarImage = data.opt("avatarImage") as? String
                    val imageUrl = data.opt("imageURL") as? String
                    val image = ProfileImage.create(avatarImage, imageUrl)

                    return FriendRequestCreated(account, name, image, args)
                }

                /**
                 * NotificationMessage variant. The account is required and the name is null when
                 * empty. The image comes from the structured requesterImage through a separate
                 * ProfileImage.create overload.
                 */
                fun parse(
                    message: NotificationFriendRequestCreated,
                    args: Args
                ): FriendRequestCreated? {
                    val account = IdSocialAccount.parse(message.requesterAccount) ?: return null
                    val name = message.requesterName?.takeIf { it.isNotEmpty() }
                    val image = ProfileImage.create(message.requesterImage)

                    return FriendRequestCreated(account, name, image, args)
                }
            }
        }

        /**
         * Donation of a shop item together with a token string. Equality and hashCode use only
         * shopItem, so two donations of an equal item are equal regardless of token or metadata.
         */
        class DonationReceived(
            val shopItem: IdShopItem,
            val token: String,
            args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean
                get() = false

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false
                return shopItem == (other as DonationReceived).shopItem
            }

            override fun hashCode(): Int {
                return shopItem.hashCode()
            }

            companion object {
                /**
                 * JSON variant. The IdShopItem is built from the whole payload object, and any
                 * exception from that constructor rejects the notification. The token must then be
                 * present as a string, possibly empty.
                 */
                fun parse(data: JSONObject, args: Args): DonationReceived? {
                    val shopItem: IdShopItem
                    try {
                        shopItem = IdShopItem(data)
                    } catch (e: Exception) {
                        return null
                    }

                    val token = data.opt("token") as? String ?: return null
                    return DonationReceived(shopItem, token, args)
                }

                /**
                 * Message variant with the same rules, except that the item comes from
                 * message.shopItem and an empty token rejects the notification.
                 */
                fun parse(
                    message: NotificationDonationReceived,
                    args: Args
                ): DonationReceived? {
                    val shopItem: IdShopItem
                    try {
                        shopItem = IdShopItem(message.shopItem)
                    } catch (e: Exception) {
                        return null
                    }

                    val token = message.token?.takeIf { it.isNotEmpty() } ?: return null
                    return DonationReceived(shopItem, token, args)
                }
            }
        }

        /**
         * Item added to the inventory, identified by shopItem together with imageKey in both
         * equals and hashCode. It has no companion parser and can only be created through its
         * constructor.
         */
        class ItemAddedToInventory(
            val shopItem: IdShopItem,
            val imageKey: String,
            args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean
                get() = false

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ItemAddedToInventory) return false

                if (shopItem != other.shopItem) return false
                if (imageKey != other.imageKey) return false

                return true
            }

            override fun hashCode(): Int {
                var result = shopItem.hashCode()
                result = 31 * result + imageKey.hashCode()
                return result
            }
        }

        /**
         * Failure notice built from a message key and an image key, both of which take part in
         * equals and hashCode. Like ItemAddedToInventory, it has no parser and can only be created
         * through its constructor.
         */
        class RequestFailed(
            val messageKey: String,
            val imageKey: String,
            args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean
                get() = false

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is RequestFailed) return false

                if (messageKey != other.messageKey) return false
                if (imageKey != other.imageKey) return false

                return true
            }

            override fun hashCode(): Int {
                var result = messageKey.hashCode()
                result = 31 * result + imageKey.hashCode()
                return result
            }
        }

        /**
         * Purchase delivery with an optional product, a quantity, the delivered shop items and a
         * token. Only shopItems take part in equality, so two deliveries with equal item lists are
         * equal even if product, quantity or token differ.
         */
        class PurchasesReceived(
            val product: IdShopProduct?,
            val productQuantity: Int,
            val shopItems: List<IdShopItem>,
            val token: String,
            args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean
                get() = false

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false
                return shopItems == (other as PurchasesReceived).shopItems
            }

            override fun hashCode(): Int {
                return shopItems.hashCode()
            }

            /**
             * Returns a copy whose item list is replaced, keeping product, quantity, token and
             * rebuilt Args metadata. Because equality depends on shopItems alone, the copy equals
             * the original only when the new list equals the old one.
             */
            fun withShopItems(shopItems: List<IdShopItem>): PurchasesReceived {
                return PurchasesReceived(
                    product,
                    productQuantity,
                    shopItems,
                    token,
                    Args(pid, pt, issuedAt, expiration, notBefore)
                )
            }

            companion object {
                /**
                 * JSON variant with three tiers: product is optional, while items and token are
                 * mandatory.
                 */
                fun parse(data: JSONObject, args: Args): PurchasesReceived? {
                    // getJSONObject throws when the key is missing or not an object, and the
                    // IdShopProduct constructor may throw as well. Any such exception leaves
                    // product null without rejecting the notification.
                    var product: IdShopProduct?
                    try {
                        val productObject = data.getJSONObject("product")
                        product = IdShopProduct(productObject)
                    } catch (e: Exception) {
                        product = null
                    }

                    // Defaults to 1 when the key is absent or not stored as an Int. A value of 2
                    // yields 2, while 2.5, held as a Double, falls back to 1.
                    val productQuantity = data.opt("productQuantity") as? Int ?: 1
                    val shopItems: List<IdShopItem>
                    // The whole list is parsed in one call, so a missing items array or any
                    // exception from IdShopItem.parse discards the notification.
                    try {
                        shopItems = IdShopItem.parse(data.getJSONArray("items"))
                    } catch (e: Exception) {
                        return null
                    }

                    val token = data.opt("token") as? String ?: return null
                    return PurchasesReceived(product, productQuantity, shopItems, token, args)
                }

                /**
                 * Message variant. A product failure again leaves null, and the quantity is taken
                 * as-is without a default. Items are converted one by one.
                 */
                fun parse(
                    message: NotificationPurchasesReceived,
                    args: Args
                ): PurchasesReceived? {
                    val product = try {
                        IdShopProduct(message.product)
                    } catch (e: Exception) {
                        null
                    }
                    val productQuantity = message.productQuantity
                    val token = message.token?.takeIf { it.isNotEmpty() } ?: return null
                    // Each item whose constructor throws is dropped instead of rejecting the whole
                    // notification. Three items with one bad entry give a two-element list. An
                    // input where every item fails gives an empty list that is still accepted.
                    val shopItems = message.shopItemsList.mapNotNull {
                        try {
                            IdShopItem(it)
                        } catch (e: Exception) {
                            return@mapNotNull null
                        }
                    }

                    return PurchasesReceived(product, productQuantity, shopItems, token, args)
                }
            }
        }

        /**
         * Promotion built in two stages. parse fills only dataJsonUrl and token, leaving data
         * null. withData later returns a copy carrying display data read from a JSON object, and
         * until then every convenience getter below returns null.
         */
        class Promotion internal constructor(
            val dataJsonUrl: String,
            val token: String,
            args: Args,
            val data: Data? = null
        ) : VisibleNotification(args) {
            override val muteable: Boolean
                get() = false

            /**
             * Equality uses dataJsonUrl and token only, so a promotion before and after withData
             * compares equal and hashes the same.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false
                return dataJsonUrl == (other as Promotion).dataJsonUrl && this.token == other.token
            }

            override fun hashCode(): Int {
                var result = dataJsonUrl.hashCode()
                result = 31 * result + token.hashCode()
                return result
            }

            /**
             * V2 data
             */
            data class Data(
                val link: String,
                val iconUrl: String,
                val backgroundIconUrl: String?,
                val localization: Localization,
                val backgroundUrl: String?,
                val openButtonBackgroundUrl: String?,
                val dismissButtonBackgroundUrl: String?,
                val messageStyle: TextStyle?,
                val openButtonStyle: TextStyle?,
                val dismissButtonStyle: TextStyle?
            )

            /**
             * Optional text styling in which every field may be null. Colors are stored as packed
             * Int values produced by Color.parseColor.
             */
            data class TextStyle internal constructor(
                val fontUrl: String?,
                val textColor: Int?,
                val textSize: Float?,
                val lineHeight: Int?,
                val outline: OutlineStyle?,
                val shadow: ShadowStyle?
            ) {
                companion object {
                    /**
                     * textColor runs through Color.parseColor, which throws
                     * IllegalArgumentException for an unrecognized color string, and outline or
                     * shadow objects parse strictly. textSize accepts Int, Long or Double, so 14
                     * becomes 14.0f and 13.5 becomes 13.5f, while a string such as "14" yields
                     * null. lineHeight must be stored as an Int, or it becomes null.
                     */
                    fun parse(jsonObject: JSONObject): TextStyle =
                        TextStyle(
                            fontUrl = jsonObject.opt("fontUrl") as? String,
                            textColor = (jsonObject.opt("textColor") as? String)?.let {
                                Color.parseColor(
                                    it
                                )
                            },
                            textSize = when (val textSize = jsonObject.opt("textSize")) {
                                is Int -> textSize.toDouble()
                                is Long -> textSize.toDouble()
                                is Double -> textSize
                                else -> null
                            }?.toFloat(),
                            lineHeight = jsonObject.opt("lineHeight") as? Int,
                            outline = jsonObject.optJSONObject("outline")
                                ?.let { OutlineStyle.parse(it) },
                            shadow = jsonObject.optJSONObject("shadow")
                                ?.let { ShadowStyle.parse(it) },
                        )
                }
            }

            data class OutlineStyle internal constructor(
                val color: Int,
                val width: Float
            ) {
                companion object {
                    /**
                     * Both keys are required. getString and getDouble throw JSONException when a
                     * key is missing or its value cannot be converted. The exception passes out
                     * through TextStyle.parse and withData, since neither catches it.
                     */
                    fun parse(jsonObject: JSONObject): OutlineStyle =
                        OutlineStyle(
                            color = Color.parseColor(jsonObject.getString("color")),
                            width = jsonObject.getDouble("width").toFloat()
                        )
                }
            }

            data class ShadowStyle internal constructor(
                val radius: Float,
                val dx: Float,
                val dy: Float,
                val color: Int
            ) {
                companion object {
                    /**
                     * All four keys are required, with the same throwing behavior as
                     * OutlineStyle.parse. Numeric values are read as Double and narrowed to Float.
                     */
                    fun parse(jsonObject: JSONObject): ShadowStyle =
                        ShadowStyle(
                            radius = jsonObject.getDouble("radius").toFloat(),
                            dx = jsonObject.getDouble("dx").toFloat(),
                            dy = jsonObject.getDouble("dy").toFloat(),
                            color = Color.parseColor(jsonObject.getString("color")),
                        )
                }
            }

            /**
             * Texts for one language. The JSON keys messageKey, openKey and dismissKey fill
             * messageText, openButtonText and dismissButtonText respectively.
             */
            data class Localization(
                val messageText: String,
                val openButtonText: String,
                val dismissButtonText: String
            ) {
                companion object {
                    /**
                     * Maps a configured language code to the lowercase JSON keys that may hold its
                     * texts. Codes without an entry rely only on an exact key match or the English
                     * fallback.
                     */
                    private val LANGUAGE_EQUIVALENTS = mapOf(
                        "jp" to listOf("ja"),
                        "kr" to listOf("ko"),
                        "cnt" to listOf("cht", "zh-tw", "zh-hant", "zh-hk"),
                        "cn" to listOf("ch", "zh", "zh-cn", "zh-hans")
                    )

                    /**
                     * Chooses a translation object in three steps: a key listed as an equivalent
                     * of the current language, then a key equal to the lowercased language itself,
                     * then "en". For example, the language "JP" lowercases to "jp", whose
                     * equivalents are ["ja"]. A payload key "JA" lowercases to "ja" and matches,
                     * so its object is used before any "jp" or "en" key is tried.
                     */
                    fun parse(jsonObject: JSONObject): Localization? {
                        val currentLanguage = SupercellId.sharedServices.configuration.language
                            .lowercase(Locale.US)
                        val equivalentLanguages = LANGUAGE_EQUIVALENTS[currentLanguage]

                        var localization: JSONObject? = null
                        // Only the first matching key the iterator yields is used. If both "zh"
                        // and "zh-cn" are present for "cn", iteration order decides which one
                        // wins.
                        if (equivalentLanguages != null) {
                            val jsonKeys = jsonObject.keys()
                            while (jsonKeys.hasNext()) {
                                val key = jsonKeys.next()
                                // Keys are compared lowercased, so "ZH-TW" counts as "zh-tw". A
                                // matching key whose value is not an object leaves localization
                                // null and still ends the search.
                                if (key.lowercase(Locale.US) in equivalentLanguages) {
                                    localization = jsonObject.optJSONObject(key)
                                    break
                                }
                            }
                        }

                        // The direct lookup uses the lowercased language and is case-sensitive
                        // against the payload: "jp" finds a "jp" key but not a "JP" key.
                        val translations = localization
                            ?: jsonObject.optJSONObject(currentLanguage)
                            ?: jsonObject.optJSONObject("en")
                            ?: return null

                        // All three texts are required. A chosen translation object lacking any of
                        // them makes the whole result null, even when another language in the
                        // payload could have supplied them.
                        return Localization(
                            translations.opt("messageKey") as? String ?: return null,
                            translations.opt("openKey") as? String ?: return null,
                            translations.opt("dismissKey") as? String ?: return null,
                        )
                    }
                }
            }

            /**
             * This getter and the ones after it expose fields of data. Each returns null until
             * withData has produced a copy with data set.
             */
            val link: String?
                get() {
                    return data?.link
                }

            val localization: Localization?
                get() {
                    return data?.localization
                }

            val iconUrl: String?
                get() {
                    return data?.iconUrl
                }

            val backgroundIconUrl: String?
                get() {
                    return data?.backgroundIconUrl
                }

            val backgroundUrl: String?
                get() {
                    return data?.backgroundUrl
                }

            val openButtonBackgroundUrl: String?
                get() {
                    return data?.openButtonBackgroundUrl
                }

            val dismissButtonBackgroundUrl: String?
                get() {
                    return data?.dismissButtonBackgroundUrl
                }

            val messageStyle: TextStyle?
                get() {
                    return data?.messageStyle
                }

            val openButtonStyle: TextStyle?
                get() {
                    return data?.openButtonStyle
                }

            val dismissButtonStyle: TextStyle?
                get() {
                    return data?.dismissButtonStyle
                }

            /**
             * Builds the display data from the object under the "v2" key and returns a new
             * Promotion with the same URL, token and metadata. It returns null when v2, link,
             * iconUrl or a usable localization is missing. Exceptions from style parsing, such as
             * an unknown color or an incomplete outline or shadow object, propagate to the caller
             * rather than producing null.
             */
            fun withData(data: JSONObject): Promotion? {
                val v2Data = data.optJSONObject("v2") ?: return null
                val link = v2Data.opt("link") as? String ?: return null
                val iconUrl = v2Data.opt("iconUrl") as? String ?: return null
                val backgroundIconUrl = v2Data.opt("backgroundIconUrl") as? String
                // The result is null either when the localizations object is absent or when
                // Localization.parse finds no complete translation, and both cases reject the
                // data.
                val localization = (v2Data.optJSONObject("localizations")?.let { Localization.parse(it) } ?: return null)
                val backgroundUrl = v2Data.opt("backgroundUrl") as? String
                val openButtonBackgroundUrl = v2Data.opt("openButtonBackgroundUrl") as? String
                val dismissButtonBackgroundUrl = v2Data.opt("dismissButtonBackgroundUrl") as? String

                // Each style is optional: an absent object gives a null style, while a present one
                // goes through TextStyle.parse.
                val messageStyle = v2Data.optJSONObject("messageStyle")?.let { TextStyle.parse(it) }
                val openButtonStyle = v2Data.optJSONObject("openButtonStyle")?.let { TextStyle.parse(it) }
                val dismissButtonStyle = v2Data.optJSONObject("dismissButtonStyle")?.let { TextStyle.parse(it) }

                // Args is rebuilt from this instance's properties, so the copy keeps pid, pt and
                // all three dates.
                return Promotion(
                    dataJsonUrl,
                    token,
                    Args(pid, pt, issuedAt, expiration, notBefore),
                    Data(
                        link,
                        iconUrl,
                        backgroundIconUrl,
                        localization,
                        backgroundUrl,
                        openButtonBackgroundUrl,
                        dismissButtonBackgroundUrl,
                        messageStyle,
                        openButtonStyle,
                        dismissButtonStyle
                    )
                )
            }

            companion object {
                /**
                 * JSON variant used for the "PROMOTION" and "PROMOTION_V1" types. Both strings
                 * must be present, and empty values are accepted.
                 */
                fun parse(data: JSONObject, args: Args): Promotion? {
                    val token = data.opt("token") as? String ?: return null
                    val dataJsonUrl = data.opt("dataJsonUrl") as? String ?: return null
                    return Promotion(
                        dataJsonUrl,
                        token,
                        args
                    )
                }

                /**
                 * Message variant: a null or empty dataJsonUrl or token rejects the promotion. The
                 * returns sit inside the constructor arguments, so the function exits before any
                 * object is built.
                 */
                fun parse(message: NotificationPromotion, args: Args): Promotion? {
                    return Promotion(
                        dataJsonUrl = (message.dataJsonUrl ?: return null).takeIf { it.isNotEmpty() }
                            ?: return null,
                        token = (message.token ?: return null).takeIf { it.isNotEmpty() }
                            ?: return null,
                        args = args
                    )
                }
            }
        }

        /**
         * Summary of pending friend requests: a token, the listed senders, a total count and an
         * onlyNewRequests flag. It overrides showIfWindowOpen to false, and its equality compares
         * all four fields plus muteable.
         */
        class FriendRequestsPending(
            val token: String,
            val from: List<IdPendingFriend>,
            val count: Int,
            val onlyNewRequests: Boolean,
            args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean
                get() = false

            override val showIfWindowOpen: Boolean
                get() = false

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as FriendRequestsPending

                if (token != other.token) return false
                if (from != other.from) return false
                if (count != other.count) return false
                if (onlyNewRequests != other.onlyNewRequests) return false

                return muteable == other.muteable
            }

            override fun hashCode(): Int {
                var result = token.hashCode()
                result = 31 * result + from.hashCode()
                result = 31 * result + count
                result = 31 * result + onlyNewRequests.hashCode()
                result = 31 * result + muteable.hashCode()
                return result
            }

            companion object {
                /**
                 * Message variant. It rejects a null or empty token, an empty sender list, and a
                 * count smaller than the number of parsed senders. Two senders with count 5 pass,
                 * but three senders with count 2 give null.
                 */
                fun parse(message: NotificationFriendRequestsPending, args: Args): FriendRequestsPending? {
                    val token = (message.token ?: return null).takeIf { it.isNotEmpty() } ?: return null
                    val from = IdPendingFriend.parse(message.fromList)
                    if (from.isEmpty()) return null
                    val count = message.count
                    if (count < from.count()) return null
                    val onlyNewRequests = message.onlyNewRequests
                    return FriendRequestsPending(token, from, count, onlyNewRequests, args)
                }

                /**
                 * JSON variant with the same checks, but a missing or non-Int count defaults to 0.
                 * Since the sender list must hold at least one entry, the count check then rejects
                 * the payload: 0 is less than 1. A missing onlyNewRequests defaults to false.
                 */
                @Throws(JSONException::class)
                fun parse(data: JSONObject, args: Args): FriendRequestsPending? {
                    val token = data.opt("token") as? String ?: return null
                    val array = data.optJSONArray("from") ?: return null
                    val from = IdPendingFriend.parse(array)
                    if (from.isEmpty()) return null
                    val count = data.opt("count") as? Int ?: 0
                    if (count < from.count()) return null
                    val onlyNewRequests = data.opt("onlyNewRequests") as? Boolean ?: false
                    return FriendRequestsPending(token, from, count, onlyNewRequests, args)
                }
            }
        }

        /**
         * Prompt tied only to a token. It is not muteable, its showIfWindowOpen is false, and
         * equality compares the token and muteable.
         */
        class AddIngameFriends(
            val token: String,
            args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean
                get() = false

            override val showIfWindowOpen: Boolean
                get() = false

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as AddIngameFriends

                if (token != other.token) return false

                return muteable == other.muteable
            }

            override fun hashCode(): Int {
                var result = token.hashCode()
                result = 31 * result + muteable.hashCode()
                return result
            }

            companion object {
                /**
                 * The message variant rejects a null or empty token. The JSON variant below
                 * accepts any string token, including an empty one.
                 */
                fun parse(message: NotificationAddIngameFriends, args: Args): AddIngameFriends? {
                    val token = message.token?.takeIf { it.isNotEmpty() } ?: return null
                    return AddIngameFriends(token, args)
                }

                fun parse(data: JSONObject, args: Args): AddIngameFriends? {
                    val token = (data.opt("token") as? String) ?: return null
                    return AddIngameFriends(token, args)
                }
            }
        }

        /**
         * Custom notification with required messageKey, link and logoImageKey, and optional
         * buttonKey and gameIconKey. All five take part in equals and hashCode, and a null
         * optional key hashes as 0.
         */
        class Custom(
            val messageKey: String,
            val buttonKey: String?,
            val link: String,
            val logoImageKey: String,
            val gameIconKey: String?,
            args: Args
        ) : VisibleNotification(args) {
            override val muteable: Boolean
                get() = false

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Custom) return false

                if (messageKey != other.messageKey) return false
                if (buttonKey != other.buttonKey) return false
                if (link != other.link) return false
                if (logoImageKey != other.logoImageKey) return false
                if (gameIconKey != other.gameIconKey) return false

                return true
            }

            override fun hashCode(): Int {
                var result = messageKey.hashCode()
                result = 31 * result + (buttonKey?.hashCode() ?: 0)
                result = 31 * result + link.hashCode()
                result = 31 * result + logoImageKey.hashCode()
                result = 31 * result + (gameIconKey?.hashCode() ?: 0)
                return result
            }

            companion object {
                /**
                 * JSON variant. The three required strings must be present as strings, possibly
                 * empty. The two optional ones become null when absent or not strings.
                 */
                fun parse(data: JSONObject, args: Args): Custom? {
                    val messageKey = data.opt("messageKey") as? String ?: return null
                    val buttonKey = data.opt("buttonKey") as? String
                    val link = data.opt("link") as? String ?: return null
                    val logoImageKey = data.opt("logoImageKey") as? String ?: return null
                    val gameIconKey = data.opt("gameIconKey") as? String
                    return Custom(
                        messageKey,
                        buttonKey,
                        link,
                        logoImageKey,
                        gameIconKey,
                        args
                    )
                }

                /**
                 * Message variant. Empty required strings reject the notification, and empty
                 * optional ones become null, so an empty buttonKey is stored as null rather than
                 * "".
                 */
                fun parse(message: NotificationCustom, args: Args): Custom? {
                    return Custom(
                        messageKey = (message.messageKey ?: return null).takeIf { it.isNotEmpty() }
                            ?: return null,
                        buttonKey = message.buttonKey?.takeIf { it.isNotEmpty() },
                        link = (message.link ?: return null).takeIf { it.isNotEmpty() }
                            ?: return null,
                        logoImageKey = (message.logoImageKey ?: return null).takeIf { it.isNotEmpty() }
                            ?: return null,
                        gameIconKey = message.gameIconKey?.takeIf { it.isNotEmpty() },
                        args = args
                    )
                }
            }
        }
    }

    /**
     * Metadata copied from Args by the constructor at the top of the class. pid and pt stay
     * nullable because the message-based parser takes them from configuration without checking
     * them.
     */
    val pid: String?
    val pt: String?
    val issuedAt: Date
    /**
     * When the source has no value, both top-level parsers set this to one day after parsing:
     * 86400 seconds times 1000 gives 86,400,000 milliseconds added to the current time.
     */
    val expiration: Date
    val notBefore: Date

    /**
     * Notification that is not visible and holds only a token. The JSON variant accepts any string
     * token, while the message variant rejects a null or empty one.
     */
    class Ping internal constructor(
        val token: String,
        args: Args
    ) : IdNotification(args) {
        companion object {
            fun parse(data: JSONObject, args: Args): Ping? {
                val token = data.opt("token") as? String ?: return null
                return Ping(token, args)
            }

            fun parse(message: NotificationPing, args: Args): Ping? {
                return Ping(
                    token = (message.token ?: return null).takeIf { it.isNotEmpty() } ?: return null,
                    args = args
                )
            }
        }
    }

    /**
     * Accepted friend request carrying the new friend as an IdFriend. Both variants return null
     * when IdFriend.parseFriend does.
     */
    class FriendRequestAccepted internal constructor(
        val friend: IdFriend,
        args: Args
    ) : IdNotification(args) {
        companion object {
            fun parse(data: JSONObject, args: Args): FriendRequestAccepted? {
                // The whole JSON payload is handed to IdFriend.parseFriend, while the message
                // variant passes message.requestee.
                val friend = IdFriend.parseFriend(data) ?: return null
                return FriendRequestAccepted(friend, args)
            }

            fun parse(
                message: NotificationFriendRequestAccepted,
                args: Args
            ): FriendRequestAccepted? {
                return FriendRequestAccepted(
                    friend = IdFriend.parseFriend(message.requestee) ?: return null,
                    args = args
                )
            }
        }
    }

    /**
     * Rejected friend request. The JSON variant turns any exception from IdSocialAccount.parse
     * into null. The message variant returns null when the requesteeAccount field parses to null.
     */
    class FriendRequestRejected internal constructor(
        val account: IdSocialAccount,
        args: Args
    ) : IdNotification(args) {
        companion object {
            fun parse(data: JSONObject, args: Args): FriendRequestRejected? {
                val account: IdSocialAccount
                try {
                    account = IdSocialAccount.parse(data)
                } catch (e: Exception) {
                    return null
                }

                return FriendRequestRejected(account, args)
            }

            fun parse(
                message: NotificationFriendRequestRejected,
                args: Args
            ): FriendRequestRejected? {
                return FriendRequestRejected(
                    account = IdSocialAccount.parse(message.requesteeAccount) ?: return null,
                    args = args
                )
            }
        }
    }

    /**
     * Same structure as FriendRequestRejected, except that the message variant reads
     * requesterAccount instead.
     */
    class FriendRequestCancelled internal constructor(
        val account: IdSocialAccount,
        args: Args
    ) : IdNotification(args) {
        companion object {
            fun parse(data: JSONObject, args: Args): FriendRequestCancelled? {
                val account: IdSocialAccount
                try {
                    account = IdSocialAccount.parse(data)
                } catch (e: Exception) {
                    return null
                }

                return FriendRequestCancelled(account, args)
            }

            fun parse(
                message: NotificationFriendRequestCancelled,
                args: Args
            ): FriendRequestCancelled? {
                return FriendRequestCancelled(
                    account = IdSocialAccount.parse(message.requesterAccount) ?: return null,
                    args = args
                )
            }
        }
    }

    /**
     * Removed friend. The message variant reads removedAccount, and the JSON variant parses the
     * account from the payload itself, mapping any exception to null.
     */
    class FriendRemoved internal constructor(
        val account: IdSocialAccount,
        args: Args
    ) : IdNotification(args) {
        companion object {
            fun parse(data: JSONObject, args: Args): FriendRemoved? {
                val account: IdSocialAccount
                try {
                    account = IdSocialAccount.parse(data)
                } catch (e: Exception) {
                    return null
                }

                return FriendRemoved(account, args)
            }

            fun parse(
                message: NotificationFriendRemoved,
                args: Args
            ): FriendRemoved? {
                return FriendRemoved(
                    account = IdSocialAccount.parse(message.removedAccount) ?: return null,
                    args = args
                )
            }
        }
    }

    /**
     * Accepted donation identified by an id string. The JSON variant needs id as a string,
     * possibly empty. The message variant turns a null or empty id into a null result through the
     * safe-call chain.
     */
    class DonationAccepted internal constructor(
        val id: String,
        args: Args
    ) : IdNotification(args) {
        companion object {
            fun parse(data: JSONObject, args: Args): DonationAccepted? =
                (data.opt("id") as? String)?.let { DonationAccepted(it, args) }

            fun parse(
                message: NotificationDonationAccepted,
                args: Args
            ): DonationAccepted? =
                message.id?.takeIf { it.isNotEmpty() }?.let { DonationAccepted(it, args) }
        }
    }

    /**
     * Rejected donation, with the same id rules as DonationAccepted.
     */
    class DonationRejected internal constructor(
        val id: String,
        args: Args
    ) : IdNotification(args) {
        companion object {
            fun parse(data: JSONObject, args: Args): DonationRejected? =
                (data.opt("id") as? String)?.let { DonationRejected(it, args) }

            fun parse(
                message: NotificationDonationRejected,
                args: Args
            ): DonationRejected? =
                message.id?.takeIf { it.isNotEmpty() }?.let { DonationRejected(it, args) }
        }
    }

    /**
     * Rejected invite naming the invitee account.
     */
    class InviteToPlayRejected internal constructor(
        val inviteeAccount: IdSocialAccount,
        args: Args
    ) : IdNotification(args) {
        companion object {
            /**
             * JSON variant. An inviteeAccountId is enough on its own, even without a valid
             * application. Otherwise both inviteeApplicationAccount and a parsable
             * inviteeApplication are needed. For example, {"inviteeApplicationAccount":"b"} with
             * no application gives null, whereas InviteToPlay.parse always requires the
             * application.
             */
            fun parse(
                data: JSONObject,
                args: Args
            ): InviteToPlayRejected? {
                val inviteeAccountId = data.opt("inviteeAccountId") as? String
                val inviteeApplicationAccount =
                    data.opt("inviteeApplicationAccount") as? String
                val inviteeApplicationStr = data.opt("inviteeApplication") as? String
                val inviteeApplication =
                    inviteeApplicationStr?.let { IdApp.parse(it) }
                val inviteeAccount = if (inviteeAccountId != null) {
                    IdSocialAccount.Scid(inviteeAccountId)
                } else if (inviteeApplicationAccount != null && inviteeApplication != null) {
                    IdSocialAccount.AppAccount(
                        IdAppAccount(inviteeApplicationAccount, inviteeApplication)
                    )
                } else {
                    return null
                }
                return InviteToPlayRejected(inviteeAccount, args)
            }

            /**
             * Message variant: the invitee account comes from one structured field, and a null
             * result from IdSocialAccount.parse rejects it.
             */
            fun parse(
                message: NotificationInviteToPlayRejected,
                args: Args
            ): InviteToPlayRejected? {
                return InviteToPlayRejected(
                    inviteeAccount = IdSocialAccount.parse(message.inviteeAccount) ?: return null,
                    args = args
                )
            }
        }
    }

    /**
     * Entry points that pick the per-type parser. Both build one Args first and return null for
     * any type they do not list.
     */
    companion object {
        /**
         * Token path. After decoding through JwtUtil.getBody, the structure read is
         * body.payload.type, body.payload.data and body.payload.notBefore, with pid, pt, iat and
         * exp taken from the body itself. Any step that finds a missing or mistyped value returns
         * null.
         */
        @Throws(JSONException::class)
        fun parse(notificationToken: String): IdNotification? {
            // A null body ends parsing at once with null.
            val body = JwtUtil.getBody(notificationToken) ?: return null
            val data = body.optJSONObject("payload") ?: return null
            // Uppercasing makes the match below case-insensitive: "ping" and "Ping" both select
            // Ping.parse.
            val type = (data.opt("type") as? String)?.uppercase(Locale.US) ?: return null
            val payload = data.optJSONObject("data") ?: return null

            val pid = body.opt("pid") as? String
            val pt = body.opt("pt") as? String

            // A token must carry at least one of pid or pt; either one alone is enough.
            if (pid == null && pt == null) {
                return null
            }

            // iat is read as seconds and multiplied by 1000 for Date's millisecond constructor, so
            // iat = 60 gives Date(60000). A missing value, or one stored as another type such as a
            // Double or String, falls back to the current time.
            val issuedAt = when (val iat = body.opt("iat")) {
                is Int -> Date(iat * 1000L)
                is Long -> Date(iat * 1000L)
                else -> Date()
            }

            // Same conversion for exp; when it is absent or mistyped, expiration is the current
            // time plus one day.
            val expiration = when (val exp = body.opt("exp")) {
                is Int -> Date(exp * 1000L)
                is Long -> Date(exp * 1000L)
                else -> Date().apply { time += 86400 * 1000L }
            }

            // notBefore is read from the payload object, not the body. An absent or non-integer
            // value means the current time.
            val notBefore = when (val nbf = data.opt("notBefore")) {
                is Int -> Date(nbf * 1000L)
                is Long -> Date(nbf * 1000L)
                else -> Date()
            }
            // One Args instance is passed to whichever subtype is built, so the metadata above
            // applies identically across all types.
            val args = Args(pid, pt, issuedAt, expiration, notBefore)

            // Unknown type strings give null. "PROMOTION" and "PROMOTION_V1" share one parser, and
            // "ITEMS_ADDED_V1" is routed to PurchasesReceived, not ItemAddedToInventory.
            return when (type) {
                "INVITE_TO_PLAY" -> VisibleNotification.InviteToPlay.parse(payload, args)
                "PROMOTION", "PROMOTION_V1" -> VisibleNotification.Promotion.parse(payload, args)
                "FRIEND_REQUEST_CREATED" -> VisibleNotification.FriendRequestCreated.parse(payload, args)
                "FRIEND_REQUEST_ACCEPTED" -> FriendRequestAccepted.parse(payload, args)
                "DONATION_ACCEPTED" -> DonationAccepted.parse(payload, args)
                "DONATION_REJECTED" -> DonationRejected.parse(payload, args)
                "FRIEND_REQUEST_REJECTED" -> FriendRequestRejected.parse(payload, args)
                "FRIEND_REQUEST_CANCELLED" -> FriendRequestCancelled.parse(payload, args)
                "ITEMS_ADDED_V1" -> VisibleNotification.PurchasesReceived.parse(payload, args)
                "FRIEND_REMOVED" -> FriendRemoved.parse(payload, args)
                "DONATION_RECEIVED_V1" -> VisibleNotification.DonationReceived.parse(payload, args)
                "CUSTOM" -> VisibleNotification.Custom.parse(payload, args)
                "ADD_IN_GAME_FRIENDS" -> VisibleNotification.AddIngameFriends.parse(payload, args)
                "FRIEND_REQUESTS_PENDING" -> VisibleNotification.FriendRequestsPending.parse(payload, args)
                "INVITE_TO_PLAY_REJECTED" -> InviteToPlayRejected.parse(payload, args)
                "PING" -> Ping.parse(payload, args)
                else -> null
            }
        }

        /**
         * Message path. pid and pt come from the gameAccountPid and gameAccountPt configuration
         * values, not from the message, and are not checked for null here.
         */
        fun parse(message: NotificationMessage): IdNotification? {
            val pid = SupercellId.sharedServices.configuration.gameAccountPid
            val pt = SupercellId.sharedServices.configuration.gameAccountPt
            // Each time field is used only when the message reports it as set, and it is converted
            // with date(). Otherwise issuedAt and notBefore default to now and expiration to now
            // plus one day, matching the token path.
            val issuedAt = if (message.hasIssuedAt()) message.issuedAt.date() else Date()
            val expiration = if (message.hasExpiration()) message.expiration.date() else Date().apply {
                time += 86400 * 1000L
            }
            val notBefore = if (message.hasNotBefore()) message.notBefore.date() else Date()
            val args = Args(pid, pt, issuedAt, expiration, notBefore)
            // kindCase selects the populated member, and each listed case forwards that member to
            // the message overload of the matching subtype. Any other case returns null.
            return when (message.kindCase) {
                NotificationMessage.KindCase.INVITE_TO_PLAY_RECEIVED ->
                    VisibleNotification.InviteToPlay.parse(message.inviteToPlayReceived, args)
                NotificationMessage.KindCase.FRIEND_REQUEST_CREATED ->
                    VisibleNotification.FriendRequestCreated.parse(message.friendRequestCreated, args)
                NotificationMessage.KindCase.FRIEND_REQUEST_ACCEPTED ->
                    FriendRequestAccepted.parse(message.friendRequestAccepted, args)
                NotificationMessage.KindCase.FRIEND_REQUEST_REJECTED ->
                    FriendRequestRejected.parse(message.friendRequestRejected, args)
                NotificationMessage.KindCase.FRIEND_REQUEST_CANCELLED ->
                    FriendRequestCancelled.parse(message.friendRequestCancelled, args)
                NotificationMessage.KindCase.FRIEND_REMOVED ->
                    FriendRemoved.parse(message.friendRemoved, args)
                NotificationMessage.KindCase.FRIEND_REQUESTS_PENDING ->
                    VisibleNotification.FriendRequestsPending.parse(message.friendRequestsPending, args)
                NotificationMessage.KindCase.ADD_INGAME_FRIENDS ->
                    VisibleNotification.AddIngameFriends.parse(message.addIngameFriends, args)
                NotificationMessage.KindCase.PROMOTION ->
                    VisibleNotification.Promotion.parse(message.promotion, args)
                NotificationMessage.KindCase.DONATION_ACCEPTED ->
                    DonationAccepted.parse(message.donationAccepted, args)
                NotificationMessage.KindCase.DONATION_REJECTED ->
                    DonationRejected.parse(message.donationRejected, args)
                NotificationMessage.KindCase.DONATION_RECEIVED ->
                    VisibleNotification.DonationReceived.parse(message.donationReceived, args)
                NotificationMessage.KindCase.PURCHASES_RECEIVED ->
                    VisibleNotification.PurchasesReceived.parse(message.purchasesReceived, args)
                NotificationMessage.KindCase.CUSTOM ->
                    VisibleNotification.Custom.parse(message.custom, args)
                NotificationMessage.KindCase.INVITE_TO_PLAY_REJECTED ->
                    InviteToPlayRejected.parse(message.inviteToPlayRejected, args)
                NotificationMessage.KindCase.PING ->
                    Ping.parse(message.ping, args)
                else -> null
            }
        }
    }
}
