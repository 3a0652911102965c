/*
 * Supplies Parcelable helpers: a zero describeContents default, creator factories that wrap a
 * construction lambda, and Parcel extensions for typed lists and nullable string pairs.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable

interface KParcelable: Parcelable {
	override fun describeContents(): Int = 0
}

internal inline fun <reified T: Any> parcelableClassLoaderCreator(crossinline create: (Parcel, ClassLoader) -> T): Parcelable.ClassLoaderCreator<T? > =
	object : Parcelable.ClassLoaderCreator<T? > {
		override fun createFromParcel(parcel: Parcel, loader: ClassLoader): T = create(parcel, loader)
		override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
		// Without a loader, T's own class loader is used, and the !! throws if it is null.
		override fun createFromParcel(parcel: Parcel): T = createFromParcel(parcel, T::class.java.classLoader!!)
	}

internal inline fun <reified T: Any> parcelableCreator(crossinline create: (Parcel) -> T): Parcelable.Creator<T? > =
	object : Parcelable.Creator<T? > {
		override fun createFromParcel(parcel: Parcel): T = create(parcel)
		override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
	}

/**
 * Elements are loaded with T's class loader.
 */
internal inline fun <reified T: Parcelable> Parcel.readList(): List<T> {
	val items = mutableListOf<T>()
	readList(items, T::class.java.classLoader)
	return items
}

internal fun Parcel.readPair(): Pair<String, String>? {
	val first = readString()
	val second = readString()
	// writePair writes two strings even for a null pair, so a null pair reads back as null.
	return if (first == null || second == null) null else Pair(first, second)
}

internal fun Parcel.writePair(pair: Pair<String, String>?) {
	writeString(pair?.first)
	writeString(pair?.second)
}
