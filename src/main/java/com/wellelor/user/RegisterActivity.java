/*
 * Registers a new account in two requests: a Register call with phone, password and verification
 * code, then, once that succeeds, a Check call with the same phone and password that logs the user
 * in. The code button and countdown follow the same pattern as the phone-change screen: onClick
 * validates the phone before dispatching, the code button starts codeTimer, and its callbacks
 * drive the button until onDestroy cancels the timer. After a successful login the credentials and
 * an auto-login flag are written to the user preferences and result code 100 is returned.
 */
package com.wellelor.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellelor.lib.dialog.LoadingDialog;
import com.wellelor.lib.toast.CustomToast;
import com.wellelor.lib.toast.ToastUtils;
import com.wellelor.lib.utils.SpUtils;
import com.wellelor.superime.R;

import java.util.HashMap;

public class RegisterActivity extends UserBaseActivity implements android.view.View.OnClickListener, CountDownListener {

    /**
     * Bound to the constructing thread's Looper; for what 0 it expects an Integer obj, where 0
     * restores the get-code label and any other value, say 45, disables the button and shows 45 in
     * the resend label.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int time = (Integer) msg.obj;
                if (time == 0) {
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText("重新发送(" + (time) + ")");
                }
            }
            super.handleMessage(msg);
        }

    };

    private Handler toastHandler = new Handler() {
        public void handleMessage(Message msg) {
            ToastUtils.show(getApplicationContext(), "我艹");
        }
    };

    CodeCountDownTimer codeTimer;
    private EditText phoneEdit, msgCodeEdit;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;
    private android.widget.Button getCodeButton;
    private LoadingDialog loadingDialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        super.setContentView(R.layout.activity_register);

        // Given this activity, which supplies onCountDownTick and onCountDownFinish; created
        // before initViews so it exists before any click.
        codeTimer = new CodeCountDownTimer(this);

        initViews();
    }

    @Override
    public void onCountDownTick(long seconds) {
        // Example: seconds 60 shows 60 followed by the seconds character; every tick disables the
        // button and only onCountDownFinish re-enables it.
        getCodeButton.setEnabled(false);
        getCodeButton.setText((seconds) + "秒");

    }

    @Override
    public void onCountDownFinish() {
        getCodeButton.setEnabled(true);
        getCodeButton.setText("重新获取");
    }

    // 初始化界面
    private void initViews() {
        // These lookups need setContentView to have run in onCreate first; until then every view
        // field is null.
        getCodeButton = (Button) findViewById(R.id.register_get_code);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.register_action).setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);

        phoneEdit = (EditText) findViewById(R.id.register_phone);
        msgCodeEdit = (EditText) findViewById(R.id.register_msg_code);
        passwordEdit = (EditText) findViewById(R.id.register_password);
        passwordAgainEdit = (EditText) findViewById(R.id.register_password_again);
    }

    private void initTitle() {

        setTitleResWithBack(R.string.register, true);
    }

    @Override
    public void onClick(View v) {

        // Read and checked before the switch, so both the code request and registration stop here
        // when isNumeric rejects the phone.
        String phone = phoneEdit.getText().toString();
        if (!PasswordValidator.isNumeric(phone)) {
            ToastUtils.show(getActivity(), "请输入正确的手机号");
            return;
        }
        switch (v.getId()) {
            case R.id.register_action:
                String password = passwordEdit.getText().toString();
                String passwordAgain = passwordAgainEdit.getText().toString();
                // Checks run in a fixed order (empty, mismatch, format, code), so the user sees
                // only the first problem; two identical but badly formed passwords get the format
                // message.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
                    ToastUtils.show(getActivity(), "密码不可为空");
                    return;
                }
                if (!password.equals(passwordAgain)) {
                    ToastUtils.show(getActivity(), "密码不一致，请仔细检查");
                    return;
                }
                if (!PasswordValidator.isValidPassword(password)) {
                    ToastUtils.show(getActivity(), "密码为6至12位的数字或者英文字母组成");
                    return;
                }
                String msgCode = msgCodeEdit.getText().toString();
                if (TextUtils.isEmpty(msgCode)) {
                    ToastUtils.show(getActivity(), "验证码不可为空");
                    return;
                }

                HashMap<String, Object> params = new HashMap<String, Object>();
                // The phone number is the account id at registration, and checkAndLogin sends the
                // same field's value as UserId.
                params.put("UserId", phone);
                params.put("Passwd", password);
                params.put("Code", msgCode);
                params.put("Mode", 1);

                loadingDialog.setMessage("正在注册中...");
                loadingDialog.show();

                new ApiRequestTask(this, new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onSuccess(String data, String result) {
                        // The loading dialog stays up here; checkAndLogin only changes its message
                        // and dismisses it when the Check call ends.
                        checkAndLogin();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.show(getApplicationContext(), errorMessage);

                        loadingDialog.dismissIfShowing();
                    }
                }).execute("Register", JsonUtils.toJson(params));
                break;
            case R.id.register_get_code:
                // Started before sending, and neither callback cancels it, so the button remains
                // disabled for the whole countdown even after an error.
                codeTimer.start();
                loadingDialog.setMessage("获取验证码中...");
                loadingDialog.show();

                HashMap<String, Object> codeParams = new HashMap<String, Object>();
                codeParams.put("Phone", phone);

                new ApiRequestTask(this, new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onSuccess(String data, String result) {
                        ToastUtils.show(getActivity(), result);
                        loadingDialog.dismissIfShowing();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.show(getApplicationContext(), errorMessage);
                        loadingDialog.dismissIfShowing();
                    }
                }).execute("VerificationCode", JsonUtils.toJson(codeParams));
                break;
        }
    }


    /**
     * Rereads the phone and password fields rather than reusing the registration values, so it
     * sends whatever they hold when the Register success arrives.
     */
    public void checkAndLogin() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", phoneEdit.getText().toString());
        params.put("Passwd", passwordEdit.getText().toString());
        params.put("Mode", 1);

        loadingDialog.setMessage("正在登录中...");

        new ApiRequestTask(this, new ApiRequestTask.ResponseCallback() {
            @Override
            public void onSuccess(String data, String result) {
                if (!TextUtils.isEmpty(result)) {
                    CustomToast.makeToast(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null)
                    loadingDialog.dismissIfShowing();

                // 保存登录信息
                SpUtils.put(getActivity(), "user",
                        "USER_LOGIN_AUTOMATIC", true);
                // Stores the Check request map, password included, as JSON under user_info in the
                // user preferences, next to the auto-login flag written just above.
                SpUtils.put(getActivity(), "user",
                        "user_info", JsonUtils.toJson(params));

                // Result code 100 lets the starting activity tell a completed login from a plain
                // back press, which yields RESULT_CANCELED.
                getActivity().setResult(100);
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.show(getApplicationContext(), errorMessage);
                if (loadingDialog != null)
                    loadingDialog.dismissIfShowing();
            }
        }).execute("Check", JsonUtils.toJson(params));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick reaches getCodeButton after the activity is destroyed.
        codeTimer.cancel();
    }

}
