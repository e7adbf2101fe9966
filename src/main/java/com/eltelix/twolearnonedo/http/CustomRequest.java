/*
 * Sends the given JSON object as the request body and parses the response into a JSONObject,
 * passing every argument straight through to JsonObjectRequest.
 */
package com.eltelix.twolearnonedo.http;

import com.android.volley.Response;
import com.android.volley.request.JsonObjectRequest;

import org.json.JSONObject;

/**
 * 自定义 JSON 请求：参数以 JSON 作为请求体发送（GET 请求传 null）；
 * 返回内容解析为 JSONObject（同 JsonObjectRequest）。
 */
public class CustomRequest extends JsonObjectRequest {

    public CustomRequest(int method, String url, JSONObject params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }
}
