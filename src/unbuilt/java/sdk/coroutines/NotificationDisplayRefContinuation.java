package sdk.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumable frame for NotificationDisplayRef.invoke, keeping the step counter, the resumed result
 * and the saved owner and first value between suspensions.
 */
public final class NotificationDisplayRefContinuation extends ContinuationImpl {
    public final NotificationDisplayRef ownerRef;
    public Object result;
    public NotificationDisplayRef owner;
    public Object first;
    public int state;

    public NotificationDisplayRefContinuation(NotificationDisplayRef ownerRef, Continuation completion) {
        super(completion);
        this.ownerRef = ownerRef;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // With state 1, the OR below yields -2147483647, a negative value that still carries step
        // 1.
        this.result = result;
        // marks this call as a resume
        this.state |= Integer.MIN_VALUE;
        return this.ownerRef.invoke(null, this);
    }
}
