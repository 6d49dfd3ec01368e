/*
 * Logging contract with a pair of methods for each level (error, warning, info, debug and
 * verbose). Each method takes a tag and a message, one form also takes a throwable, and each
 * returns an int.
 */
package com.pelritec.ypk.ui.custom.photoview.log;

public interface Logger {

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);
}
