/*
 * Downloads a URL to a file on a new background thread and reports the outcome through CallBack.
 * The existence check and the hasDownLoaded or onDownLoading call run on the calling thread. The
 * worker thread then streams the response into the file, asks the media scanner to index it, and
 * posts onSuccess or onError to the main looper through a Handler.
 */
package com.pelritec.ypk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 下载 url 保存为 dirPath/fileName, 文件已存在时只回调 hasDownLoaded. 回调都在主线程
     */
    public static void saveFileFromUrl(Context context, String dirPath, String fileName, final String url,
                                       final CallBack callBack) {
        final File file = new File(dirPath, fileName);
        if (file.exists()) {
            callBack.hasDownLoaded();
            return;
        }
        callBack.onDownLoading();
        // The worker thread holds only the application context, not the caller's context.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                    // 通知图库
                    appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } catch (Exception e) {
                    // Removes a partial file so that the next call does not treat it as already
                    // downloaded.
                    file.delete();
                    error = e.toString();
                }
                // Copied into a final local so the posted Runnable can read it; null means
                // success.
                final String errorInfo = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorInfo == null) {
                            callBack.onSuccess();
                        } else {
                            callBack.onError(errorInfo);
                        }
                    }
                });
            }
        }).start();
    }

    public interface CallBack {
        /** 开始下载 */
        void onDownLoading();

        void onSuccess();

        void onError(String errorInfo);

        /** 文件已经存在 */
        void hasDownLoaded();
    }
}
