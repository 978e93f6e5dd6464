package com.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Turns an image path from the game into a Uri for sharing.
 */
public class ImageTools {

    /**
     * A path that already is a Uri (content:// or file://) is parsed as is; a plain file path
     * gives a file Uri when the file exists, else null, so no missing image is shared.
     */
    public static Uri pathToUri(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        File file = new File(path);
        return file.isFile() ? Uri.fromFile(file) : null;
    }
}
