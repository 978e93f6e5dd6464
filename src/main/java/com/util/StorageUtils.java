/*
 * Reads and writes small text files under the external storage root, and stores string and int
 * values in private SharedPreferences. File writes and reads first check the write-storage
 * permission, which counts as granted below API 23. Without it, writes do nothing and reads return
 * an empty string. A file's location is a relative folder under the external storage directory
 * plus a file name, and an empty folder means the root itself.
 */
package com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StorageUtils {

    static int WRITE_EXTERNAL_STORAGE_CODE = 1397;
    /**
     * Reads are gated on this write permission as well, so the read path has no separate
     * read-permission check.
     */
    private static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        } else {
            int checkSelfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * For example, "" gives the storage root and "game/save" gives the root followed by
     * "/game/save".
     */
    private static File getExternalPath(String path) {
        if(path.length() > 0) {
            return new File(Environment.getExternalStorageDirectory()
                    +File.separator+path);
        }
        return Environment.getExternalStorageDirectory();
    }
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Unlike read and write, this makes no permission check and only tests existence.
     */
    public static boolean hasExternalStorageFile(String filePath, String fileName) {
        File externalPath = getExternalPath(filePath);
        File file = new File(externalPath, fileName);
        return file.exists();
    }

    public static void writeExternalStorage(Context context, String filePath, String fileName, String content) {
        if(!checkPermission(context)) {
            return;
        }
        File path = getExternalPath(filePath);
        File file = new File(path, fileName);
        try {
            // The mkdirs result is ignored. If the folder cannot be made, opening the stream
            // throws and the catch below logs it.
            if(!path.exists() || !path.isDirectory()) {
                path.mkdirs();
            }
            if(!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so the content replaces it. getBytes
            // uses the platform default charset, the same one the read side decodes with.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes());
            }
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    public static String readExternalStorage(Context context, String filePath, String fileName) {
        if(!checkPermission(context)) {
            return "";
        }
        File dir = getExternalPath(filePath);
        File file = new File(dir, fileName);
        if(!file.exists()) {
            return "";
        }
        try (InputStream input = new FileInputStream(file)) {
            // The buffer is sized from available(), which is taken here as the whole file length,
            // and filled with a single read.
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            return new String(buffer);
        } catch (IOException e){
            e.printStackTrace();
        }
        return "";
    }

    public static void writePrefsString(Context context, String fileName, String key, String value) {
        // MODE_PRIVATE keeps the file to the app. commit() writes synchronously, so avoid calling
        // this on the main thread with large data.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String readPrefsString(Context context, String fileName, String key, String defaultValue) {
        // The default comes back when the key is absent.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void writePrefsInt(Context context, String fileName, String key, int value) {
        // commit() writes synchronously here as well, the same way the string writer does.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int readPrefsInt(Context context, String fileName, String key, int defaultValue) {
        // getInt throws ClassCastException if the key holds a value of another type.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }
}
