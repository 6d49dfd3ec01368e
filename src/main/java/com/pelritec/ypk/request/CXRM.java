/*
 * Runs each CXRequestBase on a worker thread and reports its outcome on the main thread. execute
 * queues perform on a cached pool. perform builds the URL, sends a JSON body for POST and PUT or a
 * query string for GET and DELETE, and reads the {code, message, data} envelope. It then either
 * lets the request parse data or reports a code and message. Callbacks and the 401 logout both go
 * through one main-looper Handler. When the ypk.server property is set, request URLs and Qiniu
 * uploads go to that host instead.
 */
package com.pelritec.ypk.request;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.pelritec.ypk.ui.activity.MainActivity;
import com.pelritec.ypk.utils.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求管理: 在后台线程发送请求, 在主线程回调.
 * 服务器返回 {"code":200,"message":"…","data":{…}}, 只有 code 200 算成功.
 */
public class CXRM {

    /**
     * Indexed by getMethod(), so only 0 to 3 are valid; any other value throws before the try in
     * perform, and no callback is posted.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private static CXRM sInstance;

    /**
     * With a cached pool, requests run in parallel with no fixed limit and may complete in any
     * order.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized CXRM get() {
        if (sInstance == null) {
            sInstance = new CXRM();
        }
        return sInstance;
    }

    /**
     * 系统属性 ypk.server (如 http://127.0.0.1:8765) 指向本机的替代服务器, 替换请求地址的协议和主机;
     * 未设置时按原地址请求
     */
    public static String getServerBase() {
        return System.getProperty("ypk.server");
    }

    /**
     * 七牛上传: 设置了 ypk.server 时上传到替代服务器 (FixedZone, http), 否则用默认的上传区域
     */
    public static UploadManager newUploadManager() {
        String base = getServerBase();
        if (base == null) {
            return new UploadManager();
        }
        return new UploadManager(new Configuration.Builder().useHttps(false).putThreshhold(64 << 20)
                .zone(new FixedZone(new String[]{base.replaceFirst("^[a-zA-Z]+://", "")})).build());
    }

    public <T> void execute(final CXRequestBase<T> request, final CXRequestListener<T> listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request, listener);
            }
        });
    }

    private <T> void perform(final CXRequestBase<T> request, final CXRequestListener<T> listener) {
        // trim drops surrounding spaces, so a getUrl value with a leading space still parses.
        String url = request.getUrl().trim();
        String base = getServerBase();
        if (base != null) {
            url = url.replaceFirst("^[a-zA-Z]+://[^/]+", base);
        }
        String method = METHODS[request.getMethod()];
        // Only POST and PUT send a body, and for them query params are ignored; for GET and DELETE
        // the JSON body is ignored.
        boolean hasBody = request.getMethod() == 1 || request.getMethod() == 2;
        HttpParams params = request.getQueryParams();
        if (!hasBody && params != null && params.getQueryString().length() > 0) {
            // page=1 gives .../list?page=1, or .../list?a=1&page=1 when a query is already
            // present.
            url += (url.contains("?") ? "&" : "?") + params.getQueryString();
        }
        int code;
        String message;
        JSONObject data;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            JSONObject body = request.getJsonParams();
            if (hasBody && body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // A non-200 HTTP status fails with that status as errorCode and a fixed message; the
            // body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                fail(request, listener, status, "服务器开小差了, 请稍后再试");
                return;
            }
            // A body that is not a JSON object throws here and is reported as -1 with the network
            // message.
            JSONObject result = new JSONObject(read(conn.getInputStream()));
            conn.disconnect();
            code = result.optInt("code", -1);
            message = result.optString("message", "");
            data = result.optJSONObject("data");
        } catch (Exception e) {
            LogUtils.i("请求失败 -> " + url + " " + e);
            fail(request, listener, -1, "网络连接失败, 请检查网络");
            return;
        }
        // Execution continues to the check below, so the listener also gets onFailed with 401,
        // after the logout has run.
        if (code == 401) {
            // token 无效或过期: 退出登录, 回到首页提示重新登录
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CXUser.doLogout();
                    Intent intent = new Intent(App.getInstance(), MainActivity.class);
                    intent.putExtra("main_dialog", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().startActivity(intent);
                }
            });
        }
        if (code != 200) {
            fail(request, listener, code, message);
            return;
        }
        final T object;
        try {
            // Missing or non-object data becomes an empty object, keeping the non-null contract of
            // parseResultAsObject.
            object = request.parseResultAsObject(data == null ? new JSONObject() : data);
        } catch (RuntimeException e) {
            LogUtils.i("解析失败 -> " + url + " " + e);
            fail(request, listener, -1, "数据解析失败");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(request, object);
            }
        });
    }

    private <T> void fail(final CXRequestBase<T> request, final CXRequestListener<T> listener,
                          final int errorCode, final String errorMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(request, errorCode, errorMsg);
            }
        });
    }

    /**
     * Reads to the end of the stream in 4 KB chunks and decodes the result as UTF-8, whatever
     * charset the response declares.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
