/*
 * Wraps one untyped AtomicReference, starting at null, for atomic reads and writes.
 */
package sdk.coroutines;

import java.util.concurrent.atomic.AtomicReference;

public final class PendingRef {
    public final AtomicReference ref = new AtomicReference(null);
}
