/*
 * Builds a UserAccountBean from a JSONObject. Each of Sex, NickName and Token is read only when
 * its key exists, so absent keys leave null fields.
 */
package com.wellelor.user.parser;

import com.wellelor.user.bean.UserAccountBean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountParser extends AbstractParser<UserAccountBean> {


    @Override
    public UserAccountBean parser(JSONObject mJsonObject) throws JSONException {
        UserAccountBean mUserAccountBean = new UserAccountBean();

        if (mJsonObject.has("Sex")) {
            mUserAccountBean.setSex(mJsonObject.getString("Sex"));
        }
        if (mJsonObject.has("NickName")) {
            mUserAccountBean.setNickName(mJsonObject.getString("NickName"));
        }
        // A JSONException from any getString call propagates to the caller instead of returning a
        // partial bean.
        if (mJsonObject.has("Token")) {
            mUserAccountBean.setToken(mJsonObject.getString("Token"));
        }

        return mUserAccountBean;
    }
}
