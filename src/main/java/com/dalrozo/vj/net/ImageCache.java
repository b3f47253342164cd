/*
 * Fetches an image over HTTP on a new thread per call and stores it as a file in the app's cache
 * directory, named from the URL's hash code. The worker thread does the network and disk work,
 * then posts one result to the main looper, so the listener never runs on the worker thread.
 */
package com.dalrozo.vj.net;

import android.os.Handler;
import android.os.Looper;

import com.dalrozo.vj.outside.android.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image into the application's cache directory (x.Ext.init must have run) off the
 * caller's thread, and answers on the main looper. A URL already downloaded is not fetched again.
 */
public class ImageCache {

    /**
     * Exactly one of the two methods is called for each load, on the main thread.
     */
    public interface ImageLoadListener {
        void onLoaded(File file);

        void onFailed();
    }

    public static void load(final String url, final ImageLoadListener listener) {
        // The name is the hash code in unsigned hex: a hash of -1 gives "vj_image_ffffffff".
        final File file = new File(x.app().getCacheDir(), "vj_image_" + Integer.toHexString(url.hashCode()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean loaded = file.exists();
                if (!loaded) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // Any 2xx status counts as success: 204 / 100 is 2, while a 404 leaves
                        // loaded false and leads to onFailed.
                        if (connection.getResponseCode() / 100 == 2) {
                            InputStream in = connection.getInputStream();
                            OutputStream out = new FileOutputStream(file);
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                            out.close();
                            in.close();
                            loaded = true;
                        }
                        connection.disconnect();
                    } catch (IOException e) {
                        // Deleting a partly written file keeps the exists check from treating it
                        // as a finished download on a later call.
                        file.delete();
                    }
                }
                final boolean fLoaded = loaded;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (fLoaded) {
                            listener.onLoaded(file);
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
