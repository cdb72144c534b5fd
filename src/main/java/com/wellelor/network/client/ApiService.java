package com.wellelor.network.client;

import c.b.o;
import c.b.x;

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
    @o
    c.b_2<BaseServerResponse> request(@x String url, @c.b.a_2 Object body);
}
