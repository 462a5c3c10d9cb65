/*
 * File helpers for saved photos: encoding a bitmap as JPEG at quality 80 into a file, creating a
 * directory and checking whether a file exists, with null counted as missing.
 */
package com.prisazo.nj58tax.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageFileUtils {

    public static void saveBitmapToFile(File file, Bitmap bitmap) {
        ByteArrayOutputStream bs =  new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bs);
        byte[] bytes = bs.toByteArray();

        try (FileOutputStream fs = new FileOutputStream(file)) {
            fs.write(bytes);
            fs.flush();
            fs.close();
        } catch (Exception e) {
            AppLog.logError(ImageFileUtils.class, "bitmapToFile error: " + e.getMessage());
        }
    }

    public static void ensureDirectory(String name) {
        File f = new File(name);
        // mkdir creates only the last path segment, so parent directories must already exist.
        if (!fileExists(f)) { f.mkdir(); }
    }

    public static boolean fileExists(File file) {
        return ((file != null) && (file.exists()));
    }

}
