/*
 * Reports a fixed integer version code for the SDK.
 */
package com.dm.sdk.device;

public class SdkVersion {
    public static final int getVersionCode() {
        return 20102;
    }
}
