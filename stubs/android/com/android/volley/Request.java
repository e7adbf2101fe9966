// Stand-in for the Volley fork (VolleyPlus layout) the app was built with; no registry serves it.
package com.android.volley;

import com.android.volley.error.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request run by a {@link RequestQueue}. Subclasses give the body and turn the reply into
 * their result type; the queue sends it, retries it per its {@link RetryPolicy} and delivers the
 * outcome on the main thread.
 */
public abstract class Request<T> {

    /** HTTP methods (written as {@code Request.Method.POST} or through any subclass). */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private boolean shouldCache = true;
    private Map<String, String> headers = new HashMap<String, String>();

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** Whether the reply may come from / go to the HTTP cache (the queue keeps no cache itself). */
    public Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** Extra request headers, sent as given. */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** The request body, or null for none. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        // Volley's Request gives form-urlencoded with UTF-8 here; this stub gives octet-stream.
        return "application/octet-stream";
    }

    /** Turns the server's 2xx reply into the result, or into an error when it cannot be parsed. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Hands the result to the caller's listener (called on the main thread). */
    protected abstract void deliverResponse(T response);

    /** Hands the error to the caller's error listener (called on the main thread). */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /** The charset named in the reply's Content-Type header, UTF-8 when none is named. */
    protected static String parseCharset(Map<String, String> headers) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        // Volley's HttpHeaderParser.parseCharset falls back to ISO-8859-1 instead.
        return "UTF-8";
    }
}
