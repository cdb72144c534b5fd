package com.wellelor.user.parser;

import com.wellelor.user.bean.SerializableBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回业务bean的解析器抽象类
 * 用来返回业务bean的解析器，统一对外接口，使用范型构造内部方法。
 * T必须为实现SerializableBean接口的业务bean。
 */
public abstract class AbstractParser<T extends SerializableBean> {

    /**
     * 从特定JSONObject对象中解析返回T对应对象。
     * @param mJsonObject 从json的String中得到的JSONObject对象。
     * @return T对应的对象，为实现了SerializableBean接口的业务bean。
     */
    public abstract T parser(JSONObject mJsonObject) throws JSONException;
}
