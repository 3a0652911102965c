/*
 * Creates one instance lazily from the argument of the first getInstance call, with a volatile
 * read before locking and a second check inside the lock. Later calls return that instance and
 * ignore their argument. The creator is released after use.
 */
package com.sellerex.id.util

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                // creator is only cleared after instance is set, so on this branch it is still
                // present.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
