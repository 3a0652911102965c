package sdk.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps a ChainedInvoker's invoke call resumable, saving its step, resumed value, a delegate and
 * one extra value.
 */
public final class ChainedInvokerContinuation extends ContinuationImpl {
    public Object result;
    public final ChainedInvoker owner;
    public Object extra;
    public int state;
    public SuspendFunction delegate;

    public ChainedInvokerContinuation(ChainedInvoker owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // marks this call as a resume
        this.state |= Integer.MIN_VALUE;
        // Whatever owner.invoke returns goes straight back to the caller.
        return this.owner.invoke(null, this);
    }
}
