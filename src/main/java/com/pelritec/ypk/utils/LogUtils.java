/*
 * Wraps the Logger library for info, debug, warning, error, JSON and XML output, each with an
 * optional tag. Every public method returns at once while SHOW is false, so nothing is logged and
 * Logger is never configured. When SHOW is enabled, each call reinitializes Logger with its tag
 * before writing.
 */
package com.pelritec.ypk.utils;

import com.orhanobut.logger.Logger;

/**
 * 日志记录工具
 */
public class LogUtils {

    /**
     * Compile-time constant checked by every public method; setting it true enables all output.
     */
    private static final boolean SHOW = false;                 // 是否启用日志

    private static final String DEFAULT_TAG = "cxtag";


    private static void init() {
        init(DEFAULT_TAG);
    }


    private static void init(String tag) {
        // Reconfigures Logger's global settings on each call, so the tag of the latest call
        // applies; methodCount 2 and methodOffset 1 set how many stack lines are printed and
        // skipped.
        Logger.init(tag).methodOffset(1).methodCount(2);
    }


    public static void i(String message) {
        // Resolves to the varargs overload with traceable false and no format arguments, not to
        // the tagged overload.
        i(message, false);
    }


    public static void i(String tag, String message) {
        // Passing false selects the four-argument tagged overload; d, w and e follow the same
        // pattern.
        i(tag, message, false);
    }


    public static void i(String message, boolean traceable, Object... args) {
        if (!SHOW) return;
        init();
        Logger.i(message, args);
    }


    public static void i(String tag, String message, boolean traceable, Object... args) {
        if (!SHOW) return;
        init(tag);
        Logger.i(message, args);
    }


    public static void d(String message) {
        d(message, false);
    }


    public static void d(String tag, String message) {
        d(tag, message, false);
    }


    public static void d(String message, boolean traceable, Object... args) {
        if (!SHOW) return;
        init();
        Logger.d(message, args);
    }


    public static void d(String tag, String message, boolean traceable, Object... args) {
        if (!SHOW) return;
        init(tag);
        Logger.d(message, args);
    }


    public static void w(String message) {
        w(message, false);
    }


    public static void w(String tag, String message) {
        w(tag, message, false);
    }


    public static void w(String message, boolean traceable, Object... args) {
        if (!SHOW) return;
        init();
        Logger.w(message, args);
    }


    public static void w(String tag, String message, boolean traceable, Object... args) {
        if (!SHOW) return;
        init(tag);
        Logger.w(message, args);
    }


    public static void e(String message) {
        e(message, false);
    }


    public static void e(String tag, String message) {
        e(tag, message, false);
    }


    public static void e(String message, boolean traceable, Object... args) {
        if (!SHOW) return;
        init();
        Logger.e(message, args);
    }


    public static void e(String tag, String message, boolean traceable, Object... args) {
        if (!SHOW) return;
        init(tag);
        Logger.e(message, args);
    }


    public static void json(String json) {
        if (!SHOW) return;
        init();
        Logger.json(json);
    }


    public static void json(String tag, String json) {
        if (!SHOW) return;
        init(tag);
        Logger.json(json);
    }


    public static void xml(String xml) {
        if (!SHOW) return;
        init();
        Logger.xml(xml);
    }


    public static void xml(String tag, String xml) {
        if (!SHOW) return;
        init(tag);
        Logger.xml(xml);
    }
}
