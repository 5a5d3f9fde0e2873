/*
 * Copies a file byte for byte, creating the target's folders, and reports failure as false with a
 * warning log instead of throwing.
 */
package com.privirix.sdk.Toolkit;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private final static String TAG = "FileUtil";

    /**
     * Copies the file from to the path to, making the folders that to needs. Returns false when
     * the copy fails.
     */
    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        File parent = target.getParentFile();
        // A target with no folder part has a null parent and needs none; an existing folder is not
        // passed to mkdirs, which would return false.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            Log.w(TAG, "copyFile: cannot make " + parent);
            return false;
        }
        // Both streams close on every path, and an existing target is truncated and overwritten.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "copyFile " + from + " -> " + to, e);
            return false;
        }
    }
}
