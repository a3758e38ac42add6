/*
 * Keeps byte arrays as files under the app's cache dir, in a folder named ACache, one file per
 * key. get returns one shared instance per directory path. put and getAsBinary are synchronized on
 * that instance, so a read never sees a write through it half done.
 */
package com.example.yeastjun.utils.gesturelock.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A small key/value file cache: one file per key in the app's cache dir ("ACache").
 */
public class ACache {

    /**
     * Keyed by absolute path and guarded by locking the map itself, so concurrent get calls create
     * only one instance per directory.
     */
    private static final Map<String, ACache> mInstanceMap = new HashMap<>();

    private final File cacheDir;

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    private File newFile(String key) {
        // The file name is the key's hashCode, which may be negative, e.g. "-123". Keys with equal
        // hashCodes share one file.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, byte[] value) {
        // If the folder can't be made, the value is dropped without any report.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return;
        }
        File file = newFile(key);
        FileOutputStream out = null;
        try {
            // Opening without append truncates the file, so put replaces the earlier value.
            out = new FileOutputStream(file);
            out.write(value);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The bytes stored under key, or null when there are none.
     */
    public synchronized byte[] getAsBinary(String key) {
        File file = newFile(key);
        // A key never stored gives null, which isStoredPattern treats as no pattern set.
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            int offset = 0;
            int read;
            // read may return fewer bytes than asked for, so the loop continues until the buffer
            // is full or the stream ends.
            while (offset < buffer.length && (read = in.read(buffer, offset, buffer.length - offset)) >= 0) {
                offset += read;
            }
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
