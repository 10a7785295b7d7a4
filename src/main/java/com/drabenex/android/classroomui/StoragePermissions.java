/*
 * Checks whether external storage write or read permission is held, using the Mode constants to
 * pick which entry of PERMISSIONS to test.
 */
package com.drabenex.android.classroomui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class StoragePermissions {

    public static final String[] PERMISSIONS = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static boolean isPermissionGranted( Context context,
                                               final int mode )
    {
        // Below Android M the check is skipped and the result is true. Otherwise mode is 1-based:
        // MODE_WRITE (1) tests PERMISSIONS[0] and MODE_READ (2) tests PERMISSIONS[1].
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || android.support.v4.app.ActivityCompat.checkSelfPermission( context, PERMISSIONS[ mode-1 ] ) == PackageManager.PERMISSION_GRANTED;
    }

    public static final class Mode
    {
        public static final int MODE_WRITE = 1;
        public static final int MODE_READ = 2;

        private static final int[] VALUES = { MODE_WRITE, MODE_READ };

        protected Mode() { }
    }

}
