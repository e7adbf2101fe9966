/*
 * Declares the sharetopic POST call: the caller supplies the JSON RequestBody, and Gson parses the
 * reply into a NormalResponseBean emitted by an Observable.
 */
package com.eltelix.twolearnonedo.network.api;

import com.eltelix.twolearnonedo.bean.NormalResponseBean;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 *描述：客户端分享话题请求
 */

public interface TopicCommunityApi {

    @Headers({
            "Content-Type: application/json; charset=utf8"
    })
    @POST("sharetopic")
    Observable<NormalResponseBean> sharetopic(@Body RequestBody body);

}
