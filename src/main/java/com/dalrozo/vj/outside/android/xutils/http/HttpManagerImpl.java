/*
 * Carries out GET and POST requests with HttpURLConnection, either blocking on the caller's thread
 * (the requestSync family) or on a shared thread pool with the result posted to the main looper
 * (get, post, request). Both paths meet in execute, which builds the body, reads the answer as
 * UTF-8 text and throws for a status outside 200–299. The result handed back is always that text,
 * whatever result type the caller names.
 */
package com.dalrozo.vj.outside.android.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.dalrozo.vj.outside.android.xutils.HttpManager;
import com.dalrozo.vj.outside.android.xutils.common.Callback;
import com.dalrozo.vj.outside.android.xutils.http.body.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request on a worker thread and answers on the main looper: a 2xx status hands the
 * body text to onSuccess, anything else reaches onError; onFinished comes last. A POST sends the
 * body set whole, else its parameters as a form, multipart when one of them is a File.
 */
public final class HttpManagerImpl implements HttpManager {
    /**
     * A cached pool makes threads as requests need them and reuses idle ones, so concurrent
     * requests do not wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    @Override
    public <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable {
        return requestSync(HttpMethod.GET, params, resultType);
    }

    @Override
    public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable {
        return requestSync(HttpMethod.POST, params, resultType);
    }

    /**
     * resultType is not used for any conversion; the unchecked cast only holds at the caller when
     * T can hold a String.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T requestSync(HttpMethod method, RequestParams params, Class<T> resultType) throws Throwable {
        return (T) execute(method, params);
    }

    /**
     * The callback is not called here; the body text is returned as in the other overload.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T requestSync(HttpMethod method, RequestParams params, Callback.TypedCallback<T> callback) throws Throwable {
        return (T) execute(method, params);
    }

    @Override
    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.GET, params, callback);
    }

    @Override
    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.POST, params, callback);
    }

    /**
     * Returns at once. Failures of any kind in execute, runtime ones included, reach onError
     * rather than the pool thread. The returned Cancelable has no members, and onCancelled is
     * never called from here.
     */
    @Override
    public <T> Callback.Cancelable request(final HttpMethod method, final RequestParams params,
                                           final Callback.CommonCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                String body = null;
                try {
                    body = execute(method, params);
                } catch (Throwable e) {
                    error = e;
                }
                final Throwable fError = error;
                final String fBody = body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (fError == null) {
                            callback.onSuccess((T) fBody);
                        } else {
                            // isOnCallback is always false here, since the error comes from the
                            // request and not from the callback.
                            callback.onError(fError, false);
                        }
                        // Called after either branch, so it is always the last call a request
                        // makes.
                        callback.onFinished();
                    }
                });
            }
        });
        return new Callback.Cancelable() {
        };
    }

    private static String execute(HttpMethod method, RequestParams params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(params.getUri()).openConnection();
        // Connect and read each time out after 15 seconds with a SocketTimeoutException, which is
        // an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(method.name());
        // A GET sends only the URI; the parameters and the body are used for POST alone.
        if (method == HttpMethod.POST) {
            connection.setDoOutput(true);
            byte[] content;
            StringBody requestBody = params.getRequestBody();
            // A body set whole takes precedence, and the parameters are then not sent.
            if (requestBody != null) {
                connection.setRequestProperty("Content-Type", requestBody.getContentType());
                content = requestBody.getContent();
            } else if (!hasFile(params)) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, Object> entry : params.getParameters().entrySet()) {
                    // Parameters go out in insertion order, each name and value URL-encoded as
                    // UTF-8: {q: "a b", n: 3} becomes "q=a+b&n=3".
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                content = form.toString().getBytes("UTF-8");
            } else {
                // The nanosecond clock makes the boundary differ between requests, so it is
                // unlikely to appear in the content.
                String boundary = "----vj" + System.nanoTime();
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                ByteArrayOutputStream multipart = new ByteArrayOutputStream();
                for (Map.Entry<String, Object> entry : params.getParameters().entrySet()) {
                    multipart.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"").getBytes("UTF-8"));
                    // A File part carries the file's name and its raw bytes, read whole into
                    // memory; any other value is sent as its string form.
                    if (entry.getValue() instanceof File) {
                        File file = (File) entry.getValue();
                        multipart.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        multipart.write(Files.readAllBytes(file.toPath()));
                    } else {
                        multipart.write(("\r\n\r\n" + entry.getValue()).getBytes("UTF-8"));
                    }
                    multipart.write("\r\n".getBytes("UTF-8"));
                }
                // The closing boundary adds "--" to mark the end of the parts.
                multipart.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                content = multipart.toByteArray();
            }
            OutputStream out = connection.getOutputStream();
            out.write(content);
            out.close();
        }
        int status = connection.getResponseCode();
        // Error statuses are read from the error stream, which can be null, hence the check below.
        InputStream in = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        String text = bytes.toString("UTF-8");
        // The body is still read and put into the message, for example "HTTP 404: Not Found" when
        // the server sends that text.
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP " + status + ": " + text);
        }
        return text;
    }

    /**
     * True as soon as any parameter value is a File; false when there are no parameters.
     */
    private static boolean hasFile(RequestParams params) {
        for (Object value : params.getParameters().values()) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }
}
