/*
 * Wraps one chat message and its sender as a display row, exposing the fields a layout binds plus
 * two comparisons: identity by message ID, and equality of the shown fields.
 */
package com.sellerex.id.ui.ingamechat

import com.sellerex.id.R
import com.sellerex.id.model.IdChatMember
import com.sellerex.id.model.IdChatMessage
import com.sellerex.id.util.Row

data class ChatMessageRow(
    val chatMessage: IdChatMessage,
    val chatSender: IdChatMember
) : Row {
    override val layoutResId: Int = R.layout.fragment_chat_messages_chat_message
    val sender get() = chatSender.name
    val message get() = chatMessage.message
    val avatarImage get() = chatSender.avatarImage
    val imageURL get() = chatSender.imageURL
    val messageId get() = chatMessage.messageId
    val tag get() = chatMessage.messageId

    override fun isTheSame(other: Row): Boolean {
        // The type check comes first, so an EmbeddedChatMessageRow with the same ID never counts
        // as the same item.
        return other is ChatMessageRow && other.messageId == messageId
    }

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is ChatMessageRow)
            return false
        // The ID is left out, so a sender renaming changes the contents while the identity stays
        // equal.
        return other.sender == sender &&
               other.avatarImage == avatarImage &&
               other.imageURL == imageURL &&
               other.message == message
    }
}
