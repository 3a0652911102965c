/*
 * Wraps a remote IBinder as the client side of the Play services broker interface, turning
 * getService into one synchronous Binder transaction. The binder of the caller's callbacks is sent
 * with the request, so the remote side receives a handle to them.
 */
package client.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;

public final class GmsServiceBrokerProxy implements IInterface {

    public final IBinder remote;

    public GmsServiceBrokerProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    public final void getService(IGmsCallbacks serviceCallbacks, GetServiceRequest getServiceRequest) {
        try {
            Parcel obtain = Parcel.obtain();
            Parcel obtain2 = Parcel.obtain();
            try {
                obtain.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
                obtain.writeStrongBinder(serviceCallbacks.asBinder());
                // The 1 written before the request is the usual AIDL marker that a non-null
                // Parcelable follows.
                obtain.writeInt(1);
                getServiceRequest.writeToParcel(obtain, 0);
                // Transaction code 46 with flags 0 makes the call blocking. readException rethrows
                // any exception the remote side wrote into the reply.
                this.remote.transact(46, obtain, obtain2, 0);
                obtain2.readException();
            } finally {
                // Both parcels are recycled even when transact or readException throws.
                obtain2.recycle();
                obtain.recycle();
            }
        } catch (RemoteException e) {
            // The RemoteException is rethrown unchanged but unchecked, so getService needs no
            // throws clause.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
