/*
 * Runs each GET on a new background thread and hands the outcome to the handler on the main
 * looper, so callers never block and may touch views in the callback. The URL is first made
 * ASCII-safe by toAscii, then the status code and UTF-8 body are read; failures are logged and
 * reported as code 0 with an empty body.
 */
package com.peltevan.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * GET 请求: 在后台线程发送, 结果交给主线程的 handler
 */
public class HttpUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void get(final String url, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 unless getResponseCode succeeds; if reading the body fails after that,
                // the handler gets the real code but an empty body.
                int code = 0;
                String body = "";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(toAscii(url)).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    code = conn.getResponseCode();
                    // Statuses from 400 up are read from the error stream, which can be null; the
                    // loop's null check then leaves the body empty.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    body = out.toString("UTF-8");
                } catch (Exception e) {
                    Log.w("HttpUtil", url, e);
                }
                final int httpCode = code;
                final String response = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only JSONException from the handler is caught here; any other
                            // exception it throws is raised on the main thread.
                            handler.onResponse(url, httpCode, response);
                        } catch (JSONException e) {
                            Log.e("HttpUtil", url, e);
                        }
                    }
                });
            }
        }).start();
    }

    /** Percent-encodes (UTF-8) the characters that may not stand raw in a request line, as Android's HTTP stack does. */
    private static String toAscii(String url) throws Exception {
        // Example: "a b" becomes "a%20b" and "é" becomes "%C3%A9"; ASCII other than space,
        // including '%' and '?', passes unchanged.
        StringBuilder sb = new StringBuilder();
        for (char c : url.toCharArray()) {
            sb.append(c > 127 || c == ' ' ? URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20") : String.valueOf(c));
        }
        return sb.toString();
    }
}
