/*
 * Static entry points that POST to a URL through the shared ApiClient and deliver the envelope
 * asynchronously to a ResponseCallback. Each call goes through getApiService, which configures the
 * singleton client on first use and reuses its cached proxy after that.
 */
package com.wellelor.network.crypto;

import android.content.Context;

import com.wellelor.network.client.ApiClient;
import com.wellelor.network.client.ApiService;
import com.wellelor.network.client.BaseServerResponse;
import com.wellelor.network.client.HeaderInterceptor;
import com.wellelor.network.client.ResponseCallback;

import retrofit2.Call;

/**
 * <p>
 *     网络请求工具类
 * </p>
 */

public class ApiRequests {

    /**
     * 以空对象作为消息体发起请求
     */
    public static <T> void request(Context context, String url, ResponseCallback<T> callback) {
        // A bare Object has no fields, so Gson sends it as an empty JSON object.
        request(context, url, new Object(), callback);
    }

    /**
     * 发起请求,结果回调到 callback
     */
    public static <T> void request(Context context, String url, Object object, ResponseCallback<T> callback) {
        ApiService apiService = getApiService(context.getApplicationContext());
        Call<BaseServerResponse> call = apiService.request(url, object);
        // enqueue runs the call asynchronously, and the result arrives through the callback's
        // onResponse or onFailure.
        call.enqueue(callback);
    }

    /**
     * 获取 ApiService 实例
     */
    public static ApiService getApiService(Context context) {
        // A new HeaderInterceptor is created on each call, but only the first one is installed,
        // because configure builds the client just once.
        return ApiClient.getInstance()
                .configure(context, new HeaderInterceptor(context))
                .create(ApiService.class);
    }
}
