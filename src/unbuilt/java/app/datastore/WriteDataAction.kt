/*
 * Writes one value through a DataWriter as a resumable state machine. It first takes a new version
 * from the store's counter into `cell`, then hands the data to the writer. When `notify` is set,
 * it finally merges a DataState into the in-memory cache.
 */
package app.datastore

import coroutines.SuspendBlock
import errors.Failures
import kotlin.jvm.internal.Ref
import resume.Resumable
import results.ResultUtil
import suspension.SuspendState

class WriteDataAction(
    @JvmField val cell: Ref.IntRef,
    @JvmField val store: DataStoreCore,
    @JvmField val newData: Any?,
    @JvmField val notify: Boolean,
    completion: Resumable?
) : SuspendBlock(2, completion), Function2<DataWriter, Resumable, Any?> {

    @JvmField
    var savedVersion: Ref.IntRef? = null

    /**
     * 0 starts the call, 1 awaits incrementVersion, and 2 awaits writeValue.
     */
    @JvmField
    var label = 0

    @JvmField
    var writer: Any? = null

    /**
     * Each run gets a fresh copy bound to its completion, with the DataWriter stored in `writer`.
     */
    override fun create(completion: Resumable, value: Any?): Resumable {
        val writeDataAction = WriteDataAction(cell, store, newData, notify, completion)
        writeDataAction.writer = value
        return writeDataAction
    }

    override fun invoke(dataWriter: DataWriter, completion: Resumable): Any? {
        return (create(completion, dataWriter) as WriteDataAction).invokeSuspend(Unit)
    }

    // Takes the next version, writes the data and, if requested, publishes it to the cache.
    override fun invokeSuspend(result: Any?): Any? {
        var outcome = result
        val suspended = SuspendState.COROUTINE_SUSPENDED
        val label = this.label
        val data = newData
        val store = store
        val cell = cell
        if (label == 2) {
            ResultUtil.throwOnFailure(outcome)
        } else {
            val target: Ref.IntRef
            val dataWriter: DataWriter
            if (label != 0) {
                if (label != 1) {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                target = savedVersion!!
                dataWriter = writer as DataWriter
                ResultUtil.throwOnFailure(outcome)
            } else {
                ResultUtil.throwOnFailure(outcome)
                dataWriter = writer as DataWriter
                val counter = store.versionCounter()
                writer = dataWriter
                // The writer and version ref are saved because a resume at label 1 reads them
                // back.
                savedVersion = cell
                this.label = 1
                val next = counter.incrementVersion(this)
                if (next === suspended) {
                    return suspended
                }
                outcome = next
                target = cell
            }
            target.element = (outcome as Number).toInt()
            // Both are cleared before the last suspension; resuming at label 2 needs only fields
            // set at construction.
            writer = null
            savedVersion = null
            this.label = 2
            if (dataWriter.writeValue(data, this) === suspended) {
                return suspended
            }
        }
        if (notify) {
            // Example: data "a", whose hash is 97, written at version 5 becomes DataState(97, 5,
            // "a"). The cache's mergeValue decides whether it replaces the cached state.
            store.inMemoryCache.mergeValue(DataState(data?.hashCode() ?: 0, cell.element, data))
        }
        return Unit
    }
}
