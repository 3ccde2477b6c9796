/*
 * Gives a temp directory path under external storage, fixed when the class loads, with helpers
 * that empty a directory tree or read a whole asset as text.
 */
package com.meltaro.modernwindowgallery.utility;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileUtil {
    public static final String APP_TEMP_DIR = Environment.getExternalStorageDirectory() + "/ModernWindowGallery/temp";

    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory, and then nothing is done.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are emptied first, since File.delete fails on a non-empty directory;
                // failed deletes are not reported.
                clearDirectory(file);
            }
            file.delete();
        }
    }

    /**
     * The text of an asset file, or null when it can't be read.
     */
    public static String getAssetData(String fileName, Context context) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Decoding once, after every 4096-byte chunk is gathered, keeps a multibyte character
            // that is split between reads intact.
            return out.toString("UTF-8");
        } catch (Exception ex) {
            L.error(ex);
            return null;
        }
    }
}
