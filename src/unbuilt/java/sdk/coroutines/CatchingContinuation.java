/*
 * Resumable frame for SuspendCalls.invokeCatching, which has no owner object, so the error,
 * resumed value and step all live here.
 */
package sdk.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CatchingContinuation extends ContinuationImpl {

    public Throwable error;
    public Object value;
    public int state;

    public CatchingContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // marks this call as a resume
        this.state |= Integer.MIN_VALUE;
        // Re-enters invokeCatching with only this continuation besides the null arguments.
        return SuspendCalls.invokeCatching(null, null, null, this);
    }
}
