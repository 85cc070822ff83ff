/*
 * Keeps one process-wide Volley request queue and an image loader whose bitmaps sit in a small
 * in-memory LRU cache, both built on the first call to obtenerInstancia. Requests go through
 * agregarARequestQueue, which gives them a fixed timeout and fetches the queue via
 * obtenerRequestQueue. After creation, every call to obtenerRequestQueue also clears the queue's
 * response cache.
 */
package yuju.yujulibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class YujuColaSingleton{

    private static YujuColaSingleton sInstancia;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * Set only by the constructor, so the context passed on the first obtenerInstancia call is the
     * one kept.
     */
    private static Context sCtx;

    private YujuColaSingleton(Context ctx) {
        sCtx = ctx;
        mRequestQueue = null;
        // The field is nulled first so obtenerRequestQueue takes the create branch rather than the
        // cache-clearing one.
        mRequestQueue = obtenerRequestQueue();

        mImageLoader = new ImageLoader(mRequestQueue,
                new ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap>
                            cache = new LruCache<String, Bitmap>(20);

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
     * Synchronized so concurrent first calls build a single instance; contexts passed on later
     * calls are ignored.
     */
    public static synchronized YujuColaSingleton obtenerInstancia(Context context) {
        if (sInstancia == null) {
            sInstancia = new YujuColaSingleton(context);
        }
        return sInstancia;
    }

    public RequestQueue obtenerRequestQueue() {
        if (mRequestQueue == null) {
            // Asegurar que estamos utilizando el contexto de la aplicación,
            // el cual está activo mientras el proceso de la aplicación lo está también...
            mRequestQueue = Volley.newRequestQueue(sCtx.getApplicationContext());
        } else {
            // Runs on each later call, including every agregarARequestQueue, so cached responses
            // are dropped before each add.
            mRequestQueue.getCache().clear();
        }
        return mRequestQueue;
    }

    public <T> void agregarARequestQueue(Request<T> req) {
        // 5 * 1000 = 5000 ms timeout with 0 retries, so a request fails after its first timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        obtenerRequestQueue().add(req);
    }

    public ImageLoader obtenerImageLoader() {
        return mImageLoader;
    }
}
