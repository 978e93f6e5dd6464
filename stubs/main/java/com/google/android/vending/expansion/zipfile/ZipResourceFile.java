// Replacement for Google's APK expansion zip library (not served), handing on to java.util.zip:
// lists the entries of a zip and opens an entry's data by name.
package com.google.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile zipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new ZipFile(zipFileName);
    }

    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> entries = new ArrayList<>();
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            entries.add(new ZipEntryRO(entry.getName(), entry.getSize()));
        }
        return entries.toArray(new ZipEntryRO[0]);
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        return entry == null ? null : zipFile.getInputStream(entry);
    }

    /**
     * Only the name and uncompressed length are kept, while the library's entry also holds
     * offsets, compression method and asset file descriptor access.
     */
    public static final class ZipEntryRO {
        public final String mFileName;
        public final long mUncompressedLength;

        ZipEntryRO(String fileName, long uncompressedLength) {
            mFileName = fileName;
            mUncompressedLength = uncompressedLength;
        }
    }
}
