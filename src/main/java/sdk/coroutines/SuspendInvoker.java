/*
 * Invokes a given SuspendFunction with the supplied ContinuationImpl and returns its outcome.
 */
package sdk.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public interface SuspendInvoker {
    Object invoke(SuspendFunction suspendFunction, ContinuationImpl continuation);
}
