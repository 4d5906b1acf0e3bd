/*
 * Gathers device and network attributes for a caller. Screen size and density are captured once in
 * the constructor, while the other values (identifiers, IP address, last location, network type,
 * OS version, orientation, user agent and installed packages) are read on demand. Android ID,
 * IMEI, MAC and user agent are cached in their public fields after a non-empty read and come back
 * as "" instead of null. getOsVersion and getOrientation recompute on each call, and
 * getPackageVersions builds on getInstalledPackages. Exceptions from most system calls are caught,
 * leaving defaults in place.
 */
package com.dm.sdk.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class DeviceInfo {
    public Context context;
    public String macAddress;
    public String imei;
    public String androidId;
    public int screenWidth;
    public int screenHeight;
    public float density;
    public String orientation;
    public String osVersion;
    /**
     * When non-null, getLastLocation returns null without querying any provider; nothing else in
     * this class reads this field.
     */
    public String locationOverride;
    public String userAgent;

    /**
     * Width and height are read once from the default display, so a later rotation is not
     * reflected in getScreenWidth or getScreenHeight; the deprecated getWidth and getHeight calls
     * are why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    public DeviceInfo(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        density = context.getResources().getDisplayMetrics().density;
    }

    // return Android_id
    public String getAndroidId() {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(androidId) ? "" : androidId;
    }

    // return density
    public float getDensity() {
        return density;
    }

    // return screen height
    public int getScreenHeight() {
        return screenHeight;
    }

    // return imei
    public String getImei() {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> cls = Class.forName("android.telephony.TelephonyManager");
            // On API 26 and above getImei is called by reflection, and below that the older
            // getDeviceId is used. Any failure, including a null result making toString throw, is
            // caught, which leaves imei empty so the method returns "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Object obj = cls.getMethod("getImei").invoke(tm);
                imei = obj.toString();
            } else {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(imei) ? "" : imei;
    }

    // return installed package
    public List<PackageInfo> getInstalledPackages() {
        List<PackageInfo> packs = new ArrayList<PackageInfo>();
        try {
            // Copies the manager's list entry by entry into a fresh list; on an exception the
            // partially filled or empty list is returned, never null.
            List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < installed.size(); i++) {
                packs.add(installed.get(i));
            }
        } catch (Exception e) {
        }

        return packs;
    }

    // return ip
    public String getIpAddress() {
        String ip = "0.0.0.0";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface ni = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return ip;
    }

    // return location
    public Location getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // The criteria built above are only used when no override is set.
        if (locationOverride != null) {
            return null;
        }

        // With enabledOnly set to true only enabled providers are considered; a null or empty name
        // means none is available, so null is returned.
        String providerName = locationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(providerName)) {
            return null;
        }
        return locationManager.getLastKnownLocation(providerName);
    }

    // return mac
    public String getMacAddress() {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        StringBuffer buf = new StringBuffer();
        try {
            // eth1 is tried before wlan0; when neither exists macAddress becomes "" and the next
            // call looks again.
            NetworkInterface networkinterface = NetworkInterface.getByName("eth1");
            if (networkinterface == null) {
                networkinterface = NetworkInterface.getByName("wlan0");
            }
            if (networkinterface == null) {
                macAddress = "";
            } else {
                byte[] hardwareAddress = networkinterface.getHardwareAddress();
                // the address may be missing or not accessible
                if (hardwareAddress != null) {
                    for (byte bytes : hardwareAddress) {
                        // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0A
                        // and 0xFF give "0A:FF:", and the trailing colon is removed below to give
                        // "0A:FF".
                        buf.append(String.format("%02X:", bytes));
                    }
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                macAddress = buf.toString();
            }
        } catch (SocketException e) {
        }
        return TextUtils.isEmpty(macAddress) ? "" : macAddress;
    }

    // return network type
    public String getNetworkType() {
        String networkType = "unknown";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            // A mobile connection reports its subtype name, such as "LTE", or "gprs" when that
            // name is null; wifi reports "wifi"; any other type, or no active network, gives
            // "unknown".
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = ni.getSubtypeName();
                if (networkType == null) {
                    networkType = "gprs";
                }
            } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "wifi";
            } else {
                networkType = "unknown";
            }
        }
        return networkType;
    }

    // return OS Version
    public String getOsVersion() {
        // An empty release string is replaced by "1.5".
        osVersion = Build.VERSION.RELEASE.length() > 0 ? Build.VERSION.RELEASE : "1.5";
        return osVersion;
    }

    // return orientation
    public String getOrientation() {
        // Only landscape maps to "h"; portrait and undefined orientations both give "v".
        orientation = "v";
        Configuration mConfiguration = context.getResources().getConfiguration();
        int orien = mConfiguration.orientation;
        if (orien == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "h";
        }

        return orientation;
    }

    // return UA
    public String getUserAgent() {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        // Off the main thread no WebView is created; the system http.agent property is returned
        // instead and is not cached, so only a string obtained on the main thread is stored in
        // userAgent.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return System.getProperty("http.agent");
        }
        userAgent = new WebView(context).getSettings().getUserAgentString();
        return TextUtils.isEmpty(userAgent) ? "" : userAgent;
    }

    // return screen width
    public int getScreenWidth() {
        return screenWidth;
    }

    // return installed pkg
    public List<String> getPackageVersions() {
        List<PackageInfo> packs = getInstalledPackages();
        List<String> installedPackage = new ArrayList<String>();
        for (int i = 0; i < packs.size(); i++) {
            // Each entry has the form packageName|versionName, e.g. "com.example|1.2"; a null
            // versionName appears as the text "null".
            installedPackage.add(packs.get(i).packageName + "|" + packs.get(i).versionName);
        }
        return installedPackage;
    }
}
