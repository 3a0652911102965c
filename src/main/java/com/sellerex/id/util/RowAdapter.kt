/*
 * A RecyclerView adapter for a list of Row values. Each row's layout resource id doubles as its
 * view type, so onCreateViewHolder inflates that layout directly. The final two-argument
 * onBindViewHolder fills the built-in row kinds through RowViewHolder.bind and then calls the open
 * three-argument overload for subclass binding. If that overload sets the holder's onUpdate, the
 * holder is registered with a shared Observable, and notifyObservers() then calls onUpdate.
 * Holders are removed from the Observable on rebind and on recycle, so only holders that are
 * currently bound and have a callback receive updates.
 */
package com.sellerex.id.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.R
import com.sellerex.id.drawable.OuterShadow
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.util.Observable
import java.util.Observer

open class RowAdapter(var data: List<Row> = emptyList()): RecyclerView.Adapter<RowAdapter.RowViewHolder>() {

    class RowViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView), Observer {
        var item: Row? = null
            private set

        var onUpdate: ((Observable?, Any?) -> Unit)? = null

        /**
         * Stores the row and fills only divider, error, message and section header layouts; for
         * any other row kind the view is left for the three-argument onBindViewHolder to fill.
         */
        fun bind(item: Row) {
            this.item = item

            if (item is DividerRow) {
                containerView.findViewById<View>(R.id.listDivider).addDropShadow(shape = OuterShadow.Shape.MIDDLE)
            } else if (item is ErrorRow) {
                containerView.findViewById<TextView>(R.id.errorTitleTextView).setTextKey(item.error.titleKey)
                containerView.findViewById<TextView>(R.id.errorTextTextView).setTextKey(item.error.textKey, mapOfNotNull(item.error.textReplacement))
                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setTextKey("account_friend_api_error_server_btn_retry")
            } else if (item is MessageRow) {
                containerView.findViewById<TextView>(R.id.message_text).setTextKey(item.messageKey)
            } else if (item is SectionHeaderRow) {
                containerView.findViewById<TextView>(R.id.title).setTextKey(item.titleKey)
            }
        }

        override fun update(observable: Observable, o: Any?) {
            onUpdate?.invoke(observable, o)
        }
    }

    /**
     * The layout id returned here comes back as viewType in onCreateViewHolder, where it is
     * inflated, so rows that share a layout share a view pool.
     */
    override fun getItemViewType(position: Int) = data[position].layoutResId

    // Marks itself changed before notifying, so every call reaches the bound holders
    private val rowsChanged = object : Observable() {
        override fun notifyObservers() {
            setChanged()
            super.notifyObservers()
        }
    }

    fun notifyObservers() {
        rowsChanged.notifyObservers()
    }

    override fun getItemCount() = data.size

    /**
     * Subclass hook, called after bind; assign holder.onUpdate here to have the holder registered
     * for notifyObservers().
     */
    open fun onBindViewHolder(holder: RowViewHolder, position: Int, item: Row) {}

    /**
     * Final so recycling always removes the holder's callback and its registration, and a recycled
     * view never reacts to notifications.
     */
    final override fun onViewRecycled(holder: RowViewHolder) {
        holder.onUpdate = null
        rowsChanged.deleteObserver(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowViewHolder(LayoutInflater
            .from(parent.context)
            .inflate(viewType, parent, false))

    final override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val item = data[position]
        // The callback and registration from the holder's previous position are cleared first;
        // removing a holder that isn't registered does nothing.
        holder.onUpdate = null
        rowsChanged.deleteObserver(holder)
        holder.bind(item)
        onBindViewHolder(holder, position, item)
        // Registration depends on the subclass hook having set a callback, so holders without one
        // never get notifications.
        if (holder.onUpdate != null) {
            rowsChanged.addObserver(holder)
        }
    }
}
