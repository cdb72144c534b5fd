/*
 * Lets a logged-in user move the account to a new phone number: a verification code is requested
 * for the new number, then the password, new number and code are submitted together. Both buttons
 * share onClick, which checks the new number before dispatching on the view id. The code button
 * starts codeTimer, whose tick and finish callbacks set the button's label and enabled state until
 * onDestroy cancels it. A successful change clears the cached and stored user info and returns
 * result code 100 to the caller.
 */
package com.wellelor.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.lib.dialog.LoadingDialog;
import com.wellelor.lib.toast.ToastUtils;
import com.wellelor.superime.R;

import java.util.HashMap;

public class ChangePhoneActivity extends UserBaseActivity implements
		View.OnClickListener, CountDownListener {

	/**
	 * The no-argument Handler binds to the constructing thread's Looper; for what 0 the obj must
	 * be an Integer, where 0 re-enables the button and a value such as 30 disables it and shows 30
	 * in the resend label.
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
	private EditText passwordEdit;
	private EditText newPhoneEdit;
	private EditText msgCodeEdit;
	private android.widget.Button getCodeButton;
	// 窗口
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		super.setContentView(R.layout.activity_user_change_phone);

		// Receives this activity, which supplies the tick and finish callbacks below; it must
		// exist before the code button can be clicked.
		codeTimer = new CodeCountDownTimer(this);

	
		// Runs after setContentView so the lookups find the layout's views; the view fields stay
		// null until then.
		initViews();
	}

	


	// 初始化界面
	private void initViews() {
		getCodeButton = (Button) findViewById(R.id.user_change_phone_get_code);
		getCodeButton.setOnClickListener(this);
		findViewById(R.id.user_change_phone_btn).setOnClickListener(this);

		loadingDialog = new LoadingDialog(this);

		msgCodeEdit = (EditText) findViewById(R.id.user_change_phone_msg_code);
		newPhoneEdit = (EditText) findViewById(R.id.user_change_phone_new_phone);
		passwordEdit = (EditText) findViewById(R.id.user_change_phone_pw);
		
		
	}

	private void initTitle() {
		setTitleWithBack("更换手机", true);
	}

	@Override
	public void onClick(View v) {
		
		// Checked before the switch, so both the code request and the final submit stop here when
		// isNumeric rejects the number.
		String newPhone = newPhoneEdit.getText().toString();
		if (!PasswordValidator.isNumeric(newPhone)) {
			ToastUtils.show(getActivity(), "请输入正确的手机号");
			return;
		}
		switch (v.getId()) {
		case R.id.user_change_phone_btn:
			String password = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtils.show(getActivity(), "密码不可为空");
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
			// Reads the cached user, which UserBaseActivity loads from storage in onCreate when it
			// is null.
			params.put("UserId", UserSettings.userInfo.getUserId());
			params.put("Passwd", password);
			params.put("NewPhone", newPhone);
			params.put("Code", msgCode);
			params.put("Mode", 1);

			loadingDialog.setMessage("正在更换中...");
			loadingDialog.show();

			new ApiRequestTask(this, new ApiRequestTask.ResponseCallback() {
				@Override
				public void onSuccess(String data, String result) {
					// Both the cached and the stored user info are cleared before result 100 is
					// set, so the old session is gone when the caller reacts.
					UserSettings.userInfo = null;
					UserSettings.saveUserInfo(getActivity(), false);
					// 返回后由用户中心注销并进入登录界面
					setResult(100);

					finish();

				}

				@Override
				public void onError(String errorMessage) {
					ToastUtils.show(getApplicationContext(), errorMessage);

					loadingDialog.dismissIfShowing();
				}
			})
					.execute("ReplacePhone", JsonUtils.toJson(params));
			break;
		case R.id.user_change_phone_get_code:
			// Started before the request is sent, and onError does not cancel it, so the button
			// stays disabled for the whole countdown even when sending fails.
			codeTimer.start();
			loadingDialog.setMessage("获取验证码中...");
			loadingDialog.show();

			HashMap<String, Object> codeParams = new HashMap<String, Object>();
			codeParams.put("Phone", newPhone);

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



	@Override
	public void onCountDownTick(long seconds) {
		// Example: a tick with 59 shows 59 followed by the seconds character; the button stays
		// disabled until onCountDownFinish.
		getCodeButton.setEnabled(false);
		getCodeButton.setText((seconds) + "秒");
	}

	@Override
	public void onCountDownFinish() {
		getCodeButton.setEnabled(true);
		getCodeButton.setText("重新获取");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further tick callbacks from updating getCodeButton after the activity is
		// destroyed.
		codeTimer.cancel();
	}

}
