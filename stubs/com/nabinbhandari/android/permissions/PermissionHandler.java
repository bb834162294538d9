// Stand-in for the runtime-permission helper library's PermissionHandler (not served by Maven
// Central, Debian or npm): what Permissions.check reports to.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    public abstract void onGranted();

    /**
     * Empty here, unlike the library's default, which shows a denial toast.
     */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }

    /**
     * For permissions the user blocked for good; this stand-in has no such state and never calls it.
     */
    public boolean onBlocked(Context context, ArrayList<String> blockedList) {
        return false;
    }
}
