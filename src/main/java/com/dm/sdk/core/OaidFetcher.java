/*
 * Reads the device's OAID through a bound service: bindService asks the provider package for its
 * identifier service, and once the system connects, the connection reads the id through the binder
 * interface, stores it in oaid and unbinds. The id arrives later, on the connection callback, so
 * oaid is null until then and stays null if the bind fails, the provider is absent or the read
 * throws.
 */
package com.dm.sdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dm.sdk.identifier.OpenDeviceIdentifierService;
import com.dm.sdk.util.Logger;

/**
 * Reads the device's OAID from its provider service, when the device has one.
 */
public class OaidFetcher {
    public static final String ACTION = "com.uodis.opendevice.OPENIDS_SERVICE";
    public static final String PROVIDER_PACKAGE = "com.huawei.hwid";

    public final Context context;
    public String oaid;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                OpenDeviceIdentifierService identifierService = OpenDeviceIdentifierService.Stub.asInterface(service);
                if (identifierService != null) {
                    oaid = identifierService.getOaid();
                }
            } catch (Exception e) {
                Logger.log("SDK read oaid failed", e);
            } finally {
                // Unbinding in finally releases the service after a single read, whether the read
                // worked or threw.
                context.unbindService(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public OaidFetcher(Context context) {
        this.context = context;
    }

    /**
     * Where no provider exists the bind fails, quietly: the id stays null.
     */
    public void bindService() {
        Intent intent = new Intent(ACTION);
        intent.setPackage(PROVIDER_PACKAGE);
        try {
            // bindService returns false when no service answers the intent; any thrown error lands
            // in the catch instead.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                Logger.log("SDK oaid provider not found");
            }
        } catch (Exception e) {
            Logger.log("SDK bind oaid provider failed", e);
        }
    }
}
