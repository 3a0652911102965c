/*
 * Binder proxy for the account accessor interface, passing the binder and descriptor straight to
 * BinderProxy.
 */
package client.internal;

import android.os.IBinder;

import binder.BinderProxy;

public final class AccountAccessorProxy extends BinderProxy implements AccountAccessorInterface {
    public AccountAccessorProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
