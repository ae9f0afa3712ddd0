/*
 * Hands out two app-specific external folders through one shared instance.
 */
package com.melmetor.wanchang.util;

import com.melmetor.wanchang.APP;

import java.io.File;

/** The app's folders for downloaded or taken images and for files (under the external files dir). */
public class MPathUtils {
    private static final MPathUtils INSTANCE = new MPathUtils();

    public static MPathUtils getInstance() {
        return INSTANCE;
    }

    public File getImagePath() {
        // getExternalFilesDir creates the folder when needed and returns null when external
        // storage is unavailable, so callers must check.
        return APP.getInstance().getExternalFilesDir("image");
    }

    public File getFilePath() {
        return APP.getInstance().getExternalFilesDir("file");
    }
}
