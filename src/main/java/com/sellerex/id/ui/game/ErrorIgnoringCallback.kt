/*
 * Exception callback that does nothing, so any reported error is dropped.
 */
package com.sellerex.id.ui.game

private val ERROR_IGNORING_CALLBACK: (Exception) -> Unit = { _ ->
}
