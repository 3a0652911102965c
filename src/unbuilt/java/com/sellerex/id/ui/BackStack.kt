package com.sellerex.id.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import kotlinx.coroutines.Job

inline fun <reified T: BackStack.Entry> BaseFragment.backStackEntry(): T? {
    // Null when there are no arguments or no entry under "backStackEntry".
    return arguments?.getParcelable("backStackEntry")
}

inline fun <reified T: BaseFragment>BaseFragment.headFragment(): T? {
    // Null when the fragment is not attached; otherwise the first head fragment of type T.
    return fragmentManager?.fragments
        ?.filter { it.id == R.id.head }
        ?.filterIsInstance<T>()
        ?.firstOrNull()
}

inline fun <reified T: BaseFragment>BaseFragment.bodyFragment(): T? {
    return fragmentManager?.fragments
        ?.filter { it.id == R.id.body }
        ?.filterIsInstance<T>()
        ?.firstOrNull()
}

fun Bundle.getBackStack(mainActivity: MainActivity, supportFragmentManager: FragmentManager, animateChangeCallback: () -> Unit): BackStack? {
    // Any failure while unparceling gives null instead of a crash.
    try {
        return this.getParcelableArrayList<BackStack.Entry>("backstack")?.let { entries ->
            BackStack(mainActivity, supportFragmentManager, animateChangeCallback, *entries.toTypedArray())
        }
    } catch (ex: Exception) {
        return null
    }
}
fun Bundle.putBackStack(backStack: BackStack) {
    // Same "backstack" key that getBackStack reads.
    this.putParcelableArrayList("backstack", backStack.entries)
}

fun Class<out BaseFragment>.getSharedElements(): Set<Int> {
    try {
        val fields = getDeclaredField("sharedElements")
        // A static field is read with a null receiver; a value that is not a Set gives an empty
        // set.
        return (fields.get(null) as? Set<Int>) ?: setOf()
    } catch (ex: NoSuchFieldException) {
        return setOf()
    }
}
fun animateIn(fragment: Fragment, transition: BaseFragment.EnterTransition, animated: Boolean, coordinator: BaseFragment.TransitionCoordinator, transitioningViews: Set<Int> = emptySet()): Job? {
    // Only NavigationBaseFragment uses transitioningViews and can return a Job; other fragments
    // are not animated.
    return when (fragment) {
        is NavigationBaseFragment -> fragment.animateInNavigation(transition, animated, transitioningViews, coordinator)
        is BaseFragment -> { fragment.animateIn(transition, animated, coordinator); null }
        else -> null
    }
}
fun animateOut(fragment: Fragment, transition: BaseFragment.ExitTransition, animated: Boolean, coordinator: BaseFragment.TransitionCoordinator, transitioningViews: Set<Int> = emptySet()): Job? {
    return when (fragment) {
        is NavigationBaseFragment -> fragment.animateOutNavigation(transition, animated,transitioningViews, coordinator)
        is BaseFragment -> fragment.animateOut(transition, animated, coordinator)
        else -> null
    }
}
