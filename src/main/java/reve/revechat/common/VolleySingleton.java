/*
 * Builds lazily, on the first getInstance call, one Volley request queue on the application
 * context and an ImageLoader backed by an in-memory LRU cache of bitmaps. App.onCreate must have
 * run first, since the constructor takes its context from App.getInstance().
 */
package reve.revechat.common;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import reve.revechat.application.App;

/**
 * One Volley request queue for the whole app, and an image loader with an in-memory cache of
 * pictures (profile pictures, chat images).
 */
public class VolleySingleton {

    private static VolleySingleton sInstance = null;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(App.getInstance().getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // an eighth of the heap, counted in kilobytes
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Entries are counted in kilobytes to match the limit; with a 256 MB heap the
                    // limit is 262,144 KB / 8 = 32,768 KB, and the least recently used bitmaps are
                    // evicted past it.
                    return bitmap.getByteCount() / 1024;
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two threads calling at once cannot build two queues.
     */
    public static synchronized VolleySingleton getInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
