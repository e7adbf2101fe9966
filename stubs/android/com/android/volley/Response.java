// Stand-in for the Volley fork (VolleyPlus layout) the app was built with; no registry serves it.
package com.android.volley;

import com.android.volley.error.VolleyError;

/** The parsed outcome of a request: either a result or an error. */
public class Response<T> {

    /** Receives the parsed result, on the main thread. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Receives timeouts, network errors, non-2xx replies and parse errors, on the main thread. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    /**
     * Takes no cache entry, unlike Volley's success(result, cacheEntry).
     */
    public static <T> Response<T> success(T result) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
