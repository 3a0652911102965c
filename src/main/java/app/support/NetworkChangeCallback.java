/*
 * Refreshes the SDK's network type whenever connectivity changes: a network gained, lost or with
 * changed capabilities all trigger the same ElmerenSdk.updateNetworkType call, whichever network
 * is involved.
 */
package app.support;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.elmeren.sdk.android.ElmerenSdk;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public final void onAvailable(Network network) {
        ElmerenSdk.updateNetworkType();
    }

    @Override
    public final void onLost(Network network) {
        ElmerenSdk.updateNetworkType();
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        ElmerenSdk.updateNetworkType();
    }
}
