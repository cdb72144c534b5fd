/*
 * Builds a BaseHttpResponse from a JSONObject, copying State, Data and Msg only when each key is
 * present.
 */
package com.wellelor.user.parser;

import com.wellelor.user.bean.BaseHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpParser extends AbstractParser<BaseHttpResponse> {


    public BaseHttpParser() {
        super();
    }

    @Override
    public BaseHttpResponse parser(JSONObject mJsonObject) throws JSONException {
        BaseHttpResponse mBaseHttpResponse = new BaseHttpResponse();

        if (mJsonObject.has("State")) {
            // getBoolean throws JSONException when State holds neither a boolean nor a
            // "true"/"false" string. The exception leaves the method without returning a result.
            mBaseHttpResponse.setState(mJsonObject.getBoolean("State"));
        }
        if (mJsonObject.has("Data")) {
            mBaseHttpResponse.setData(mJsonObject.getString("Data"));
        }
        if (mJsonObject.has("Msg")) {
            mBaseHttpResponse.setMsg(mJsonObject.getString("Msg"));
        }

        return mBaseHttpResponse;
    }
}
