/*
 * Declares the GetSelfIntroductionByUId POST call, whose proxy Network builds; the request is sent
 * when the Observable is subscribed, and it emits the parsed WorkDailySelfIndroctionBean.
 */
package com.eltelix.twolearnonedo.network.api;

import com.eltelix.twolearnonedo.bean.WorkDailySelfIndroctionBean;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 *描述：工作日志请求接口
 */
public interface WorkDailyApi {

    @Headers({
            "Content-Type: application/json; charset=utf8"
    })
    @POST("GetSelfIntroductionByUId")
    Observable<WorkDailySelfIndroctionBean> selfIndroction(@Body RequestBody body);


}
