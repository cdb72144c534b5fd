/*
 * Sends one form POST to a fixed API endpoint on a background thread and turns the JSON reply into
 * a success or error callback on the UI thread. Callers run execute(mode, paramJson). requestApi
 * wraps those two strings as "Mode" and "Param" in a JSON body. handleResponse parses the reply as
 * a BaseHttpResponse and routes it by its state flag. A cancelled task reports a no-network error
 * only when the device has no connection.
 */
package com.wellelor.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wellelor.explore.AccessibilityUtils;
import com.wellelor.superime.R;
import com.wellelor.user.bean.BaseHttpResponse;

import java.util.HashMap;
import java.util.Map;

public class ApiRequestTask extends AsyncTask<String, String, String> {
    private final long timeoutMs = 3000;
    private Context context;
    private boolean enabled = true;
    private ResponseCallback callback;

    public ApiRequestTask(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        return requestApi(params);
    }

    /**
     * params[0] is the API mode name and params[1] is the already serialized JSON of its
     * arguments; fewer than two strings throws ArrayIndexOutOfBoundsException on the worker
     * thread.
     */
    protected String requestApi(String... params) {
        Map<String, String> body = new HashMap<>();
        body.put("Mode", params[0]);
        body.put("Param", params[1]);
        return HttpUtil.postForm("http://service.example:8003/Api", JsonUtils.toJson(body));
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    /**
     * An empty reply and JSON that cannot be parsed both give the same generic retry message. A
     * parsed reply with state true passes data and msg to onSuccess; any other state passes only
     * msg to onError.
     */
    protected void handleResponse(String result) {
        if (isCancelled()) return;

        if (callback != null) {
            if (TextUtils.isEmpty(result)) {
                callback.onError("请求失败，请重试");
            } else {
                BaseHttpResponse response = JsonUtils.fromJson(result, BaseHttpResponse.class);
                if (response == null) {
                    callback.onError("请求失败，请重试");
                } else if (response.isState() == true) {
                    callback.onSuccess(response.getData(), response.getMsg());
                } else {
                    callback.onError(response.getMsg());
                }
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // Cancelling while connected ends without any callback; only an offline device produces
        // the error message.
        if (!AccessibilityUtils.isNetworkConnected(context)) {
            callback.onError(context.getString(R.string.err_no_network));
        }
        super.onCancelled();
    }

    /**
     * Both methods run on the UI thread, so implementations may touch views and dialogs directly.
     */
    public interface ResponseCallback {
        void onSuccess(String data, String msg);
        void onError(String message);
    }
}
