/*
 * Routes a service binding outcome back to its SoftKeyboardObserver. On success it requests the
 * remote service with a null first argument and the client's service id. On failure it forwards
 * the ConnectionResult to the observer's connection listener, and does nothing if no listener is
 * set.
 */
package client.internal;

import com.google.android.gms.common.ConnectionResult;

public final class ServiceBindingHandler implements ServiceBindingCallback {

    public final SoftKeyboardObserver client;

    public ServiceBindingHandler(SoftKeyboardObserver softKeyboardObserver) {
        this.client = softKeyboardObserver;
    }

    @Override // client.internal.ServiceBindingCallback
    public final void onReportServiceBinding(ConnectionResult connectionResult) {
        if (connectionResult.isSuccess()) {
            SoftKeyboardObserver softKeyboardObserver = this.client;
            softKeyboardObserver.getRemoteService(null, softKeyboardObserver.getClientServiceId());
        } else {
            SettingSetter settingSetter = this.client.connectionListener;
            if (settingSetter != null) {
                settingSetter.onConnectionFailed(connectionResult);
            }
        }
    }
}
