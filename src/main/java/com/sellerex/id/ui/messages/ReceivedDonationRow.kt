/*
 * Wraps a shop item as a list row whose display values come only from a DonationReceived status,
 * and for any other status they fall back to null or the current time. Row identity is the item
 * id, while content equality compares only the status, so a status change redraws the row in
 * place.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.R
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row
import java.util.Date

data class ReceivedDonationRow(val shopItem: IdShopItem) : Row {
    override fun isTheSame(other: Row): Boolean {
        return other is ReceivedDonationRow && other.shopItem.id == this.shopItem.id
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return other is ReceivedDonationRow && other.shopItem.status == this.shopItem.status
    }

    override val layoutResId: Int = R.layout.fragment_messages_list_item_friend_request
    /**
     * A missing timestamp, or any other status, yields a new Date() on each read, so two reads can
     * differ.
     */
    val timestamp: Date
        get() {
            shopItem.status.let {
                return when (it) {
                    is IdShopItemStatus.DonationReceived -> it.timestamp ?: Date()
                    else -> Date()
                }
            }
        }
    val name: String?
        get() {
            shopItem.status.let {
                return when (it) {
                    is IdShopItemStatus.DonationReceived -> it.name
                    else -> null
                }
            }
        }
    /**
     * Derived from scid, so it is null whenever scid is null.
     */
    val tag: String?
        get() = scid?.let { HashTagCodeGenerator.toCode(it) }
    val scid: String?
        get() {
            shopItem.status.let {
                return when (it) {
                    is IdShopItemStatus.DonationReceived -> it.fromScid
                    else -> null
                }
            }
        }
    val image: ProfileImage?
        get() {
            shopItem.status.let {
                return when (it) {
                    is IdShopItemStatus.DonationReceived -> it.image
                    else -> null
                }
            }
        }
}
