/*
 * Holds one Volley RequestQueue for the whole process and adds requests to it.
 */
package com.eltelix.twolearnonedo.manager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * 网络请求管理：整个应用共用一个 Volley 请求队列。
 * getInstance() 也会在上传线程中调用，所以单例的创建是线程安全的。
 */
public class EduVolleyManager {

    // Volley 默认的网络线程数
    private static final int NETWORK_THREAD_POOL_SIZE = 4;

    private final RequestQueue requestQueue;

    private EduVolleyManager() {
        requestQueue = new RequestQueue(NETWORK_THREAD_POOL_SIZE);
    }

    /**
     * Holder is loaded, and the instance created, on the first getInstance call. JVM class
     * initialisation runs once under a lock, so concurrent callers get the same object.
     */
    private static class Holder {
        static final EduVolleyManager instance = new EduVolleyManager();
    }

    public static EduVolleyManager getInstance() {
        return Holder.instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * 加入请求队列，结果在主线程回调
     */
    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }
}
