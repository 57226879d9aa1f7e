// Stand-in for xUtils 3: runs one request with HttpURLConnection on a background thread and hands
// the outcome to the callback on the main looper: onSuccess with the response body as a String
// (2xx), else onError; then onFinished. A POST of the body parameters as a UTF-8 form.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HttpTask<T> implements Callback.Cancelable, Runnable {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    private final RequestParams params;
    private final Callback.CommonCallback<T> callback;
    private final AtomicBoolean done = new AtomicBoolean();
    private volatile boolean cancelled;
    private volatile HttpURLConnection conn;

    private HttpTask(RequestParams params, Callback.CommonCallback<T> callback) {
        this.params = params;
        this.callback = callback;
    }

    public static <T> Callback.Cancelable start(RequestParams params, Callback.CommonCallback<T> callback) {
        HttpTask<T> task = new HttpTask<T>(params, callback);
        POOL.execute(task);
        return task;
    }

    @Override
    public void run() {
        try {
            conn = (HttpURLConnection) new URL(params.uri).openConnection();
            if (cancelled) return;
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form(params.body).getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            String text = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (code / 100 == 2) {
                // The body is always passed on as a String cast to T. The real xUtils converts the
                // response to the callback's result type, such as JSON or a file.
                @SuppressWarnings("unchecked") T result = (T) text;
                deliver(() -> {
                    try {
                        callback.onSuccess(result);
                    } catch (Throwable e) {
                        callback.onError(e, true);
                    }
                });
            } else {
                // The real xUtils reports a failing status as an org.xutils.ex.HttpException whose
                // getCode() gives the status. Here it is a plain IOException, with the code and
                // body only in its message.
                IOException e = new IOException("HTTP " + code + ": " + text);
                deliver(() -> callback.onError(e, false));
            }
        } catch (Throwable e) {
            if (!cancelled) deliver(() -> callback.onError(e, false));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = conn;
        if (c != null) c.disconnect();
        deliver(() -> callback.onCancelled(new Callback.CancelledException("cancelled by user")));
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Posts the one outcome of this request, followed by onFinished, to the main looper. */
    private void deliver(Runnable outcome) {
        if (!done.compareAndSet(false, true)) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            outcome.run();
            callback.onFinished();
        });
    }

    private static String form(List<String[]> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            s.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
