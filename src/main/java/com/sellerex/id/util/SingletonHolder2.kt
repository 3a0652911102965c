/*
 * Works like SingletonHolder with a two-argument creator: the first getInstance call builds the
 * instance from both arguments under the lock, and later calls return it while ignoring theirs.
 * The creator is released after it runs.
 */
package com.sellerex.id.util

open class SingletonHolder2<out T: Any, in A, in B>(creator: (A, B) -> T) {
    private var creator: ((A, B) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A, arg2: B): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                // creator is only cleared after instance is set, so it is still present whenever
                // instance is null.
                val created = creator!!(arg, arg2)
                instance = created
                creator = null
                created
            }
        }
    }
}
