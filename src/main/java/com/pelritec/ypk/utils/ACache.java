/*
 * Keeps Serializable values in the app's cache directory, one file per key in an ACache subfolder,
 * through a single lazily created instance. put writes a value with Java serialization, replacing
 * any earlier one, and getAsObject reads it back. JSONArray values are stored as their string form
 * and parsed again by getAsJSONArray. IO and parse failures are only logged, and reads then return
 * null.
 */
package com.pelritec.ypk.utils;

import com.pelritec.ypk.app.App;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地文件缓存, 每个 key 一个文件, 放在应用的缓存目录
 */
public class ACache {

    private static ACache sInstance;

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    /**
     * synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized ACache getInstance() {
        if (sInstance == null) {
            sInstance = new ACache(new File(App.getInstance().getCacheDir(), "ACache"));
        }
        return sInstance;
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal, which can be negative.
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            LogUtils.i("ACache 写入失败 -> " + key + " " + e);
        }
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    /**
     * @return 没有这个 key 时返回 null
     */
    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LogUtils.i("ACache 读取失败 -> " + key + " " + e);
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        Object value = getAsObject(key);
        try {
            // Null when the key is absent, when the stored value is not a String, or when the text
            // is not a valid JSON array.
            return value instanceof String ? new JSONArray((String) value) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
