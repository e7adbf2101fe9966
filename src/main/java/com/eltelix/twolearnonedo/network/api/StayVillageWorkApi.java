/*
 * Declares the POST call to getbltime: the caller supplies the JSON body, and the Gson-parsed
 * BlTimeBean is emitted by an RxJava Observable.
 */
package com.eltelix.twolearnonedo.network.api;

import com.eltelix.twolearnonedo.bean.BlTimeBean;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 *描述：驻留农村请求接口
 */
public interface StayVillageWorkApi {

    @Headers({
            "Content-Type: application/json; charset=utf8"
    })
    @POST("getbltime")
    Observable<BlTimeBean> getBltime(@Body RequestBody body);

}
