/*
 * Removes the app's files/data_cache directory and everything inside it.
 */
package com.android.tlkj.wuyou.data;

import android.content.Context;

import java.io.File;

/**
 * Data cached on disk under files/data_cache; delete() clears it.
 */
public class DataCache<T> {

    public void delete(Context context) {
        deleteFile(new File(context.getFilesDir(), "data_cache"));
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. listFiles
     * returns null for a plain file or a missing path, which ends the recursion. The delete
     * results are not checked.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
