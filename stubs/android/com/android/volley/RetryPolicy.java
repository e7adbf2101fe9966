// Stand-in for the Volley fork (VolleyPlus layout) the app was built with; no registry serves it.
package com.android.volley;

import com.android.volley.error.VolleyError;

/** How long one attempt of a request may take and whether a failed attempt is tried again. */
public interface RetryPolicy {

    /** Connect and read timeout of the next attempt, in milliseconds. */
    int getCurrentTimeout();

    /** Prepares the next attempt after {@code error}, or throws it when no attempt is left. */
    void retry(VolleyError error) throws VolleyError;
}
