// Stand-in for the runtime-permission helper library's Permissions (not served by Maven Central,
// Debian or npm): asks the context for each permission, with no prompt of its own.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class Permissions {

    /**
     * Calls onGranted when the context holds every permission, else onDenied with those it lacks.
     */
    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        // Rationale and options are ignored, whereas the library requests the missing permissions
        // first.
        ArrayList<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else {
            handler.onDenied(context, denied);
        }
    }

    public static class Options {
    }
}
