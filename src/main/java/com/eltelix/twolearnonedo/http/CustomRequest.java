package com.eltelix.twolearnonedo.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * 自定义 JSON 请求：POST 时参数以 JSON 作为请求体发送，GET 时参数（如有）拼接到 URL 上；
 * 返回内容解析为 JSONObject。
 */
public class CustomRequest extends Request<JSONObject> {

    private static final String PROTOCOL_CHARSET = "utf-8";

    private final JSONObject params;
    private final Response.Listener<JSONObject> listener;

    public CustomRequest(int method, String url, JSONObject params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, method == Method.GET ? appendQuery(url, params) : url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    // GET 请求的参数拼接为查询串
    private static String appendQuery(String url, JSONObject params) {
        if (params == null || params.length() == 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        try {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sb.append(sep).append(URLEncoder.encode(key, PROTOCOL_CHARSET)).append('=')
                        .append(URLEncoder.encode(params.optString(key), PROTOCOL_CHARSET));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public byte[] getBody() {
        if (params == null) {
            return null;
        }
        try {
            return params.toString().getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, parseCharset(response.headers));
            return Response.success(new JSONObject(json));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError(e));
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
