// Stand-in for the Volley fork (VolleyPlus layout) the app was built with; no registry serves it.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * Why a request failed. {@link #networkResponse} is set when the server answered with a non-2xx
 * status, and is null for timeouts, network errors and parse errors (the cause is then set).
 */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        this.networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
