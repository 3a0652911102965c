/*
 * Computes a value lazily, at most once on success, using a volatile field and a lock with a check
 * before and after locking. If the initializer throws an Exception, the error is logged and the
 * getter returns null cast to T. Nothing is stored in that case, so the next read runs the
 * initializer again. The getValue operator allows use with `by`, and safeLazy is a shorthand
 * constructor.
 */
package com.sellerex.id.util

import android.util.Log

import java.io.Serializable

import kotlin.reflect.KProperty

/**
 * A sentinel distinct from null, so an initializer that returns null still counts as initialized.
 */
private object Uninitialized

class SafeLazy<out T>(initializer: () -> T, lock: Any? = null) : Serializable
{
    @Volatile private var _value: Any? = Uninitialized
    private var initializer: (() -> T)? = initializer
    // With no lock given, the instance itself is the monitor.
    private val lock = lock ?: this

    val value: T get() {
        val _v1 = _value
        if (_v1 !== Uninitialized) {
            @Suppress("UNCHECKED_CAST")
            return _v1 as T
        }

        return synchronized(lock) {
            val _v2 = _value
            if (_v2 !== Uninitialized) {
                @Suppress("UNCHECKED_CAST") (_v2 as T)
            } else {
                try {
                    initializer!!().also {
                        _value = it
                        // The initializer is dropped after success, releasing what it captured; it
                        // can't run again because _value is set first.
                        initializer = null
                    }
                } catch (e: Exception) {
                    Log.w("SafeLazy", "Failed to initialize", e)
                    @Suppress("UNCHECKED_CAST") (null as T)
                }
            }
        }
    }

    fun isInitialized(): Boolean = _value !== Uninitialized

    // Reading value here only happens once initialized, so toString never triggers initialization.
    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}

operator fun <T : Any> SafeLazy<T>.getValue(thisRef: Any?, property: KProperty<*>): T = value

fun <T> safeLazy(initializer: () -> T) = SafeLazy(initializer)
