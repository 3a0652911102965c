/*
 * Keeps one writeData call's resume state: each resume records the result, sets the sign bit of
 * `label` and calls store.writeData again with null data, false and itself.
 */
package app.datastore

import coroutines.ContinuationBase
import kotlin.jvm.internal.Ref

class UpdateDataContinuation(@JvmField val store: DataStoreCore, completion: ContinuationBase?) : ContinuationBase(completion) {

    @JvmField
    var version: Ref.IntRef? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return store.writeData(null, false, this)
    }
}
