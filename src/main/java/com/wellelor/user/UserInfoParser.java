/*
 * Turns a server response string into a UserInfoBean. ResponseMapParser.parseToMap splits the
 * string into key/value strings, and this class only copies the known keys into the bean,
 * converting Amount and Integral to doubles. A null map gives a null result, while any non-null
 * map, even an empty one, gives a bean.
 */
package com.wellelor.user;

import android.text.TextUtils;

import com.wellelor.lib.utils.ResponseMapParser;

import java.util.Map;

public class UserInfoParser {

    public UserInfoBean parseUserInfo(String result) {

        UserInfoBean mUserInfoBean = null;
        Map<String, String> resultMap = ResponseMapParser.parseToMap(result);

        if (null != resultMap) {
            mUserInfoBean = new UserInfoBean();
            // Each key is copied only when its value is non-empty, so an empty or missing entry
            // leaves that setter uncalled rather than storing "". Keys are matched exactly as
            // written, for example "EMail" and "WeiXin".
            if (!TextUtils.isEmpty(resultMap.get("Mode"))) {
                mUserInfoBean.setMode(resultMap.get("Mode"));
            }
            if (!TextUtils.isEmpty(resultMap.get("UserId"))) {
                mUserInfoBean.setUserId(resultMap.get("UserId"));
            }
            if (!TextUtils.isEmpty(resultMap.get("Address"))) {
                mUserInfoBean.setAddress(resultMap.get("Address"));
            }
            if (!TextUtils.isEmpty(resultMap.get("Answer"))) {
                mUserInfoBean.setAnswer(resultMap.get("Answer"));
            }
            if (!TextUtils.isEmpty(resultMap.get("CreateTime"))) {
                mUserInfoBean.setCreateTime(resultMap.get("CreateTime"));
            }
            if (!TextUtils.isEmpty(resultMap.get("EMail"))) {
                mUserInfoBean.setEMail(resultMap.get("EMail"));
            }

            if (!TextUtils.isEmpty(resultMap.get("UserName"))) {
                mUserInfoBean.setUserName(resultMap.get("UserName"));
            }
            if (!TextUtils.isEmpty(resultMap.get("Passwd"))) {
                mUserInfoBean.setPasswd(resultMap.get("Passwd"));
            }

            if (!TextUtils.isEmpty(resultMap.get("Phone"))) {
                mUserInfoBean.setPhone(resultMap.get("Phone"));
            }
            if (!TextUtils.isEmpty(resultMap.get("Problem"))) {
                mUserInfoBean.setProblem(resultMap.get("Problem"));
            }
            if (!TextUtils.isEmpty(resultMap.get("QQ"))) {
                mUserInfoBean.setQQ(resultMap.get("QQ"));
            }
            if (!TextUtils.isEmpty(resultMap.get("Sex"))) {
                mUserInfoBean.setSex(resultMap.get("Sex"));
            }
            if (!TextUtils.isEmpty(resultMap.get("State"))) {
                mUserInfoBean.setState(resultMap.get("State"));
            }
            if (!TextUtils.isEmpty(resultMap.get("WeiXin"))) {
                mUserInfoBean.setWeixin(resultMap.get("WeiXin"));
            }

            // Amount and Integral each have their own try block. A malformed Amount such as "12a"
            // is logged and skipped, and Integral is still parsed.
            try {
                if (!TextUtils.isEmpty(resultMap.get("Amount"))) {
                    mUserInfoBean.setAmount(Double.parseDouble(resultMap
                            .get("Amount")));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                if (!TextUtils.isEmpty(resultMap.get("Integral"))) {
                    mUserInfoBean.setIntegral(Double.parseDouble(resultMap
                            .get("Integral")));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The bean may have only some fields set; callers get null only when the map itself was
        // null.
        return mUserInfoBean;
    }

}
