/*
 * Wraps a Context to read the host app's label, version name and package name, and to report
 * whether an active network is connected. Each getter caches a non-empty result in its public
 * field and returns "" rather than null when the lookup fails or yields nothing.
 */
package com.dm.sdk.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class AppInfo {
    public Context context;
    public String appName;
    public String versionName;
    public String packageName;

    public AppInfo(Context context) {
        this.context = context;
    }

    // get app name
    public String getAppName() {
        // The cache test is emptiness of the field itself, so an empty lookup is repeated on every
        // call, and a value assigned directly to the public field is returned as it stands.
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return TextUtils.isEmpty(appName) ? "" : appName;
    }

    // get version
    public String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        try {
            // Failures such as a missing package are swallowed, which leaves versionName unchanged
            // so the method returns "".
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(versionName) ? "" : versionName;
    }

    // get package
    public String getPackageName() {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        try {
            PackageManager packageManager = context.getPackageManager();

            if (packageManager != null) {
                PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);

                if (pi != null) {
                    packageName = pi.packageName;
                }
            }
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(packageName) ? "" : packageName;
    }

    /**
     * Returns false both when the connectivity service or active network info is null and when the
     * network is not connected, so callers cannot tell these cases apart.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null)
                return ni.isConnected();
        }
        return false;
    }
}
