/*
 * Copies one file to another in 4096-byte chunks through plain streams; the class has only a
 * static method and a private constructor that blocks instantiation.
 */
package org.brirelia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    public static void copyFile(File from, File to) {
        InputStream is = null;
        OutputStream os = null;
        // The target is created if missing, and FileOutputStream truncates it otherwise. Any
        // exception is printed, not thrown, so callers get no signal of failure; both streams are
        // closed in finally, and close errors are ignored.
        try {
            if(!to.exists()){
                to.createNewFile();
            }
            is = new FileInputStream(from);
            os = new FileOutputStream(to);
            byte[] buffer = new byte[4096];
            int bytes;
            while ((bytes = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, bytes);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {is.close();} catch (Exception e) {}
            }
            if (os != null) {
                try {os.close();} catch (Exception e) {}
            }
        }
    }
}
