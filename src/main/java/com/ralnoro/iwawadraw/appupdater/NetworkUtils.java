/*
 * Answers connectivity questions from ConnectivityManager's active network. isConnect gives yes or
 * no. getNetType gives a NetworkType, where NONE covers both no active network and one that is not
 * connected yet. haveInternetPermissions asks the package manager whether this package holds
 * INTERNET.
 */
package com.ralnoro.iwawadraw.appupdater;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public enum NetworkType {
        NONE, WIFI, MOBILE, OTHER
    }

    /** Whether the app holds INTERNET (a normal permission, held when the manifest asks for it). */
    public static boolean haveInternetPermissions(Context context) {
        return context.getPackageManager().checkPermission(Manifest.permission.INTERNET,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the active network is connected. */
    public static boolean isConnect(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static NetworkType getNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Any other transport type, for example Ethernet or Bluetooth, maps to OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                return NetworkType.OTHER;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This returns null when there is no active network, and both callers test for that case.
        // Reading it requires the ACCESS_NETWORK_STATE permission.
        return manager.getActiveNetworkInfo();
    }
}
