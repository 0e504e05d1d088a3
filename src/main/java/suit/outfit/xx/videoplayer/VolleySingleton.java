/*
 * Process-wide holder of one Volley request queue and one ImageLoader backed by a small in-memory
 * bitmap cache. getInstance creates it lazily, and callers then add tagged requests through
 * addToRequestQueue.
 */
package suit.outfit.xx.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * Kept from the first getInstance call; contexts passed in later calls are ignored.
     */
    private Context context;

    private VolleySingleton(Context context) {
        this.context = context;
        // requestQueue is still null at this point, so this call creates it.
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // The default sizeOf counts entries, so the cache holds at most 20 bitmaps.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }
        });
    }

    // Creates the instance, and with it the one request queue, on the first call only
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the application context so that the queue holds no activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets a caller cancel this group of requests later with the queue's
        // cancelAll(tag).
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
