/*
 * Resumable frame for a BrandingSettings invoke call that saves a delegate and a source between
 * steps.
 */
package sdk.coroutines;

import branding.BrandingSettings;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BrandingForwardContinuation extends ContinuationImpl {
    public final BrandingSettings owner;
    public Object result;
    public SuspendFunction delegate;
    public int state;
    public BrandingSettings source;

    public BrandingForwardContinuation(BrandingSettings owner, ContinuationImpl completion) {
        // super(completion) takes the coroutine context from the caller's continuation, which
        // later receives the final result.
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // marks this call as a resume
        this.state |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
