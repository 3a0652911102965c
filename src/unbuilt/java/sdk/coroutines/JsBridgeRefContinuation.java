package sdk.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumable frame for JsBridgeRef.invoke: ownerRef is the fixed receiver re-entered on resume,
 * while owner is a reference saved across a suspension along with the step and resumed value.
 */
public final class JsBridgeRefContinuation extends ContinuationImpl {
    public final JsBridgeRef ownerRef;
    public JsBridgeRef owner;
    public Object value;
    public int state;

    public JsBridgeRefContinuation(JsBridgeRef ownerRef, Continuation completion) {
        super(completion);
        this.ownerRef = ownerRef;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // marks this call as a resume
        this.state |= Integer.MIN_VALUE;
        return this.ownerRef.invoke(null, this);
    }
}
