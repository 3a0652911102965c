/*
 * Single-method callback through which a service binding outcome arrives as a ConnectionResult.
 */
package client.internal;

import com.google.android.gms.common.ConnectionResult;

public interface ServiceBindingCallback {
    void onReportServiceBinding(ConnectionResult connectionResult);
}
