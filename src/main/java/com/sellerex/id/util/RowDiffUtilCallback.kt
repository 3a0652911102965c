/*
 * A DiffUtil callback that compares two Row lists. Item identity is delegated to Row.isTheSame.
 * Content counts as equal only when the rows also report equal contents and both positions get the
 * same top and bottom corner rounding, so a row whose rounding changes is rebound even if its own
 * data is unchanged.
 */
package com.sellerex.id.util

import androidx.recyclerview.widget.DiffUtil

open class RowDiffUtilCallback(val oldRows: List<Row>, val newRows: List<Row>): DiffUtil.Callback() {
    companion object {
        /**
         * Null lists are treated as empty, so diffing from or to nothing gives pure inserts or
         * removals.
         */
        fun create(oldRows: List<Row>?, newRows: List<Row>?): RowDiffUtilCallback {
            return RowDiffUtilCallback(oldRows ?: emptyList(), newRows ?: emptyList())
        }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
        = oldRows[oldItemPosition].isTheSame(newRows[newItemPosition])

    /**
     * Open so subclasses can change which background differences force a rebind.
     */
    protected open fun isBackgroundTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldRows.roundTopCorners(oldItemPosition) == newRows.roundTopCorners(newItemPosition)
                && oldRows.roundBottomCorners(oldItemPosition) == newRows.roundBottomCorners(newItemPosition)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldRows[oldItemPosition].areContentsTheSame(newRows[newItemPosition])
            && isBackgroundTheSame(oldItemPosition, newItemPosition)

    override fun getOldListSize() = oldRows.size

    override fun getNewListSize() = newRows.size
}
