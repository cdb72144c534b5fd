/*
 * Changes the signed-in user's password, then logs in again with the new one. onClick checks the
 * form; submit sends "AlterPasswd" with UserId taken from UserSettings.userInfo plus the old and
 * new passwords. On success, autoLogin sends "Check" with the new password; if that succeeds it
 * saves auto-login as true and the credential JSON, then finishes. One loading dialog spans both
 * requests, because the first success leaves it open and autoLogin changes its message.
 */
package com.wellelor.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.lib.dialog.LoadingDialog;
import com.wellelor.lib.toast.ToastUtils;
import com.wellelor.lib.utils.SpUtils;
import com.wellelor.superime.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class UserPasswordModifyActivity extends UserBaseActivity implements View.OnClickListener {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button confirmButton;
    /**
     * Shared by submit and autoLogin, so its message changes between the two requests instead of a
     * second dialog being created.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改密码");
        setContentView(R.layout.activity_user_password_modify);
        loadingDialog = new LoadingDialog(getActivity());
        initViews();
    }

    private void initViews() {
        oldPasswordEdit = (EditText) findViewById(R.id.user_modify_old);
        newPasswordEdit = (EditText) findViewById(R.id.user_modify_new);
        confirmPasswordEdit = (EditText) findViewById(R.id.user_modify_new_copy);
        confirmButton = (Button) findViewById(R.id.user_bottom_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_bottom_confirm:
                // Only emptiness and matching are checked here; the confirmation is compared after
                // trimming, and no PasswordValidator rules apply.
                if (TextUtils.isEmpty(oldPasswordEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "原密码不能为空");
                } else if (TextUtils.isEmpty(newPasswordEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "新密码不能为空");
                } else if (!TextUtils.equals(newPasswordEdit.getText().toString().trim(),
                    confirmPasswordEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "两次输入的密码不一致");
                } else submit();
                break;
        }
    }

    /**
     * UserId comes from the static UserSettings.userInfo, which must be set before this screen
     * submits.
     */
    private String buildParams() {
        Map<String, String> param = new HashMap<>();
        param.put("UserId", UserSettings.userInfo.getUserId());
        param.put("OldPasswd", oldPasswordEdit.getText().toString().trim());
        param.put("NewPasswd", newPasswordEdit.getText().toString().trim());
        return JsonUtils.toJson(param);
    }

    private void submit() {
        loadingDialog.setMessage("正在修改中..");
        loadingDialog.show();
        new ApiRequestTask(this, new ApiRequestTask.ResponseCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                // The dialog is not dismissed here, because autoLogin reuses it straight away; the
                // user sees this message's toast before the login toast.
                ToastUtils.show(getApplicationContext(), msg);
                autoLogin();
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(getApplicationContext(), message);
                loadingDialog.dismissIfShowing();
            }
        }).execute("AlterPasswd", buildParams());
    }

    /**
     * Reads newPasswordEdit again, so the login uses whatever the field holds when the first
     * request succeeds. A failed login closes the dialog and leaves the screen open.
     */
    private void autoLogin() {
        final Map<String, Object> params = new HashMap<>();
        params.put("UserId", UserSettings.userInfo.getUserId());
        params.put("Passwd", newPasswordEdit.getText().toString().trim());
        params.put("Mode", 1);
        loadingDialog.setMessage("正在登录中...");
        loadingDialog.show();
        new ApiRequestTask(this, new ApiRequestTask.ResponseCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                ToastUtils.show(getActivity(), msg);
                loadingDialog.dismissIfShowing();
                // Always enables auto-login here, whereas the login screen stores its checkbox
                // state.
                SpUtils.put(getActivity(), UserSettings.SHARED_USER, UserSettings.USER_LOGIN_IS_AUTOMATIC, true);
                SpUtils.put(getActivity(), UserSettings.SHARED_USER, UserSettings.USER_INFO, JsonUtils.toJson(params));
                finish();
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(getApplicationContext(), message);
                loadingDialog.dismissIfShowing();
            }
        }).execute("Check", JsonUtils.toJson(params));
    }
}
