/*
 * Turns Retrofit's callback for the shared BaseServerResponse envelope into typed onSuccess and
 * onError calls. onResponse rejects non-200 replies, checks the ServerTime header against the
 * device clock and stores AllowOfflineTime. On State 1 it converts Data into the subclass's type
 * argument D, which getResponseType finds by walking the generic superclass chain. Subclasses must
 * supply a concrete type argument, as in new ResponseCallback<List<String>>(ctx) {...}, or the
 * type lookup throws.
 */
package com.wellelor.network.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellelor.lib.utils.SpUtils;
import com.wellelor.network.crypto.JsonConverter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>
 * 在ResponseCallback 中获取类类型(不要直接使用 Retrofit 的 Callback,这里多了一个泛型)
 */
public abstract class ResponseCallback<D> implements Callback<BaseServerResponse> {
    public Context context;

    public ResponseCallback(Context context) {
        // Stores the application context, which lives as long as the process, so a callback held
        // by a pending call keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onResponse(Call<BaseServerResponse> call, Response<BaseServerResponse> response) {
        // 非 200 按网络错误处理
        if (response.code() != HttpURLConnection.HTTP_OK) {
            // A non-200 status is reported through onError with the local code 445566.
            this.onError(null, 445566, "网络出错，请检查网络连接");
            return;
        }

        // A 200 reply with no parsed body ends here without calling onSuccess or onError.
        if (response.body() == null) {
            return;
        }

        Headers headers = response.headers();
        if (headers != null) {
            //服务器端返回本地时间判断
            String ServerTime = headers.get("ServerTime");
            if (!TextUtils.isEmpty(ServerTime)) {
                //当前时间为1970起的毫秒数
                Long nowMillis = System.currentTimeMillis();
                try {
                    // ServerTime is in seconds and is scaled to milliseconds. The call fails only
                    // when the server is at least one day ahead of the device: for example, 90,000
                    // s becomes 90,000,000 ms, and against a local 3,600,000 ms that leaves a gap
                    // of 86,400,000 ms, exactly 24 h, which triggers 44556677. A device clock that
                    // runs ahead is not checked.
                    if (Long.parseLong(ServerTime) * 1000 - nowMillis >= 24 * 60 * 60 * 1000) {
                        onError(null, 44556677,"本地时间异常，请正确设置好本地时间后重新登录");
                        return;
                    }
                } catch (Exception e) {
                    // A non-numeric ServerTime is printed and the response is then processed as
                    // usual.
                    e.printStackTrace();
                }
            }
            //保存允许离线的时间
            String AllowOfflineTime = headers.get("AllowOfflineTime");
            if (!TextUtils.isEmpty(AllowOfflineTime)){
               try {
                long time = Long.parseLong(AllowOfflineTime);//从1970年起的秒数
                // Zero is not stored, so any value saved earlier stays in place.
                if (time != 0){
                    // Saved as milliseconds; for example, 1,700,000 s is stored as 1,700,000,000
                    // ms.
                    SpUtils.put(context, "ServiceTime", "allowOfflineTime",  time * 1000);
                }//秒数转成毫秒数
               }catch (Exception e){e.printStackTrace();}
            }
        }

        BaseServerResponse baseResponse = response.body();

        if (baseResponse.State == 1) {
            D d = null;
            try {
                // 然后再反序列化
                Type type = getResponseType();
                // Data holds whatever Gson built for a field typed Object, so it is re-serialized
                // and parsed again into the real type.
                d = JsonConverter.convert(baseResponse.Data, type);
            } catch (Exception e) {
                Log.e("HttpResponse:", e.toString());
            }

            // If the conversion threw, onSuccess still runs, with d left null.
            this.onSuccess(d, baseResponse.State, baseResponse.Msg);
        } else {
            // Any State other than 1 is passed on as the error code, together with the server's
            // message.
            this.onError(null, baseResponse.State, baseResponse.Msg);
        }
    }

    /**
     * <p>
     *     获取到泛型中的参数类型</p>
     *
     * @return 请求的类型
     */
    protected Type getResponseType() {
        // 获得当前类型的类类型
        Type superClass = getClass().getGenericSuperclass();
        // Stops at the first parameterized superclass, which need not be ResponseCallback itself;
        // the first type argument of that superclass is used.
        while (superClass instanceof Class && !superClass.equals(ResponseCallback.class)) {
            // 获取它的父类
            superClass = ((Class) superClass).getGenericSuperclass();
        }

        // 仍是 Class 说明没有指定泛型参数
        if (superClass instanceof Class) {
            // Reached when the chain arrives at ResponseCallback as a raw class, meaning no type
            // argument was given.
            throw new RuntimeException("Missing type parameter.");
        }
        // ParameterizedType :带类型参数的类的类类型
        ParameterizedType parameterized = (ParameterizedType) superClass;
        // 得到存储所有的类型参数的类类型对象的数组
        // 得到对应的类类型
        return parameterized.getActualTypeArguments()[0];
    }

    /**
     * Transport failures share code 445566 with non-200 replies, but they also pass the throwable.
     */
    @Override
    public void onFailure(Call<BaseServerResponse> call, Throwable t) {
        // 网络异常
        this.onError(t, 445566, "网络出错，请检查网络连接");
    }

    /**
     * 网络请求成功
     *
     * @param response 反序列化后的数据对象
     * @param status 服务端表明操作处理成功失败和处理数据的错误码
     * @param message 服务端返回的信息
     */
    public abstract void onSuccess(D response, int status, String message);

    /**
     * 网络请求失败
     *
     * @param throwable 异常信息
     * @param status 服务端表明操作处理成功失败和处理数据的错误码
     * @param message 服务端返回的信息
     */
    public abstract void onError(Throwable throwable, int status, String message);
}
