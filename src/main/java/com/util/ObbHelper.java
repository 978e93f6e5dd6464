/*
 * Checks for and extracts an app's main or patch expansion archive (OBB) kept in the app's OBB
 * directory, and reports progress and results to native code as text messages. An archive counts
 * as present only when a file named from main/patch, version and package name exists there with
 * exactly the expected byte length. unzipObbFile checks that the archive is present, then checks
 * read-storage permission, then starts a background task. That task totals the uncompressed sizes
 * of all entries, copies each entry under the target path and posts percentages. Entry names pass
 * a canonical-path check first, so only names inside the target path are written, and directory
 * entries become folders.
 */
package com.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executors;

public class ObbHelper {
    private static final String EXP_PATH = File.separator + "Android" + File.separator + "obb"
        + File.separator;

    // 当前 App 是否已有 OBB 包，参数要查询的 OBB 包信息
    // * `isMain`: 是否是 Main OBB 文件，`true`: 是，`false`: 不是
    // * `version`: OBB 文件版本号
    // * `obbSize`: OBB 文件大小（Byte）
    public static boolean isObbFileExist(Context context, boolean isMain, int version, long obbSize) {
        return xAPKFilesDelivered(context, isMain, version, obbSize);
    }

    // 解压 OBB 文件
    // * `filePath`: 解压到哪个路径
    // * `isMain`: 是否是 Main OBB 文件，`true`: 是，`false`: 不是
    // * `version`: OBB 文件版本号
    // * `obbSize`: OBB 文件大小（Byte）
    public static void unzipObbFile(
            Context context, String filePath, boolean isMain, int version, long obbSize) {
        // A missing archive, or one whose size differs, makes this return silently, with no
        // message sent to the native side.
        if (!xAPKFilesDelivered(context, isMain, version, obbSize)) {
            return;
        }
        // Check for unzip permission
        String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
        // Without permission the native side only gets the denied message, and nothing is
        // extracted until this method is called again.
        if (!PermissionUtil.checkPermissions(context, permissions)) {
            requestStorageReadPermission();
            return;
        }
        unzipXAPKZipFile(context, filePath, isMain, version, obbSize);
    }

