/*
 * Represents a shop item built either from a websocket protocol message or from JSON, with its
 * current state held in an IdShopItemStatus. The donation and claim properties are worked out on
 * each access by checking which status subclass is held. The companion parse turns a JSON array
 * into items and drops entries that fail to parse, so one bad entry does not fail the whole list.
 */
package com.sellerex.id.model

import android.util.Log
import com.sellerex.websocket.proxy.protocol.notifications.store.ShopItemType
import java.text.ParseException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdShopItem(
    val id: String,
    val productId: String,
    val type: Type,
    val applications: List<String>,
    val status: IdShopItemStatus
) {

    /**
     * True only when status equals IdShopItemStatus.Available, and false for every other status.
     */
    val canDonate: Boolean
        get() = status == IdShopItemStatus.Available

    val claimToken: String?
        get() {
            return when(status) {
                is IdShopItemStatus.ClaimInProgress -> status.claimToken
                else -> null
            }
        }

    val donatedTo: String?
        get() {
            return when(status) {
                is IdShopItemStatus.DonationSent -> status.toScid
                else -> null
            }
        }

    val receivedDonationId: ReceivedDonationId
        get() {
            // Always returns a ReceivedDonationId that carries the item id; the timestamp part is
            // set only for DonationReceived and is null otherwise.
            return ReceivedDonationId(id, when(status){
                is IdShopItemStatus.DonationReceived -> status.timestamp
                else -> null
            })
        }

    enum class Type(val value: String){
        SEASON_PASS("SEASON_PASS"),
        UNKNOWN("");
        companion object {
            fun parse(value: String): Type {
                // The input is uppercased first, so "season_pass" maps to SEASON_PASS, and any
                // other text maps to UNKNOWN.
                return when(value.uppercase(Locale.ENGLISH)){
                    SEASON_PASS.value -> SEASON_PASS
                    else -> UNKNOWN
                }
            }
            fun parse(value: ShopItemType): Type {
                return when(value) {
                    ShopItemType.SEASON_PASS -> SEASON_PASS
                    else -> UNKNOWN
                }
            }
        }
    }

    constructor(message: com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItem): this(
        id = message.id.takeIf { it.isNotEmpty() }!!,
        productId = message.productId.takeIf { it.isNotEmpty() }!!,
        type = Type.parse(message.type),
        applications = message.applicationsList.toList(),
        status = IdShopItemStatus.parse(message.status)
    )

    constructor(jsonObject: JSONObject): this(
        id = jsonObject.getString("id"),
        productId = jsonObject.getString("productId"),
        type = Type.parse(jsonObject.getString("type")),
        applications = jsonObject.getJSONArray("applications").let {
            (0 until it.length()).mapNotNull { i ->
                it.getString(i)
            }
        },
        status = IdShopItemStatus.parseJson(
            jsonObject.getJSONObject("status")
        )
    )

    companion object {
        fun parse(data: JSONArray): List<IdShopItem> {
            val nicknameHistory = mutableListOf<IdShopItem>()
            for (i in 0 until data.length()) {
                try {
                    // optJSONObject returns null for entries that are not objects, so those
                    // entries are skipped silently, with no log line.
                    data.optJSONObject(i)?.let {
                        nicknameHistory += IdShopItem(it)
                    }
                } catch (e: JSONException) {
                    // An error while building one entry is logged and only that entry is dropped,
                    // and the loop goes on with the next one; the final catch of Exception also
                    // catches any other kind of failure.
                    Log.w("IdShopItem", "JSON Parse error " + e.localizedMessage)
                } catch (e: ParseException) {
                    Log.w("IdShopItem", "JSON Parse error " + e.localizedMessage)
                } catch (e: Exception) {
                    Log.w("IdShopItem", "JSON Parse error " + e.localizedMessage)
                }
            }
            return nicknameHistory
        }
    }
}
