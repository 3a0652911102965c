/*
 * Keeps a ValueSource invoke call resumable, storing its step, the value it resumes with and a
 * saved flow, and re-entering owner.invoke on each resume.
 */
package sdk.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import sources.ValueSource;

public final class ValueSourceContinuation extends ContinuationImpl {
    public final ValueSource owner;
    public int state;
    public Object value;
    public z8.f_2 flow;

    public ValueSourceContinuation(ValueSource owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // marks this call as a resume
        this.state |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
