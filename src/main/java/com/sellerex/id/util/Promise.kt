/*
 * Names kotlinx.coroutines Deferred as Promise, a result that arrives later.
 */
package com.sellerex.id.util

import kotlinx.coroutines.Deferred

typealias Promise<T> = Deferred<T>
