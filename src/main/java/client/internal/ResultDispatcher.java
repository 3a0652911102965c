/*
 * Abstract base that holds one result to deliver to a BaseGmsClient: a status code, an extras
 * bundle and the client. Subclasses decide readiness and how a ConnectionResult is handled.
 */
package client.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

public abstract class ResultDispatcher {
    public abstract void handleResult(ConnectionResult connectionResult);

    public abstract boolean isReady();

    public final int statusCode;

    public final Bundle extras;

    public final BaseGmsClient owner;

    public final BaseGmsClient client;

    public boolean finished = false;
    public Boolean active = true;

    public ResultDispatcher(BaseGmsClient softKeyboardObserver, int i, Bundle bundle) {
        this.owner = softKeyboardObserver;
        // owner and client are always the same reference.
        this.client = softKeyboardObserver;
        this.statusCode = i;
        this.extras = bundle;
    }
}
