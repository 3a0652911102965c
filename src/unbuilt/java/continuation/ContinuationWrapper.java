/*
 * Continuation that records the resumed value in result, flags resultState's sign bit as resumed,
 * then re-invokes function with itself so function can read that state.
 */
package continuation;

public final class ContinuationWrapper extends h8.c_2 {
    public RequestAction caller;
    public final RequestAction function;
    public Object result;
    public int resultState;

    public ContinuationWrapper(RequestAction function, h8.c_2 completion) {
        super(completion);
        this.function = function;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // Sign bit marks the continuation as resumed
        this.resultState |= Integer.MIN_VALUE;
        return function.invoke(null, this);
    }
}
