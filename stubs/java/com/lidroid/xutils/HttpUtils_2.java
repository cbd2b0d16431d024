/* Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), written for this project: asynchronous GET/POST/download over HttpURLConnection. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests on a worker thread. {@code onStart} is called on the calling thread (a
 * download's is posted too); the other callback methods are posted to the main looper. Non-2xx
 * responses are failures.
 */
public class HttpUtils_2 {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils_2");
        t.setDaemon(true);
        return t;
    });

    /** Minimum gap between two onLoading calls, in milliseconds. */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private volatile int connectTimeout = 15000;
    private volatile int readTimeout = 15000;

    /** Sets the read (socket) timeout in milliseconds. */
    public HttpUtils_2 configSoTimeout(int ms) {
        this.readTimeout = ms;
        return this;
    }

    /** Sets the connect timeout in milliseconds. */
    public HttpUtils_2 configTimeout(int ms) {
        this.connectTimeout = ms;
        return this;
    }

    public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    /** Sends the request; the result is the response body decoded as UTF-8. */
    public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        // The caller gets nothing back to cancel the request with, unlike xUtils 2, whose send
        // returns an HttpHandler.
        callBack.onStart();
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                // Every request, GET included, goes to the network here, whereas xUtils 2 can
                // answer a GET from its short-lived in-memory response cache.
                conn = open(url, params);
                conn.setRequestMethod(method.name());
                if (method == HttpMethod.POST) {
                    writeBody(conn, params);
                }
                int status = conn.getResponseCode();
                if (!isSuccess(status, conn, callBack)) {
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    copy(in, body, conn.getContentLengthLong(), 0, callBack);
                }
                String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
                post(() -> callBack.onSuccess(new ResponseInfo<>(status, text)));
            } catch (IOException | RuntimeException e) {
                post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Downloads {@code url} into the file {@code target}, creating its parent directories. With
     * {@code autoResume} an existing file is continued through a Range request; {@code autoRename}
     * is accepted but ignored (the file keeps the given name).
     */
    public void download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        post(callBack::onStart);
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            File file = new File(target);
            try {
                long existing = autoResume && file.isFile() ? file.length() : 0;
                conn = open(url, null);
                if (existing > 0) {
                    conn.setRequestProperty("Range", "bytes=" + existing + "-");
                }
                int status = conn.getResponseCode();
                if (existing > 0 && status == 416) {
                    // The server has nothing past the end of the file: it is already complete.
                    post(() -> callBack.onSuccess(new ResponseInfo<>(status, file)));
                    return;
                }
                if (!isSuccess(status, conn, callBack)) {
                    return;
                }
                boolean append = existing > 0 && status == HttpURLConnection.HTTP_PARTIAL;
                long offset = append ? existing : 0;
                long length = conn.getContentLengthLong();
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create directory " + parent);
                }
                try (InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(file, append)) {
                    copy(in, out, length < 0 ? -1 : length + offset, offset, callBack);
                }
                post(() -> callBack.onSuccess(new ResponseInfo<>(status, file)));
            } catch (IOException | RuntimeException e) {
                post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    private HttpURLConnection open(String url, RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        if (params != null) {
            for (Map.Entry<String, String> h : params.getHeaders()) {
                conn.addRequestProperty(h.getKey(), h.getValue() == null ? "" : h.getValue());
            }
        }
        return conn;
    }

    /** Checks the status; for a non-2xx one reports the failure and returns false. */
    private static boolean isSuccess(int status, HttpURLConnection conn, RequestCallBack<?> callBack) {
        if (status >= 200 && status < 300) {
            return true;
        }
        String message = null;
        String body = null;
        try {
            message = conn.getResponseMessage();
            InputStream err = conn.getErrorStream();
            if (err != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (InputStream in = err) {
                    copy(in, buf, -1, 0, null);
                }
                body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException ignored) {
            // Keep whatever was read; the status code alone is enough to report.
        }
        String msg = message != null ? message : "HTTP " + status;
        HttpException error = new HttpException(status, body != null && !body.isEmpty() ? body : msg);
        post(() -> callBack.onFailure(error, msg));
        return false;
    }

    private static String formEncode(RequestParams params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.getBodyParams()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /** Writes the POST body: multipart/form-data when needed, else a UTF-8 url-encoded form. */
    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        conn.setDoOutput(true);
        if (params != null && params.isMultipart()) {
            String boundary = "----HttpUtils" + Long.toHexString(System.nanoTime());
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = conn.getOutputStream()) {
                for (Map.Entry<String, String> p : params.getBodyParams()) {
                    writeUtf8(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + p.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
                    out.write((p.getValue() == null ? "" : p.getValue()).getBytes(StandardCharsets.UTF_8));
                    writeUtf8(out, "\r\n");
                }
                for (Map.Entry<String, File> f : params.getFileParams()) {
                    File file = f.getValue();
                    writeUtf8(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                            + "\"; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out, -1, 0, null);
                    }
                    writeUtf8(out, "\r\n");
                }
                writeUtf8(out, "--" + boundary + "--\r\n");
            }
        } else {
            byte[] body = params == null ? new byte[0] : formEncode(params).getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
    }

    private static void writeUtf8(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Copies {@code in} to {@code out}, posting throttled onLoading(total, current, false) calls
     * when a callback is given; {@code current} starts at {@code offset}.
     */
    private static void copy(InputStream in, OutputStream out, long total, long offset,
            RequestCallBack<?> callBack) throws IOException {
        byte[] buf = new byte[8192];
        long current = offset;
        long lastReport = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (callBack != null && now - lastReport >= PROGRESS_INTERVAL_MS) {
                lastReport = now;
                long done = current;
                post(() -> callBack.onLoading(total, done, false));
            }
        }
        if (callBack != null) {
            long done = current;
            post(() -> callBack.onLoading(total, done, false));
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
