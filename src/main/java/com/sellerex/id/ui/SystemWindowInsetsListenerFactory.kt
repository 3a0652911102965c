/*
 * Each call builds a new insets listener bound to this factory.
 */
package com.sellerex.id.ui

internal class SystemWindowInsetsListenerFactory(val mainActivity: MainActivity) :
    () -> SystemWindowInsetsListener {
    override fun invoke() = SystemWindowInsetsListener(this)
}
