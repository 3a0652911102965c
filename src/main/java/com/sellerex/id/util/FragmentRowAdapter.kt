/*
 * Keeps a row adapter's data in step with new row lists by computing a DiffUtil diff inside a task
 * handed to a SwitchMapper, then applying it on success. update snapshots the current rows, and
 * updateData discards any result whose snapshot no longer matches the data.
 */
package com.sellerex.id.util

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.ui.mainActivity

internal open class FragmentRowAdapter<F: Fragment>(val fragment: F, rows: List<Row>): RowAdapter(rows) {
    private val rowsUpdater: SwitchMapper<RowDiffUtilResult> = SwitchMapper(
        onSuccess = ::updateData,
        onFail = {
            fragment.mainActivity?.showErrorMessagePopup(it)
        }
    )

    private fun updateData(result: RowDiffUtilResult) {
        // Only apply the diff if it was calculated against the current rows
        if (data == result.oldRows) {
            data = result.newRows ?: emptyList()
            result.result.dispatchUpdatesTo(this)
        }
    }

    fun update(rows: List<Row>) {
        val oldRows = data
        rowsUpdater.next(task {
            val result = DiffUtil.calculateDiff(RowDiffUtilCallback.create(oldRows, rows))
            RowDiffUtilResult(oldRows, rows, result)
        })
    }
}
