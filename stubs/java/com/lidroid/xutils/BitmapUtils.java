/* Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils), written for this project: loads images from http(s) URLs or files into ImageViews. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from an http(s) URL or a local file path in an {@link ImageView}, with a loading
 * image, a failure image and a shared in-memory cache.
 */
public class BitmapUtils {

    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });

    /** Memory cache shared by all instances, sized in kilobytes to 1/8 of the heap. */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount() / 1024);
                }
            };

    /** Latest url asked for each view, so a slow older load does not overwrite a newer one. */
    private static final Map<ImageView, String> PENDING = Collections.synchronizedMap(new WeakHashMap<>());

    private int loadingImage;
    private int loadFailedImage;
    private Bitmap.Config defaultBitmapConfig = Bitmap.Config.ARGB_8888;
    private boolean memoryCacheEnabled = true;

    /** The context is not kept: each view supplies its own resources. */
    public BitmapUtils(Context context) {
    }

    /** Image resource shown while loading (0 for none). */
    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImage = resId;
        return this;
    }

    /** Image resource shown when loading fails (0 for none). */
    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
        return this;
    }

    /** Bitmap config used when the display config does not set one. */
    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        this.defaultBitmapConfig = config;
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        this.memoryCacheEnabled = enabled;
        return this;
    }

    /** Shows the loading image, then the image at {@code url} (or the failure image) once loaded. */
    public void display(ImageView view, String url, BitmapDisplayConfig config) {
        if (loadingImage != 0) {
            view.setImageResource(loadingImage);
        }
        if (url == null || url.isEmpty()) {
            PENDING.remove(view);
            showFailed(view);
            return;
        }
        PENDING.put(view, url);
        // Only memory is cached here. xUtils' BitmapUtils also keeps a disk cache.
        Bitmap cached = memoryCacheEnabled ? CACHE.get(url) : null;
        if (cached != null) {
            PENDING.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        // Only the bitmap config is read from the display config here. xUtils also applies its
        // size limit and its loading and failure images.
        Bitmap.Config bitmapConfig = config != null && config.getBitmapConfig() != null
                ? config.getBitmapConfig() : defaultBitmapConfig;
        boolean useCache = memoryCacheEnabled;
        EXECUTOR.execute(() -> {
            Bitmap bitmap = load(url, bitmapConfig);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (bitmap != null && useCache) {
                    CACHE.put(url, bitmap);
                }
                if (!url.equals(PENDING.get(view))) {
                    return; // the view has been given another url meanwhile
                }
                PENDING.remove(view);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    showFailed(view);
                }
            });
        });
    }

    private void showFailed(ImageView view) {
        if (loadFailedImage != 0) {
            view.setImageResource(loadFailedImage);
        }
    }

    /** Decodes the image, or returns null on any error. */
    private static Bitmap load(String url, Bitmap.Config bitmapConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = bitmapConfig;
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            String path = lower.startsWith("file://") ? url.substring("file://".length()) : url;
            return BitmapFactory.decodeFile(path, options);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
