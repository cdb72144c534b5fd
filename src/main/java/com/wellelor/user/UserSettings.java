/*
 * Defines the keys of the "user" SharedPreferences file and holds the static in-memory userInfo
 * that the account screens read. USER_INFO holds the credential JSON written by the login screens
 * and parsed by getUserInfo. USER_INFO_DETAILS holds a UserDetailsBean serialized as JSON.
 */
package com.wellelor.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellelor.lib.utils.SpUtils;
import com.wellelor.user.bean.UserDetailsBean;

public class UserSettings {
    public static final String SHARED_USER = "user";
    public static final String USER_INFO = "user_info";
    public static final String USER_INFO_DETAILS = "user_info_details";
    public static final String USER_LOGIN_IS_AUTOMATIC = "USER_LOGIN_AUTOMATIC";
    public static UserInfoBean userInfo;

    public static void saveUserInfo(Context context) {
        saveUserInfo(context, true);
    }

    /**
     * Clears the whole "user" file only when isAutoLogin is false. With true, as from the
     * one-argument overload, nothing is written.
     */
    public static void saveUserInfo(Context context, boolean isAutoLogin) {
        if(!isAutoLogin)
            SpUtils.clear(context, UserSettings.SHARED_USER);
    }

    public static UserInfoBean getUserInfo(Context context) {
        String json = (String) SpUtils.get(context, SHARED_USER, USER_INFO, "");
        return new UserInfoParser().parseUserInfo(json);
    }

    public static void saveUserDetails(Context context, UserDetailsBean bean) {
        // Opens the file directly with the multi-process flag, so a process that opens it again
        // reloads values written by another process.
        SharedPreferences sp = context.getSharedPreferences(SHARED_USER, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        String json = JsonUtils.toJson(bean);
        SpUtils.putToPreferences(sp, USER_INFO_DETAILS, json);
    }

    public static UserDetailsBean getUserDetails(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_USER, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        String json = (String) SpUtils.getFromPreferences(sp, USER_INFO_DETAILS, "");
        // Returns null when nothing is stored or the stored text cannot be parsed.
        return JsonUtils.fromJson(json, UserDetailsBean.class);
    }
}
