package com.eltelix.twolearnonedo.http;

import com.android.volley.Response;
import com.android.volley.request.JsonObjectRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * 自定义 JSON 请求：POST 时参数以 JSON 作为请求体发送，GET 时参数（如有）拼接到 URL 上；
 * 返回内容解析为 JSONObject（同 JsonObjectRequest）。
 */
public class CustomRequest extends JsonObjectRequest {

    private static final String PROTOCOL_CHARSET = "utf-8";

    public CustomRequest(int method, String url, JSONObject params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, method == Method.GET ? appendQuery(url, params) : url,
                method == Method.GET ? null : params, listener, errorListener);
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
}
