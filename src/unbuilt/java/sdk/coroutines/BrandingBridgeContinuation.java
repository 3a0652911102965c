/*
 * Holds the suspended state of a BrandingSettings invoke call: the step counter, the value it
 * resumes with and a saved JsBridgeRef, and re-enters owner.invoke with itself on each resume.
 */
package sdk.coroutines;

import branding.BrandingSettings;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BrandingBridgeContinuation extends ContinuationImpl {
    public final BrandingSettings owner;
    public Object result;
    public int state;
    public JsBridgeRef source;

    public BrandingBridgeContinuation(BrandingSettings owner, ContinuationImpl completion) {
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
