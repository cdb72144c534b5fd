/*
 * Rewrites each outgoing request before OkHttp sends it. It sets a JSON User-Agent describing the
 * app and device and a platform header, and adds the user ID and token when user details are
 * stored. A POST with a body is re-sent with the same text under a JSON content type, and any
 * other request is rebuilt as a GET. getUserAgent takes the OS version from a vendor system
 * property read by reflection in getOsVersion, and falls back to the build's incremental version.
 */
package com.wellelor.network.client;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.wellelor.lib.utils.AppUtils;
import com.wellelor.user.JsonUtils;
import com.wellelor.user.UserSettings;
import com.wellelor.user.bean.RequestUserAgentBean;
import com.wellelor.user.bean.UserDetailsBean;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * <p>
 * HTTP 头添加拦截器
 *
 */
public final class HeaderInterceptor implements Interceptor {
    private Context context;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        //添加通用请求头
        builder.header("User-Agent", getUserAgent());
        builder.header("Baoyi-Platform", "android");

        UserDetailsBean userDetails = UserSettings.getUserDetails(context);
        if (userDetails != null) {
            // Null IDs or tokens become empty strings, because OkHttp's header builder rejects
            // null values.
            builder.header("Baoyi-UID", userDetails.getUserId() == null ? "" : userDetails.getUserId());
            builder.header("Baoyi-Token", userDetails.getToken() == null ? "" : userDetails.getToken());
        } else {
            // Without stored user details the UID and token headers are left off and the request
            // still goes ahead.
            Log.i("HeaderLog", "userInfoBean = null");
        }

        // handle request method just for post
        Request newRequest;
        RequestBody body = request.body();
        boolean isPostMethod = request.method().toLowerCase().equals("post");
        // Only a POST that carries a body is re-encoded; a POST without a body falls through to
        // the GET branch.
        if (body != null && isPostMethod) {
            Buffer buffer = new Buffer();
            // Copies the original body into a buffer so it can be read back as text.
            body.writeTo(buffer);
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = body.contentType();
            if (contentType != null) {
                // A charset named in the original content type overrides the UTF-8 default; for
                // example, "text/plain; charset=GBK" is decoded as GBK and then re-sent as UTF-8.
                charset = contentType.charset(charset);
            }
            String bodyString = null;
            if (charset != null) {
                bodyString = buffer.readString(charset);
            }
            if (bodyString == null) bodyString = "";
            // The new body always carries the JSON UTF-8 media type, whatever the original content
            // type was.
            newRequest = builder.post(
                    RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), bodyString)
            ).build();
        } else {
            // Any method other than POST, and any POST without a body, is sent as a GET.
            newRequest = builder.get().build();
        }

        return chain.proceed(newRequest);
    }

    private String getUserAgent() {
        String osVersion = getOsVersion();
        if (TextUtils.isEmpty(osVersion)) {
            // Used when the vendor property is missing, empty or unreadable.
            osVersion = Build.VERSION.INCREMENTAL;
        }
        RequestUserAgentBean userAgentBean = new RequestUserAgentBean();
        userAgentBean.setBaoYi("NovaBooks");
        userAgentBean.setBaoYiVersion(AppUtils.getVersionName(context));
        userAgentBean.setOS(Build.BRAND + " " + Build.MODEL);
        userAgentBean.setOSVersion(osVersion);
        userAgentBean.setPlatform("Android");
        userAgentBean.setPlatformVersion(Build.VERSION.RELEASE);
        userAgentBean.setAndroidId(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // The bean is serialized with JsonUtils, so the User-Agent header holds a JSON object.
        return JsonUtils.toJson(userAgentBean);
    }

    private String getOsVersion() {
        Class SystemProperties = null;
        String emuiVersion = "";
        Class[] typeArgs = new Class[1];
        typeArgs[0] = String.class;
        Object[] paramArgs = new Object[1];
        paramArgs[0] = "ro.build.version.emui";
        try {
            SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getDeclaredMethod("get", typeArgs);
            // Invokes the hidden static SystemProperties.get(String); the receiver argument is
            // ignored for a static method.
            emuiVersion = (String) method.invoke(SystemProperties, paramArgs);
            if (!TextUtils.isEmpty(emuiVersion)) {
                return emuiVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning null here, not an empty string, tells getUserAgent to fall back.
        return null;
    }
}
