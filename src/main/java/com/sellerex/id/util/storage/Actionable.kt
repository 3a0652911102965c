package com.sellerex.id.util.storage

/**
 * A storage action: takes the current state and gives the next one.
 */
typealias Actionable<T> = (T?) -> T?
