package sdk.coroutines;

import kotlin.coroutines.Continuation;

public final class ThrowingFunction implements SuspendFunction {
    public final Throwable throwable;

    public ThrowingFunction(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public final Object invoke(Object value, Continuation continuation) {
        throw sneakyThrow(this.throwable);
    }

    // Rethrows the stored throwable as is, even when it is a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
