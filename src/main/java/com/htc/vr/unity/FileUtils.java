/*
 * Extracts a ZIP archive held in an AssetFileDescriptor into a folder. Only the two-argument
 * constructor sets the descriptor, and doUnZIPAndDeploy reads it, so extraction needs that
 * constructor. Entries are streamed in archive order, and any entry name with a ".." segment stops
 * extraction with false.
 */
package com.htc.vr.unity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings("unused")
public class FileUtils {
    private final static String        TAG     = "Java_FileUtils";
    private AssetFileDescriptor        mAssetFileDescriptor;
    private Context                    mContext;
    public FileUtils(Context context, AssetFileDescriptor assetFileDescriptor) {
        Log.i(TAG, "constructor");
        mContext = context;
        mAssetFileDescriptor = assetFileDescriptor;
    }
    public  FileUtils() {
        Log.i(TAG, "constructor");
    }
    public boolean doUnZIPAndDeploy(String outputFolder) {
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(
                    mAssetFileDescriptor.createInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "can't load ZIP file");
            return false;
        }

        ZipEntry zipEntry = null;
        FileOutputStream fileOutputStream;
        int read = 0;

        // Each file entry is copied in chunks of at most 1024 bytes.
        byte [] buffer = new byte[1024];

        try {
            while((zipEntry = zipInputStream.getNextEntry()) != null) {
                String strEntry = zipEntry.getName();
                // Checked before anything is created for the entry, so "a/../b" aborts the loop;
                // files written for earlier entries remain.
                if (!isEntryNameWithinFolder(strEntry)) {
                    throw new IOException("invalid ZIP entry name: " + strEntry);
                }
                if( zipEntry.isDirectory() ) {
                    (new File(outputFolder + strEntry)).mkdirs();
                    Log.i(TAG, "mkdir -> " + outputFolder + strEntry);
                } else {
                    fileOutputStream = new FileOutputStream(outputFolder + strEntry);
                    Log.i(TAG, "output -> " + outputFolder + strEntry);
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while ((read = zipInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.close();
                    zipInputStream.closeEntry();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "uncompressed ZIP file fails");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Splits on both forward and back slashes and rejects only segments exactly equal to "..", so
     * "a\..\b" fails while "..a" passes.
     */
    private static boolean isEntryNameWithinFolder(String entryName) {
        for (String part : entryName.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }
}
