/*
 * Defines a Binder interface with two remote calls: one returns a string, the other a boolean
 * flag. Stub.asInterface returns the local object when the binder lives in this process, and
 * otherwise wraps the binder in Proxy. For each call, Proxy writes the interface token, sends a
 * fixed transaction code, rethrows any remote exception, then reads the result. Both parcels are
 * recycled on every path.
 */
package com.dm.sdk.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenDeviceIdentifierService extends IInterface {

    String getOaid() throws RemoteException;

    boolean isOaidTrackLimited() throws RemoteException;

    abstract class Stub extends Binder implements OpenDeviceIdentifierService {
        /**
         * Returns null for a null binder. A same-process object registered under the descriptor is
         * used directly, so its calls skip parceling.
         */
        public static OpenDeviceIdentifierService asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;

            IInterface iInterface = iBinder
                    .queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            if (iInterface instanceof OpenDeviceIdentifierService) {
                return (OpenDeviceIdentifierService) iInterface;
            }
            return new Proxy(iBinder);
        }

        private static class Proxy implements OpenDeviceIdentifierService {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public boolean isOaidTrackLimited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The remote side checks this token against its own descriptor before acting
                    // on the request.
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Flags 0 makes this a blocking call that waits for the reply. The remote side
                    // must map code 2 to this method.
                    remote.transact(2, data, reply, 0);
                    // The reply starts with an exception header, so this must come before the
                    // result is read. It rethrows any error the remote side reported.
                    reply.readException();
                    // The flag arrives as an int: 0 reads as false, and any other value, such as
                    // 1, reads as true.
                    return reply.readInt() != 0;
                } finally {
                    // Running this in finally returns both parcels to the pool even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Code 1 selects the string call. The order of the token, header and result
                    // matches the boolean call above.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
