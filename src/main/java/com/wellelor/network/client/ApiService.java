package com.wellelor.network.client;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * <p>
 * 统一请求接口
 *
 */

public interface ApiService {

    /**
     * 请求数据
     *
     * @param url 请求地址
     * @param body 消息体
     * @return 返回响应
     */
    @POST
    Call<BaseServerResponse> request(@Url String url, @Body Object body);
}