    /**
     * Checks no permission itself and checks the archive again on the worker thread, because the
     * task runs later than the call. Each call builds a new cached thread pool to run the task.
     */
    public static void unzipXAPKZipFile(Context context, String filePath, boolean isMain, int version, long obbSize) {
        // Unzip in the background so the UI is not blocked
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Long, Boolean> unzipTask = new AsyncTask<Void, Long, Boolean>(){
            @Override protected void onPreExecute() {}

            @Override
            protected Boolean doInBackground(Void... params) {
                XAPKFile xf = new XAPKFile(isMain, version, obbSize);
                String fileName = getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
                if (!doesFileExist(context, fileName, xf.mFileSize)) {
                    return false;
                }
                // From here fileName is the absolute path inside the OBB directory, which
                // ZipResourceFile needs.
                fileName = generateSaveFileName(context, fileName);
                final int BUFFER_SIZE = 256 * 1024; // 256 Kb
                byte[] buf = new byte[BUFFER_SIZE];
                try {
                    ZipResourceFile zrf = new ZipResourceFile(fileName);
                    ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                    // The sum gives the denominator for progress. For example, entries of 300 and
                    // 700 bytes give total 1000.
                    long total = 0;
                    for (ZipResourceFile.ZipEntryRO entry : entries) {
                        total += entry.mUncompressedLength;
                    }
                    // processed counts down the bytes still to write, starting at total.
                    long processed = total;
                    for (ZipResourceFile.ZipEntryRO entry : entries) {
                        long fileSize = entry.mUncompressedLength;
                        // process directory or file
                        String fileSaveName = getUnzipSaveName(context,filePath, entry.mFileName);
                        // Null comes back for names that resolve outside filePath and for
                        // directory entries, so nothing is opened for them.
                        if(fileSaveName == null) continue;
                        // Create files
                        DataOutputStream dos = null;
                        DataInputStream is = null;
                        try {
                            dos = new DataOutputStream(new FileOutputStream(fileSaveName));
                            is = new DataInputStream(zrf.getInputStream(entry.mFileName));
                            // Read the file
                            int len;
                            long progressTime = SystemClock.uptimeMillis();
                            // The copy runs until the entry's declared uncompressed length has
                            // been consumed.
                            while (fileSize > 0) {
                                len = is.read(buf);
                                dos.write(buf, 0, len);
                                fileSize -= len;
                                processed -= len;
                                // update unzip obb progress
                                if (SystemClock.uptimeMillis() - progressTime > 0) {
                                    publishProgress(processed, total);
                                }
                            }
                        } finally {
                            // The input closes before the output, and both close even when a read
                            // or write throws.
                            if (is != null) is.close();
                            if (dos != null) dos.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(Long... progress) {
                // use float to prevent percent always be zero
                float total = progress[1];
                // total minus remaining gives the bytes done. For example, total 1000 with 250
                // remaining gives (1000 - 250) / 1000 * 100 = 75.0.
                float percents = (total - progress[0]) / total * 100;
                // Report the percents to the native side
                updateUnzipObbFileProgress(percents);
            }

            @Override protected void onPostExecute(Boolean result) {
                // Report the unzip result to the native side
                if (result) {
                    // Success is reported only as a final progress of 100, since the native side
                    // gets no separate success message.
                    updateUnzipObbFileProgress(100);
                } else {
                    unzipError();
                }
            }
        };
        unzipTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    static void updateUnzipObbFileProgress(float progress) {
        // Locale.US keeps '.' as the decimal mark, so 75 is sent as
        // "OBB.onUnzipObbFileProgress(75.000000)".
        AndroidNDKHelper.SendMessage(String.format(Locale.US, "OBB.onUnzipObbFileProgress(%f)", progress));
    }

    static void requestStorageReadPermission() {
        AndroidNDKHelper.SendMessage("OBB.onReadObbFilePermissionDenied()");
    }

    static void unzipError() {
        AndroidNDKHelper.SendMessage("OBB.onUnzipObbFileError()");
    }
    /**
     * Turns an archive entry name into an absolute save path. For example, filePath "/out" and
     * entry "img/a.png" create "/out/img" and return "/out/img/a.png". An entry "img/" creates
     * "/out/img" and returns null.
     */
    static String getUnzipSaveName(Context context,String filePath, String fileName) {
        if (!isInsideDir(filePath, fileName)) {
            return null;
        }
        String saveFileName = filePath + File.separator + fileName;
        //检查目录几创建目录
        int fileNameSlash = fileName.lastIndexOf(File.separator);
        String newPath = null;
        // Parent folders of the entry, the unzip path itself included, are created before the
        // stream opens, because FileOutputStream does not create them.
        File parent = new File(fileNameSlash == -1 ? filePath : filePath + File.separator + fileName.substring(0, fileNameSlash));
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // A real save path is returned for every name without a trailing '/', top-level names
        // such as "a.txt" and names without an extension included. A directory entry is created
        // as a directory and null is returned.
        if(!fileName.endsWith("/")) {
            newPath = fileName.substring(fileNameSlash+1);
        } else {
            newPath = null;
        }
        if(newPath == null || newPath.length() == 0) {
            File file = new File(saveFileName);
            if (!file.exists()) {
                file.mkdirs();
            }
            return null;
        }
        return saveFileName;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so an entry such as "../x" resolves outside
     * the base and is rejected. The trailing separator on the prefix stops a sibling like
     * "/out2/x" from matching a base of "/out". If a path cannot be resolved, the name counts as
     * outside.
     */
    private static boolean isInsideDir(String dirPath, String name) {
        try {
            String base = new File(dirPath + File.separator).getCanonicalPath();
            String target = new File(dirPath + File.separator + name).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    // Static Helper Methods

    public static boolean xAPKFilesDelivered(Context context, boolean isMain, int version, long obbSize) {
        // Wraps the arguments in an XAPKFile only to read them back, then checks name and size in
        // the OBB directory.
        XAPKFile xf = new XAPKFile(isMain, version, obbSize);
        String fileName = getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
        if (!doesFileExist(context, fileName, xf.mFileSize)) {
            return false;
        }
        return true;
    }

    public static String getExpansionAPKFileName(
        Context c, boolean isMain, int version) {
        // For example, isMain true and version 3 give "main.3." followed by the package name and
        // ".obb".
        return (isMain ? "main." : "patch.")
            + version + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String filename) {
        return getSaveFilePath(c) + File.separator + filename;
    }

    public static String getSaveFilePath(Context c) {

        // getObbDir is the app-specific OBB folder on shared storage, where expansion files are
        // expected.
        return c.getObbDir().toString();
    }

    public static boolean doesFileExist(Context c, String filename, long fileSize) {
        String fName = generateSaveFileName(c, filename);
        // Couldn't find the file or the file size is different (file is corrupted)
        File checkFile = new File(fName);
        // The exact length comparison treats a partly copied file as absent, so a size passed in
        // wrong makes every check fail.
        return checkFile.exists() && checkFile.length() == fileSize;
    }

    /**
     * Immutable holder for the main/patch flag, version and expected byte size of one expansion
     * file.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
}
