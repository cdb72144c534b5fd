package com.wellelor.network.crypto;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * <p>
 * Json 转换器
 */
public class JsonConverter {

    private static final Gson gson = new Gson();

    /**
     * @param object 需要转换的对象
     * @param type 目标类型
     */
    public static <T> T convert(Object object, Type type) {
        // 先序列化后反序列化再返回
        String serialize = gson.toJson(object);
        return gson.fromJson(serialize, type);
    }
}
