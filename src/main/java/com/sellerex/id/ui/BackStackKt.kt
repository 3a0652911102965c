/*
 * Helpers for navigation between fragments: they pick the enter or exit animation by fragment
 * type, read a class's static sharedElements set through reflection, and save and restore back
 * stack entries in a Bundle under the "backstack" key. Further helpers look up the latest head or
 * body fragment and the entry a fragment was given. Restoring catches any failure and returns
 * null.
 */
@file:JvmName("BackStackKt")

package com.sellerex.id.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import kotlinx.coroutines.Deferred

internal fun Fragment.animateIn(enterTransition: BaseFragment.EnterTransition, animate: Boolean, transitionCoordinator: BaseFragment.TransitionCoordinator, sharedElements: Set<Int> = setOf()): Deferred<Boolean>? {
    val fragment = this
    // Only navigation fragments give a Deferred; BaseFragment and other fragments give null, so
    // the caller has nothing to await.
    return when (fragment) {
        is NavigationBaseFragment -> fragment.animateInNavigation(enterTransition, animate, sharedElements, transitionCoordinator)
        is BaseFragment -> {
            fragment.animateIn(enterTransition, animate, transitionCoordinator)
            null
        }
        else -> null
    }
}

internal fun Fragment.animateOut(exitTransition: BaseFragment.ExitTransition, animate: Boolean, transitionCoordinator: BaseFragment.TransitionCoordinator, sharedElements: Set<Int> = setOf()): Deferred<Boolean>? {
    val fragment = this
    return when (fragment) {
        is NavigationBaseFragment -> fragment.animateOutNavigation(exitTransition, animate, sharedElements, transitionCoordinator)
        is BaseFragment -> fragment.animateOut(exitTransition, animate, transitionCoordinator)
        else -> null
    }
}

/** Reads the static sharedElements field of the fragment class, if it declares one */

@Suppress("UNCHECKED_CAST")
val Class<out BaseFragment>.sharedElements: Set<Int> get() {
    return try {
        val field = getDeclaredField("sharedElements")
        // field.get(null) reads a static field; a value that is not a Set gives an empty set.
        field.get(null) as? Set<Int> ?: emptySet()
    } catch (e: NoSuchFieldException) {
        emptySet()
    }
}

fun Bundle.getBackStack(mainActivity: MainActivity, supportFragmentManager: FragmentManager, animateChangeCallback: () -> Unit): BackStack? {
    return try {
        // A missing key gives null; otherwise the entries are passed as varargs to a new
        // BackStack.
        getParcelableArrayList<BackStack.Entry>("backstack")?.let {
            BackStack(mainActivity, supportFragmentManager, animateChangeCallback, *it.toTypedArray())
        }
    }
    catch (e: Exception) {
        null
    }
}

/**
 * Writes the entries under the same key that getBackStack reads.
 */
fun Bundle.putBackStack(backStack: BackStack) = putParcelableArrayList("backstack", backStack.entries)

/** Fragment */

inline fun <reified T: BaseFragment>BaseFragment.headFragment(): T? {
    // Picks the last fragment of type T in the head container; null when there is no manager or no
    // match.
    return fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<T>()?.lastOrNull()
}

inline fun <reified T: BaseFragment>BaseFragment.bodyFragment(): T? {
    return fragmentManager?.fragments?.filter { it.id == R.id.body }?.filterIsInstance<T>()?.lastOrNull()
}

inline fun <reified T: BackStack.Entry>BaseFragment.backStackEntry(): T? {
    return arguments?.getParcelable("backStackEntry")
}
