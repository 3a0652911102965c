package client.internal;

import binder.BaseStub;

/**
 * Abstract stub base for IAccountAccessor implementations; adds no methods of its own.
 */
public abstract class AccountAccessorBase extends BaseStub implements IAccountAccessor {
    public static final int DEFAULT_FLAGS;

    // Assigned in a static block so reads are not inlined and trigger class initialization.
    static {
        DEFAULT_FLAGS = 0;
    }

    protected AccountAccessorBase() {
        super(null);
    }
}
