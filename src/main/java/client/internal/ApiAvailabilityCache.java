/*
 * Caches Google Play services availability results, keyed by the client's minimum APK version, so
 * that repeated checks can skip calling GoogleApiAvailabilityLight. resolveAvailability first
 * looks up the key under the SparseIntArray's own lock. On a miss it reuses success from a higher
 * cached version if one exists, and otherwise queries the availability object. Whichever result it
 * gets is then stored.
 */
package client.internal;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

public final class ApiAvailabilityCache {
    public final GoogleApiAvailabilityLight availability;

    public final SparseIntArray availabilityCache = new SparseIntArray();

    public ApiAvailabilityCache(GoogleApiAvailabilityLight googleApiAvailabilityLight) {
        Preconditions.checkNotNull(googleApiAvailabilityLight);
        this.availability = googleApiAvailabilityLight;
    }

    /**
     * Returns 0 at once for clients that do not require Play services. Example: with {200→0}
     * cached, a request for version 100 misses the lookup and finds key 200 scored 0. It then
     * stores and returns 0 without a query.
     */
    public final int resolveAvailability(Context context, Api.Client client) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(client);
        if (client.requiresGooglePlayServices()) {
            int minApkVersion = client.getMinApkVersion();
            SparseIntArray sparseIntArray = this.availabilityCache;
            int i;
            synchronized (sparseIntArray) {
                // -1 marks a missing key. The lookup and the fill below take the lock separately,
                // so two threads can both miss and both compute, and the later put wins.
                i = sparseIntArray.get(minApkVersion, -1);
            }
            if (i != -1) {
                return i;
            }
            SparseIntArray sparseIntArray2 = this.availabilityCache;
            synchronized (sparseIntArray2) {
                int i2 = -1;
                int i3 = 0;
                while (true) {
                    if (i3 >= sparseIntArray2.size()) {
                        break;
                    }
                    int keyAt = sparseIntArray2.keyAt(i3);
                    // A newer required version that is already available implies this one is too.
                    if (keyAt > minApkVersion && sparseIntArray2.get(keyAt) == 0) {
                        i2 = 0;
                        break;
                    }
                    i3++;
                }
                if (i2 == -1) {
                    i2 = this.availability.isGooglePlayServicesAvailable(context, minApkVersion);
                }
                sparseIntArray2.put(minApkVersion, i2);
                return i2;
            }
        }
        return 0;
    }
}
