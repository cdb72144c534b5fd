/*
 * Login screen. It checks the phone and password locally, then posts mode "Check" with UserId,
 * Passwd and Mode 1. On success it stores the auto-login checkbox state and the submitted
 * credential JSON in the "user" preferences, then finishes. Register opens RegisterActivity for a
 * result with request code 100, and a matching result code 100 closes this screen too. Forgot
 * password opens UserPasswordForgetActivity with a plain start.
 */
package com.wellelor.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.wellelor.lib.dialog.LoadingDialog;
import com.wellelor.lib.toast.ToastUtils;
import com.wellelor.lib.utils.SpUtils;
import com.wellelor.superime.R;

import java.util.HashMap;
import java.util.Map;

public class UserLoginActivity extends UserBaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private CheckBox autoLoginCheck;
    private Button loginButton;
    private Button registerButton;
    private Button forgetButton;
    /**
     * Created at the end of onCreate, after the views, and shared by every login attempt.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("登录");
        setContentView(R.layout.activity_user_login);
        initViews();
        loadingDialog = new LoadingDialog(this);
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.user_login_name);
        passwordEdit = (EditText) findViewById(R.id.user_login_password);
        autoLoginCheck = (CheckBox) findViewById(R.id.user_login_automatic);
        loginButton = (Button) findViewById(R.id.user_login_login);
        registerButton = (Button) findViewById(R.id.user_login_register);
        forgetButton = (Button) findViewById(R.id.user_login_forget);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Stays null for the register case, which starts its own activity, and for the login case,
        // so only the forgot case reaches startActivity below.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.user_login_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), 100);
                break;
            case R.id.user_login_forget: intent = new Intent(this, UserPasswordForgetActivity.class); break;
            case R.id.user_login_login:
                // Both checks use trimmed text. The first check that fails shows its toast and
                // stops, so login runs only when the phone is numeric and the password passes
                // isValidPassword.
                if (!PasswordValidator.isNumeric(phoneEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "请输入正确的手机号码");
                } else if (!PasswordValidator.isValidPassword(passwordEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "请输入正确的密码");
                } else login();
                break;
        }
        if (intent != null) startActivity(intent);
    }

    private void login() {
        // An Object map, so Gson writes Mode as the number 1 rather than the string "1" used by
        // the edit screen.
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", phoneEdit.getText().toString().trim());
        params.put("Passwd", passwordEdit.getText().toString().trim());
        params.put("Mode", 1);
        loadingDialog.setMessage("正在登录中...");
        loadingDialog.show();
        new ApiRequestTask(this, new ApiRequestTask.ResponseCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                ToastUtils.show(getActivity(), msg);
                loadingDialog.dismissIfShowing();
                // USER_INFO receives the same JSON that was sent to the server, which
                // UserSettings.getUserInfo later reads back under that key.
                SpUtils.put(getActivity(), UserSettings.SHARED_USER, UserSettings.USER_LOGIN_IS_AUTOMATIC, autoLoginCheck.isChecked());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only when the result code is 100 and equals the request code, which happens
        // when the registration launched above returns result code 100.
        if(resultCode==100) if(resultCode==requestCode) finish();
    }
}
