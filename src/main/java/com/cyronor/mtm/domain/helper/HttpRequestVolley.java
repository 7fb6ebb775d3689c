/*
 * Holds one process-wide Volley request queue behind a lazily created singleton. Callers get the
 * instance through getInstance, which also stores the application context, and then add requests.
 * The queue is built from that stored context on first use. Each added request is tagged, and the
 * queue's response cache is emptied just before the request is queued. Pending requests can later
 * be cancelled by tag.
 */
package com.cyronor.mtm.domain.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HttpRequestVolley {

    public static final String TAG = HttpRequestVolley.class
            .getSimpleName();
    public static int MY_DEFAULT_MAX_RETRIES = 1;
    public static int MY_TIMEOUT = 5000;
    public static float MY_DEFAULT_BACKOFF_MULT = 2f;
    private static HttpRequestVolley mInstance;
    private static Context mAppContext;
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static int DISK_IMAGECACHE_QUALITY = 100;
    private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
    private RequestQueue mRequestQueue;

    public static HttpRequestVolley getInstance(Context context) {
        // Replaced on every call, even after the instance exists, by the given context's
        // application context, so no activity is kept. The queue is built from whichever one is
        // stored when getRequestQueue first runs.
        mAppContext = context.getApplicationContext();
        if (mInstance == null)
            mInstance = new HttpRequestVolley();
        return mInstance;
    }

    /**
     * Clearing the whole cache on each add means no earlier response stays stored, so every
     * request goes to the network.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().getCache().clear();
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class-wide TAG, so such requests are cancelled
        // together with untagged ones.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().getCache().clear();
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Checks the field directly rather than calling getRequestQueue, so cancelling never
        // creates a queue.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Requires getInstance to have run first; otherwise mAppContext is still null when the queue
     * is built.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mAppContext);
        }

        return mRequestQueue;
    }
}
