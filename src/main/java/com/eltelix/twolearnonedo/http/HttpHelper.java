/*
 * Contract for supplying Volley callbacks: one listener that receives a successful JSONObject
 * reply and one that receives a request error.
 */
package com.eltelix.twolearnonedo.http;

import com.android.volley.Response;

import org.json.JSONObject;

public interface HttpHelper {
    /**
     * 处理成功后的返回方法
     * @return 返回一个自定义的Response.Listener<JSONObject>对象
     */
    public Response.Listener<JSONObject> reqSuccessListener();
    /**
     * 处理错误后的返回方法
     * @return 返回一个自定义的Response.ErrorListener对象
     */
    public Response.ErrorListener reqErrorListener();
}
