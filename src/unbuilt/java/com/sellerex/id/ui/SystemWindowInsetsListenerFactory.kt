package com.sellerex.id.ui

private class SystemWindowInsetsListenerFactory(val mainActivity: MainActivity) :
    () -> SystemWindowInsetsChangedListener {
    /**
     * Every call returns a new listener bound to this factory.
     */
    override fun invoke() = SystemWindowInsetsChangedListener(this)
}
