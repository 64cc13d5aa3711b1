/*
 * Static helper that reports free external-storage space in megabytes; the private constructor
 * keeps it from being instantiated.
 */
package org.quaderex.db;

import android.os.Environment;

import java.io.File;

public final class AvailableSpaceHandler {

    private static final long BYTES_IN_MB = 1024L * 1024L;

    private AvailableSpaceHandler() {
    }

    /**
     * Free space on the shared external storage, in whole megabytes; 0 when there is none or the
     * storage is not there.
     */
    public static long getExternalAvailableSpaceInMB() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // Integer division truncates, so 1,572,864 usable bytes (1.5 MB) gives 1.
        return dir.getUsableSpace() / BYTES_IN_MB;
    }
}
