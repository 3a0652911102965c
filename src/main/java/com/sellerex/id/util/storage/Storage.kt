/*
 * action applies an Actionable to the current state and then runs the onStateChanged hook. It then
 * pushes the new state to plain listeners under a lock, and to UI listeners through
 * runInMainThread. onNext and onNextUi deliver the current state at once and then register the
 * listener, replacing any earlier registration of the same lambda. unsubscribeOnNext removes a
 * listener from both maps. Callers must keep their own strong reference, or a listener can vanish
 * silently.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.util.runInMainThread
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds a state that is changed through actions and notifies
 * weakly referenced listeners, on the calling thread or on the main thread.
 */
abstract class Storage<T>() {
    protected open fun onStateChanged(oldState: T?, newState: T?) { }

    private var _state: T? = null
    /**
     * The Int values go unused, so the map acts as a concurrent set. WeakReference keys compare by
     * identity, so lookups go through removeListener, which compares referents.
     */
    private val _listeners: ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int> = ConcurrentHashMap()
    private val _uiListeners: ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int> = ConcurrentHashMap()
    private val _myname = this.toString()

    private fun removeListener(
        listeners: ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>,
        listener: (T?) -> Unit
    ) {
        val it = listeners.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            if (entry.key.get() == listener) {
                it.remove()
                break
            }
        }
    }

    fun action(actionObject: Actionable<T?>) {
        synchronized(_listeners) {
            val oldState = _state
            _state = actionObject(_state)
            val newState = _state
            onStateChanged(oldState, newState)
            val it = _listeners.entries.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                val ref = entry.key.get()
                // Cleared references are pruned lazily here, during notification.
                if (ref != null) ref.invoke(_state) else it.remove()
            }
        }
        // The posted block reads _state when it executes, not the value set above, so it delivers
        // whatever state is current at that moment.
        runInMainThread {
            synchronized(_uiListeners) {
                val it = _uiListeners.entries.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    val ref = entry.key.get()
                    if (ref != null) ref.invoke(_state) else it.remove()
                }
            }
        }
    }

    val state: T? get() = _state

    fun onNext(listener: (T?) -> Unit) {
        listener.invoke(_state)
        synchronized(_listeners) {
            removeListener(_listeners, listener)
            _listeners[WeakReference(listener)] = 0
        }
    }

    fun onNextUi(listener: (T?) -> Unit) {
        runInMainThread {
            listener.invoke(_state)
        }
        synchronized(_uiListeners) {
            removeListener(_uiListeners, listener)
            _uiListeners[WeakReference(listener)] = 0
        }
    }

    fun unsubscribeOnNext(listener: (T?) -> Unit) {
        synchronized(_listeners) {
            removeListener(_listeners, listener)
        }
        synchronized(_uiListeners) {
            removeListener(_uiListeners, listener)
        }
    }
}
