package sdk.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumable frame for SuspendCalls.forward, saving the flow, collector, delegate and whether the
 * parent job was active across its suspensions.
 */
public final class ForwardContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public x8.g_2 flow;
    public x8.b_2 collector;
    public SuspendFunction delegate;
    public boolean parentJobActive;

    public ForwardContinuation(Continuation completion) {
        // The coroutine context comes from completion through the superclass constructor.
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // marks this call as a resume
        this.state |= Integer.MIN_VALUE;
        return SuspendCalls.forward(null, null, false, this);
    }
}
