/*
 * Runs as a resumable state machine with two modes chosen by `kind`. Mode 0 reads the stored data
 * and its version into the caller's refs. Mode 1 reads the current state, runs a transform in a
 * given context and writes back any changed result. `label` records where to continue after a
 * suspension, and `spilled` keeps the value needed at that point. invoke() makes a fresh copy
 * bound to the given completion and starts it at label 0.
 */
package app.datastore

import coroutines.SuspendBlock
import errors.Failures
import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import resume.Resumable
import results.ResultUtil
import suspension.SuspendState
import tasks.ContextRunner
import transform.TransformStep

@Suppress("UNCHECKED_CAST")
class UpdateDataAction : SuspendBlock, Function1<Resumable, Any?> {
    /**
     * Mode 0: 1 awaits readData, 2 awaits the version, 3 awaits the corruption write-back. Mode 1:
     * 1 awaits readState, 2 awaits the transform, 3 awaits the write.
     */
    @JvmField
    var label = 0

    /**
     * Holds the ref, version ref or state across a suspension so the resumed call can pick it up.
     */
    @JvmField
    var spilled: Any? = null

    @JvmField
    val kind: Int

    @JvmField
    val holder: Any?

    @JvmField
    val store: DataStoreCore

    @JvmField
    val payload: Serializable

    /**
     * Mode 1: `holder` is the coroutine context and `payload` is the transform.
     */
    constructor(store: DataStoreCore, context: CoroutineContext, function: Function2<*, *, *>, completion: Resumable?) : super(1, completion) {
        this.kind = 1
        this.store = store
        this.holder = context
        this.payload = function as SuspendBlock
    }

    /**
     * Mode 0: `holder` receives the data and `payload` receives the version.
     */
    constructor(ref: Ref.ObjectRef<Any?>, store: DataStoreCore, version: Ref.IntRef, completion: Resumable?) : super(1, completion) {
        this.kind = 0
        this.holder = ref
        this.store = store
        this.payload = version
    }

    override fun invoke(completion: Resumable): Any? {
        when (kind) {
            0 -> {
                val ref = holder as Ref.ObjectRef<Any?>
                val version = payload as Ref.IntRef
                return UpdateDataAction(ref, store, version, completion).invokeSuspend(Unit)
            }
            else -> {
                val context = holder as CoroutineContext
                val transform = payload as SuspendBlock
                return UpdateDataAction(store, context, transform as Function2<*, *, *>, completion).invokeSuspend(Unit)
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                // Reads the stored data and its version; on corruption the current value is written back.
                var version = payload as Ref.IntRef
                val ref = holder as Ref.ObjectRef<Any?>
                val suspended = SuspendState.COROUTINE_SUSPENDED
                val label = this.label
                val store = store
                var outcome = result
                // Label 3 means the corruption write-back finished; its result is the new version
                // number.
                if (label == 3) {
                    version = spilled as Ref.IntRef
                    ResultUtil.throwOnFailure(outcome)
                } else {
                    if (label == 0) {
                        ResultUtil.throwOnFailure(outcome)
                    } else if (label != 1 && label != 2) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // throwOnFailure inside this try rethrows a failure delivered on resume, so a
                    // DataCorruptedException reported asynchronously also reaches the catch.
                    try {
                        val versionTarget: Ref.IntRef
                        if (label == 2) {
                            versionTarget = spilled as Ref.IntRef
                            ResultUtil.throwOnFailure(outcome)
                        } else {
                            val refTarget: Ref.ObjectRef<Any?>
                            if (label == 1) {
                                refTarget = spilled as Ref.ObjectRef<Any?>
                                ResultUtil.throwOnFailure(outcome)
                            } else {
                                // The ref is saved before suspending because resuming at label 1
                                // reads it back from `spilled`.
                                spilled = ref
                                this.label = 1
                                outcome = store.readData(this)
                                if (outcome === suspended) {
                                    return suspended
                                }
                                refTarget = ref
                            }
                            refTarget.element = outcome
                            val counter = store.versionCounter()
                            spilled = version
                            this.label = 2
                            outcome = counter.currentVersion(this)
                            if (outcome === suspended) {
                                return suspended
                            }
                            versionTarget = version
                        }
                        versionTarget.element = (outcome as Number).toInt()
                        return Unit
                    } catch (e: DataCorruptedException) {
                        val current = ref.element
                        spilled = version
                        this.label = 3
                        outcome = store.writeData(current, true, this)
                        if (outcome === suspended) {
                            return suspended
                        }
                    }
                }
                version.element = (outcome as Number).toInt()
                return Unit
            }
            else -> {
                // Applies the transform to the current data and writes the result if it changed.
                val suspended = SuspendState.COROUTINE_SUSPENDED
                val label = this.label
                val store = store
                var outcome = result
                val state: DataState
                if (label == 2) {
                    state = spilled as DataState
                    ResultUtil.throwOnFailure(outcome)
                } else {
                    if (label == 3) {
                        // The write finished; the value saved before it is the result.
                        val written = spilled
                        ResultUtil.throwOnFailure(outcome)
                        return written
                    }
                    if (label == 1) {
                        ResultUtil.throwOnFailure(outcome)
                    } else if (label == 0) {
                        ResultUtil.throwOnFailure(outcome)
                        this.label = 1
                        // Readiness is taken from readState with `true`; its result must be a
                        // DataState.
                        outcome = DataStoreCore.readState(store, true, this)
                        if (outcome === suspended) {
                            return suspended
                        }
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    state = outcome as DataState
                    val context = holder as CoroutineContext
                    val step = TransformStep(payload as Function2<*, *, *>, state, null)
                    spilled = state
                    this.label = 2
                    outcome = ContextRunner.runIn(context, step, this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                val current = state.value
                // valueHash was taken when the state was made, with null hashing to 0. Example: a
                // value that hashed to 17 but now hashes to 42 was changed in place, so the call
                // fails.
                if ((current?.hashCode() ?: 0) == state.valueHash) {
                    // The write only happens when the transform's result differs by equals. An
                    // equal result is returned without touching storage.
                    if (state.value != outcome) {
                        spilled = outcome
                        this.label = 3
                        if (store.writeData(outcome, true, this) === suspended) {
                            return suspended
                        }
                    }
                    return outcome
                }
                Failures.illegalState("Data in DataStore was mutated but DataStore is only compatible with Immutable types.")
                return null
            }
        }
    }
}
