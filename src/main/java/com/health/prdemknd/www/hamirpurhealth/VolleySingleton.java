package com.health.prdemknd.www.hamirpurhealth;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one request queue that every screen, request class and service of the app adds to.
 */
public class VolleySingleton {

    private static VolleySingleton singleton = null;
    private RequestQueue requestQueue;

    private VolleySingleton() {
        requestQueue = Volley.newRequestQueue(RootContext.getContext());
    }

    /**
     * Synchronized so two threads asking at once still share one queue; only the first call
     * creates it.
     */
    public static synchronized VolleySingleton getSingleton() {
        if (singleton == null)
            singleton = new VolleySingleton();
        return singleton;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
