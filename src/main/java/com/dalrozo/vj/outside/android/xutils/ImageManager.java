/*
 * Declares image loading. bind overloads load a URL into an ImageView, with optional options and
 * callback. loadDrawable and loadFile fetch without a view and return a Cancelable. Two methods
 * clear the memory and file caches.
 */
package com.dalrozo.vj.outside.android.xutils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalrozo.vj.outside.android.xutils.common.Callback;
import com.dalrozo.vj.outside.android.xutils.image.ImageOptions;

import java.io.File;

public interface ImageManager {
    void bind(ImageView imageView, String url, ImageOptions options, Callback.CommonCallback<Drawable> callback);

    void bind(ImageView imageView, String url, ImageOptions options);

    void bind(ImageView imageView, String url, Callback.CommonCallback<Drawable> callback);

    void bind(ImageView imageView, String url);

    void clearMemCache();

    void clearCacheFiles();

    Callback.Cancelable loadDrawable(String url, ImageOptions options, Callback.CommonCallback<Drawable> callback);

    /**
     * Uses a CacheCallback rather than a CommonCallback.
     */
    Callback.Cancelable loadFile(String url, ImageOptions options, Callback.CacheCallback<File> callback);
}
