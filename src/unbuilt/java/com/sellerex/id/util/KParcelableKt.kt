/*
 * Wraps a lambda in a Parcelable creator and adds Parcel helpers for a typed list and a nullable
 * string pair. writePair always writes exactly two strings, and readPair reads exactly two, so
 * each must match the other's position in the stream.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable

inline fun <reified T : Any> parcelableCreator(crossinline create: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {

        override fun createFromParcel(source: Parcel): T = create(source)

        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }

inline fun <reified T : Any> parcelableClassLoaderCreator(crossinline create: (Parcel, ClassLoader) -> T): Parcelable.ClassLoaderCreator<T> =
    object : Parcelable.ClassLoaderCreator<T> {

        override fun createFromParcel(source: Parcel, loader: ClassLoader): T = create(source, loader)

        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)

        override fun createFromParcel(source: Parcel): T {
            // Falls back to the class loader of T; the !! throws when that class has no loader.
            return createFromParcel(source, T::class.java.classLoader!!)
        }
    }

inline fun <reified T: Parcelable> Parcel.readList() : List<T> {
    val list = arrayListOf<T>()
    this.readList(list, T::class.java.classLoader)
    return list
}

fun Parcel.readPair() : Pair<String, String>? {
    val first = this.readString()
    val second = this.readString()
    // A null pair is written as two null strings, so it reads back as null.
    return if (first != null && second != null) {
        Pair(first, second)
    } else {
        null
    }
}

fun Parcel.writePair(pair: Pair<String,String>?) {
    this.writeString(pair?.first)
    this.writeString(pair?.second)
}
