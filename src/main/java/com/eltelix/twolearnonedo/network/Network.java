/*
 * Builds and caches the Retrofit service proxies for three remote APIs. Each getter creates its
 * proxy on the first call, using a Retrofit instance pointed at that API's base URL from
 * TwoLearnConstant, and returns the same proxy on later calls. All three share one OkHttpClient,
 * one Gson converter factory and one RxJava call adapter factory, so connection handling and
 * parsing setup are common to every API.
 */
package com.eltelix.twolearnonedo.network;

import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.network.api.StayVillageWorkApi;
import com.eltelix.twolearnonedo.network.api.TopicCommunityApi;
import com.eltelix.twolearnonedo.network.api.WorkDailyApi;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Network {

    /**
     * Shared by every Retrofit instance below, so all three APIs use one connection pool and one
     * dispatcher.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();
    private static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private static CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();

    //工作日志网络请求
    private static WorkDailyApi workDailyApi;
    //驻留农村网络请求
    private static StayVillageWorkApi stayVillageWorkApi;
    //话题社区网络请求
    private static TopicCommunityApi topicCommunityApi;

    public static WorkDailyApi getWorkDailyApi(){
        if (workDailyApi==null){
            // Retrofit resolves the relative paths declared in WorkDailyApi against this base URL,
            // and it rejects a base URL whose path does not end in a slash.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(TwoLearnConstant.WORK_DAILY_BASE)
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
            // create returns a proxy that builds each request from the interface annotations;
            // keeping it in the field means Retrofit is built once per API rather than on every
            // call.
            workDailyApi = retrofit.create(WorkDailyApi.class);
        }
        return workDailyApi;
    }

    public static StayVillageWorkApi getStayVillageWorkApi(){
        if (stayVillageWorkApi==null){
            // Same construction as getWorkDailyApi; only the base URL and the interface differ.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(TwoLearnConstant.STAYVILLAGE_BASE)
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
            stayVillageWorkApi = retrofit.create(StayVillageWorkApi.class);
        }
        return stayVillageWorkApi;
    }

    public static TopicCommunityApi getTopicCommunityApi(){
        if (topicCommunityApi==null){
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(TwoLearnConstant.TOPIC_BASE)
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
            topicCommunityApi = retrofit.create(TopicCommunityApi.class);
        }
        return topicCommunityApi;
    }

}
