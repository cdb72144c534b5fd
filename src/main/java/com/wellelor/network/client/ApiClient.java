/*
 * Lazily builds one shared OkHttp client and one Retrofit instance, and hands out cached service
 * proxies. getInstance creates the singleton with double-checked locking. configure must run
 * before create, because create reads retrofit. configure builds the client and Retrofit only on
 * its first call, so any context or interceptor passed on later calls is ignored. The client takes
 * its SSL settings from a keystore in a raw resource, retries on connection failure and runs the
 * given interceptor on every call.
 */
package com.wellelor.network.client;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.wellelor.explore.AccessibilityUtils;
import com.wellelor.network.crypto.SslConfig;
import com.wellelor.superime.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Api 请求初始化
 */

public final class ApiClient {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile ApiClient instance;

    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    /**
     * Keyed by the interface's canonical name, so each service interface is proxied once and then
     * reused.
     */
    private final Map<String, Object> cache = new HashMap<>();

    private ApiClient() {
    }

    public ApiClient configure(Context context, Interceptor interceptor) {

        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 设置 SSL Socket 工厂和证书管理器
            try {
                InputStream keystore = context.getResources().openRawResource(R.raw.wellelor_bks);
                SslConfig.SslParams sslParams =
                        SslConfig.getSslParams(null, keystore, AccessibilityUtils.getNetworkString(context, R.string.baoyi_https_key));
                // If loading the keystore or building the SSL params throws, the exception is only
                // printed and the client keeps OkHttp's default SSL settings.
                builder.sslSocketFactory(sslParams.socketFactory, sslParams.trustManager);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the SSL setup succeeded, so the first call always leaves a
                // built client.
                builder.retryOnConnectionFailure(true);    // 失败重连
                builder.addInterceptor(interceptor);
                okHttpClient = builder.build();
            }
        }

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    // 设置缺省的 baseUrl
                    .baseUrl("https://service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        // Returns the singleton field rather than this, so chaining works when configure is
        // reached through getInstance.
        return instance;
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }

        return instance;
    }

    public <T> T create(Class<T> service) {
        Object o = cache.get(service.getCanonicalName());
        if (o != null) {
            return (T) o;
        }

        // Needs configure to have run first, since retrofit is only assigned there.
        Object proxy = retrofit.create(service);
        cache.put(service.getCanonicalName(), proxy);
        return (T) proxy;
    }
}
