package com.wellelor.network.crypto;

import com.google.a.e;

import java.lang.reflect.Type;

/**
 * <p>
 * Json 转换器
 */
public class JsonConverter {

    private static final e gson = new e();

    /**
     * @param object 需要转换的对象
     * @param type 目标类型
     */
    public static <T> T convert(Object object, Type type) {
        // 先序列化后反序列化再返回
        String serialize = gson.a(object);
        T t = gson.a(serialize, type);
        return t;
    }
}
