/*
 * A list row that shows one message, identified by its message key.
 */
package com.sellerex.id.util

import com.sellerex.id.R

data class MessageRow(val messageKey: String) : Row {

    override val layoutResId = R.layout.list_item_message

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is MessageRow) return false
        return messageKey == other.messageKey
    }

    override fun isTheSame(other: Row): Boolean {
        // Any two message rows count as one item, so a changed key shows up as changed content.
        return other is MessageRow
    }
}
