package com.pelritec.ypk;

import android.os.Looper;

import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server for the tests, points the app at it, and waits for requests. */
public final class TestServer {

    private static ReplacementServer server;

    public static synchronized String start() {
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        System.setProperty("ypk.server", server.baseUrl());
        return server.baseUrl();
    }

    /** Points the app at a closed port of this machine, as with no network; start() points it back. */
    public static void offline() {
        System.setProperty("ypk.server", "http://127.0.0.1:1");
    }

    /** Idles the main looper until done, as the app's main thread would run the callbacks. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What CXRM handed the listener. */
    public static final class Result<T> {
        public boolean done;
        public T value;
        public int errorCode;
        public String errorMsg;
    }

    public static <T> Result<T> run(CXRequestBase<T> request) {
        final Result<T> result = new Result<>();
        CXRM.get().execute(request, new CXRequestListener<T>() {
            @Override
            public void onSuccess(CXRequestBase r, T value) {
                result.value = value;
                result.done = true;
            }

            @Override
            public void onFailed(CXRequestBase r, int errorCode, String errorMsg) {
                result.errorCode = errorCode;
                result.errorMsg = errorMsg;
                result.done = true;
            }
        });
        waitFor(() -> result.done);
        return result;
    }

    /** Calls a stub-only path of the server (SMS codes, the back office's part); returns the envelope. */
    public static JSONObject call(String method, String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** The back office sets an order's state with a message; returns the order. */
    public static JSONObject admin(String orderId, int state, String message) throws Exception {
        return call("POST", "/stub/admin/order", new JSONObject().put("orderId", orderId)
                .put("state", state).put("message", message).toString()).getJSONObject("data");
    }

    public static String smsCode(String phone) throws Exception {
        return call("GET", "/stub/sms?phone=" + phone, null).getJSONObject("data").getString("code");
    }
}
