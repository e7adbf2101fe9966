// Stand-in for the Volley fork (VolleyPlus layout) the app was built with; no registry serves it.
// MyStreamRequest was the fork's own upload request.
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.UnsupportedEncodingException;

/**
 * Uploads raw bytes: a POST whose body is exactly the given bytes, sent with the headers the
 * caller sets through {@link #setHeaders}; the reply body is handed over as text.
 */
public class MyStreamRequest extends Request<String> {

    private final byte[] body;
    private final Response.Listener<String> listener;

    public MyStreamRequest(String url, byte[] body, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new String(response.data, parseCharset(response.headers)));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
