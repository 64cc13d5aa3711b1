/*
 * Stand-in for Google Play services' GooglePlayServicesUtil. The stand-in services ship inside the
 * app, so they are always available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** @return ConnectionResult.SUCCESS: the stand-in services are part of the app itself */
    public static int isGooglePlayServicesAvailable(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        // Always SUCCESS here, whatever the device holds; the real method checks the installed
        // Google Play services and can return SERVICE_MISSING and similar codes.
        return ConnectionResult.SUCCESS;
    }

    /** Errors the user can fix by installing, updating or enabling Google Play services. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * A dialog telling the user what is wrong, or null for SUCCESS. The stand-in cannot send the
     * user to a store, so the dialog only explains and closes; the request code is not used.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message;
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return null;
            case ConnectionResult.SERVICE_MISSING:
                message = "This app needs Google Play services, which are missing on this device.";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "This app needs a newer version of Google Play services.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "This app needs Google Play services, which are turned off on this device.";
                break;
            default:
                message = "Google Play services cannot be used (error " + errorCode + ").";
                break;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
