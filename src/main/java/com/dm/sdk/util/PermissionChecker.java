/*
 * Verifies that the host app's manifest requests the INTERNET and ACCESS_NETWORK_STATE permissions
 * and declares the SDK's required activity, logging each item that is missing. checkEnvironment
 * runs the permission check first and, through short-circuit evaluation, resolves the activity
 * only if that check passes.
 */
package com.dm.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dm.sdk.error.AdActivityNames;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 检测必备权限
 */
public class PermissionChecker {
    /**
     * 检查Sdk运行的必要权限
     */
    public static boolean checkEnvironment(Context context) {
        return checkPermissions(context) && checkActivity(context,AdActivityNames.getActivityName());
    }

    public static boolean checkActivity(Context context, String... activities) {
        // only the first activity is checked
        Intent intent = new Intent();
        // An empty activities array throws here, and any names after the first are ignored.
        intent.setClassName(context.getPackageName(), activities[0]);
        // resolveActivity returns null when no component with that class name is declared in this
        // package.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            Logger.log(String.format("Activity %s is required in AndroidManifest.xml", activities[0]));
            return false;
        }
        return true;
    }

    public static boolean checkPermissions(Context context) {
        try {
            Set<String> permissionSet = new HashSet<>(
                    Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE));
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            //拿到应用程序的所有权限
            String[] requestedPermissions = packageInfo.requestedPermissions;
            // If the app requests no permissions, requestedPermissions is null and this line
            // throws; the exception is logged and the method returns false.
            Set<String> declaredPermissions = new HashSet<>(Arrays.asList(requestedPermissions));
            Set<String> missingPermissions = new HashSet<>();
            missingPermissions.addAll(permissionSet);
            // The set difference leaves only the required permissions that the manifest lacks;
            // e.g. with only INTERNET declared, ACCESS_NETWORK_STATE remains, is logged, and the
            // method returns false.
            missingPermissions.removeAll(declaredPermissions);
            int size = 0;
            for (String permission : missingPermissions) {
                Logger.log(String.format("Permission %s is required in AndroidManifest.xml", permission));
                size++;
            }
            return size <= 0;
        } catch (Exception e) {
            Logger.log("Check required Permissions error", e);
        }
        return false;
    }
}
