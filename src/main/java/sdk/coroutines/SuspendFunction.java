/*
 * Suspend-style call taking a value and its Continuation and returning an untyped result.
 */
package sdk.coroutines;

import kotlin.coroutines.Continuation;

public interface SuspendFunction {
    Object invoke(Object value, Continuation continuation);
}
