/*
 * Resumable frame for SuspendOwner.invoke that saves a delegate, context, holder and other values
 * across suspensions, yet reports every resume as still suspended.
 */
package sdk.coroutines;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import v8.q0;

public final class SuspendOwnerContinuation extends ContinuationImpl {
    public final SuspendOwner ownerRef;
    public Object first;
    public SuspendOwner owner;
    public SuspendFunction delegate;
    public q0 context;
    public Object result;
    public PendingRef holder;
    public int state;

    public SuspendOwnerContinuation(SuspendOwner ownerRef, ContinuationImpl completion) {
        super(completion);
        this.ownerRef = ownerRef;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // marks this call as a resume
        this.state |= Integer.MIN_VALUE;
        // The return value is dropped and COROUTINE_SUSPENDED is returned, so the coroutine
        // library does not resume the caller's continuation from this path even if invoke
        // finished.
        this.ownerRef.invoke(null, this);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
