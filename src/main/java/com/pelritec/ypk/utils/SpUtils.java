/*
 * Wraps one private SharedPreferences file (a default name unless another is given) with string
 * and boolean reads that fall back to a caller default, and writes that go through apply, so
 * memory updates at once and the disk write happens later. isFirstStart reads a first-start flag
 * and clears it in the same call.
 */
package com.pelritec.ypk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具, 默认使用 youpinku_pre 文件
 */
public class SpUtils {

    private static final String DEFAULT_NAME = "youpinku_pre";
    private static final String KEY_FIRST_START = "is_first_start";

    private final SharedPreferences mSp;

    public SpUtils(Context context) {
        this(context, DEFAULT_NAME);
    }

    public SpUtils(Context context, String name) {
        mSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public boolean getValue(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void setValue(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    /**
     * 第一次启动时返回 true, 并记下已经启动过
     */
    public boolean isFirstStart(Context context) {
        // A missing key reads as true. The first call on a fresh file returns true and stores
        // false, and every later call returns false.
        boolean first = mSp.getBoolean(KEY_FIRST_START, true);
        if (first) {
            setValue(KEY_FIRST_START, false);
        }
        return first;
    }
}
