/*
 * Password recovery screen. The user enters a phone number and asks for a code, which starts a
 * 60-second countdown that locks the button and sends "VerificationCode". The user then submits
 * the code with a new password typed twice, sending "ResetPasswd". The activity is its own
 * CountDownListener, so the timer drives the code button's label and enabled state. onDestroy
 * cancels the timer so that no ticks reach the button after the screen is gone.
 */
package com.wellelor.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.lib.dialog.LoadingDialog;
import com.wellelor.lib.toast.ToastUtils;
import com.wellelor.superime.R;

import java.util.HashMap;
import java.util.Map;

public class UserPasswordForgetActivity extends UserBaseActivity
    implements View.OnClickListener, CountDownListener {
    private EditText idEdit;
    private EditText codeEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;
    private Button getCodeButton;
    /**
     * Built in onCreate before the views are looked up, with this activity as its listener; its
     * first tick is the first time the code button is touched.
     */
    CodeCountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("找回密码");
        setContentView(R.layout.activity_user_password_forget);
        countDownTimer = new CodeCountDownTimer(this);
        initViews();
    }

    private void initViews() {
        idEdit = (EditText) findViewById(R.id.user_forget_id);
        newPasswordEdit = (EditText) findViewById(R.id.user_forget_password);
        codeEdit = (EditText) findViewById(R.id.register_msg_code);
        confirmPasswordEdit = (EditText) findViewById(R.id.user_forget_password_copy);
        getCodeButton = (Button) findViewById(R.id.register_get_code);
        submitButton = (Button) findViewById(R.id.user_find_pw_bt);
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further onTick and onFinish calls, which would otherwise keep updating a destroyed
        // activity's button.
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_code:
                if (!PasswordValidator.isNumeric(idEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "请输入正确的手机号码");
                    // Returning here skips both the countdown and the request when the phone is
                    // not numeric.
                    return;
                }

                // The countdown starts before the request and runs whatever its outcome, so the
                // button stays disabled for the full 60 seconds even after an error.
                countDownTimer.start();
                requestCode();
                break;

            case R.id.user_find_pw_bt:
                // Checks run in order: numeric phone, both passwords valid, passwords equal after
                // trimming, then a non-empty code (checked untrimmed). The first check that fails
                // shows its toast, and resetPassword runs only when all four pass.
                if (!PasswordValidator.isNumeric(idEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "请输入正确的手机号码");
                } else if (!PasswordValidator.isValidPassword(newPasswordEdit.getText().toString().trim())
                    || !PasswordValidator.isValidPassword(confirmPasswordEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "请输入正确的密码");
                } else if (!TextUtils.equals(newPasswordEdit.getText().toString().trim(),
                    confirmPasswordEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "两次输入的密码不一致");
                } else if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    ToastUtils.show(this, "验证码不能为空");
                } else resetPassword();
                break;
        }
    }

    /**
     * Each request creates its own dialog, which either callback dismisses; success only shows the
     * server message and leaves the countdown running.
     */
    private void requestCode() {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity(), "正在获取验证码...");
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Phone", idEdit.getText().toString());
        new ApiRequestTask(this, new ApiRequestTask.ResponseCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                ToastUtils.show(getActivity(), msg);
                loadingDialog.dismissIfShowing();
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(getApplicationContext(), message);
                loadingDialog.dismissIfShowing();
            }
        }).execute("VerificationCode", JsonUtils.toJson(params));
    }

    /**
     * Sends UserId, Code and the trimmed new password. The screen finishes on success and stays
     * open on error so the input can be corrected.
     */
    private void resetPassword() {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity(), "正在找回密码...");
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", idEdit.getText().toString());
        params.put("Code", codeEdit.getText().toString());
        params.put("NewPasswd", newPasswordEdit.getText().toString().trim());
        new ApiRequestTask(this, new ApiRequestTask.ResponseCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                ToastUtils.show(getActivity(), msg);
                loadingDialog.dismissIfShowing();
                finish();
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(getApplicationContext(), message);
                loadingDialog.dismissIfShowing();
            }
        }).execute("ResetPasswd", JsonUtils.toJson(params));
    }

    /**
     * Runs on every tick, keeping the button disabled and showing the seconds left, for example 59
     * followed by the seconds suffix.
     */
    @Override
    public void onCountDownTick(long seconds) {
        getCodeButton.setEnabled(false);
        getCodeButton.setText(seconds + "秒");
    }

    @Override
    public void onCountDownFinish() {
        // Re-enables the button and relabels it so that a new code can be requested.
        getCodeButton.setEnabled(true);
        getCodeButton.setText("重新获取");
    }
}
