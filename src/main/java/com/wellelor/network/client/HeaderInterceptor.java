package com.wellelor.network.client;

import a.aa;
import a.ab;
import a.ac;
import a.u;
import a.v;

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

/**
 * <p>
 * HTTP 头添加拦截器
 *
 */
public final class HeaderInterceptor implements u {
    private Context context;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Adds identity headers to every request and re-encodes POST bodies as JSON with UTF-8.
     */
    @Override
    public ac a(u.a_2 chain) throws IOException {
        aa request = chain.a();
        aa.a_2 builder = request.e();

        //添加通用请求头
        builder.b("User-Agent", getUserAgent());
        builder.b("Baoyi-Platform", "android");

        UserDetailsBean userDetails = UserSettings.getUserDetails(context);
        if (userDetails != null) {
            // Null user ID and token are sent as empty strings; when there are no user details,
            // the headers are left out.
            builder.b("Baoyi-UID", userDetails.getUserId() == null ? "" : userDetails.getUserId());
            builder.b("Baoyi-Token", userDetails.getToken() == null ? "" : userDetails.getToken());
        } else {
            String string = "userInfoBean = null";
            Log.i("HeaderLog", string);
        }

        // handle request method just for post
        aa newRequest;
        ab body = request.d();
        boolean isPostMethod = request.b().toLowerCase().equals("post");
        // The body is read into a buffer and decoded with its declared charset, falling back to
        // UTF-8, then rebuilt with a JSON UTF-8 content type no matter what the original type was.
        if (body != null && isPostMethod) {
            b.c_2 buffer = new b.c_2();
            body.a(buffer);
            Charset charset = Charset.forName("UTF-8");
            v contentType = body.a();
            if (contentType != null) {
                charset = contentType.a(charset);
            }
            String bodyString = null;
            if (charset != null) {
                bodyString = buffer.a(charset);
            }
            if (bodyString == null) bodyString = "";
            newRequest = builder.a(
                    ab.a(v.b("application/json;charset=UTF-8"), bodyString)
            ).b();
        } else {
            // The else branch also covers a POST with no body.
            newRequest = builder.a().b();
        }

        return chain.a(newRequest);
    }

    /**
     * The User-Agent is the JSON of the bean; the OS version uses the emui property when it is
     * present, otherwise Build.VERSION.INCREMENTAL.
     */
    private String getUserAgent() {
        String osVersion = getOsVersion();
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = Build.VERSION.INCREMENTAL;
        }
        String ua = "";
        RequestUserAgentBean userAgentBean = new RequestUserAgentBean();
        userAgentBean.setBaoYi("NovaBooks");
        userAgentBean.setBaoYiVersion(AppUtils.getVersionName(context));
        userAgentBean.setOS(Build.BRAND + " " + Build.MODEL);
        userAgentBean.setOSVersion(osVersion);
        userAgentBean.setPlatform("Android");
        userAgentBean.setPlatformVersion(Build.VERSION.RELEASE);
        userAgentBean.setAndroidId(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        ua = JsonUtils.toJson(userAgentBean);
        return ua;
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties class; it returns
     * null on failure or when the value is empty.
     */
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
            emuiVersion = (String) method.invoke(SystemProperties, paramArgs);
            if (!TextUtils.isEmpty(emuiVersion)) {
                return emuiVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
