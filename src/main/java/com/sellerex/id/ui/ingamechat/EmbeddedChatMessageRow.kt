/*
 * Mirrors ChatMessageRow as a separate type, so the two kinds of row never match as the same item
 * or as equal contents, even when they wrap the same message and sender.
 */
package com.sellerex.id.ui.ingamechat

import com.sellerex.id.R
import com.sellerex.id.model.IdChatMember
import com.sellerex.id.model.IdChatMessage
import com.sellerex.id.util.Row

data class EmbeddedChatMessageRow(
    val chatMessage: IdChatMessage,
    val chatSender: IdChatMember
) : Row {
    /**
     * Uses the same layout as ChatMessageRow, so only the type tells the two apart.
     */
    override val layoutResId: Int = R.layout.fragment_chat_messages_chat_message
    val sender get() = chatSender.name
    val message get() = chatMessage.message
    val avatarImage get() = chatSender.avatarImage
    val imageURL get() = chatSender.imageURL
    val messageId get() = chatMessage.messageId
    val tag get() = chatMessage.messageId

    override fun isTheSame(other: Row): Boolean {
        return other is EmbeddedChatMessageRow && other.messageId == messageId
    }

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is EmbeddedChatMessageRow)
            return false
        // Only the four shown fields are compared, so two rows with equal text and sender but
        // different message IDs still have equal contents.
        return other.sender == sender &&
               other.avatarImage == avatarImage &&
               other.imageURL == imageURL &&
               other.message == message
    }
}
