package com.dm.sdk.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hand-written Binder client. The descriptor string and transaction codes must match the remote
 * service exactly, or calls fail or read the wrong data.
 */
public interface OpenDeviceIdentifierService extends IInterface {

    String getOaid() throws RemoteException;

    boolean isOaidTrackLimited() throws RemoteException;

    abstract class Stub extends Binder implements OpenDeviceIdentifierService {
        public static OpenDeviceIdentifierService asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;

            // Non-null only when the service lives in this process; its calls then go direct with
            // no parcels.
            IInterface iInterface = iBinder
                    .queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            if (iInterface != null && iInterface instanceof OpenDeviceIdentifierService) {
                return (OpenDeviceIdentifierService) iInterface;
            }
            // Remote case: each call becomes a transaction and may throw RemoteException.
            return new Proxy2(iBinder);
        }

        private static class Proxy2 implements OpenDeviceIdentifierService {
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public boolean isOaidTrackLimited() throws RemoteException {
                boolean z = true;
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Code 2 is isOaidTrackLimited and code 1 is getOaid. Flag 0 makes the call
                    // wait for the reply.
                    remote.transact(2, parcel1, parcel2, 0);
                    // Rethrows an exception the service wrote; it must be read before the result.
                    parcel2.readException();
                    // Any nonzero int reads as true.
                    if (0 == parcel2.readInt()) {
                        z = false;
                    }
                    return z;
                } finally {
                    // Recycled in finally, so the pooled parcels are returned even when transact
                    // throws.
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(1, parcel1, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }
        }
    }
}
