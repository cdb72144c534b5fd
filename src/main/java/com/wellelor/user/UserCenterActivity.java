/*
 * Shows the user's nickname and sex, fetched by a GetUserInfo request on every resume, and routes
 * to editing, password change, phone change, the cloud clipboard and logout. The raw JSON from
 * that request is kept and passed to the edit screen, which is refused until a fetch has
 * succeeded. The cloud clipboard count is stored as an int in the app's default preferences file
 * and mapped to a display name through two parallel resource arrays, both when the button label is
 * built and when the picker opens. A phone change that returns result 100 sends the user to the
 * login screen.
 */
package com.wellelor.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.wellelor.clip.ClipActivity;
import com.wellelor.lib.dialog.BaseDialog;
import com.wellelor.lib.dialog.LoadingDialog;
import com.wellelor.lib.dialog.MenuDialog;
import com.wellelor.lib.dialog.TextDialog;
import com.wellelor.lib.model.MenuItem;
import com.wellelor.lib.toast.ToastUtils;
import com.wellelor.superime.R;
import com.wellelor.user.bean.UserAccountBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能名称：用户中心界面
 */
public class UserCenterActivity extends UserBaseActivity implements View.OnClickListener {

	/** 帐号，性别 */
	private TextView accountText, sexText;
	/** 编辑，修改密码，注销，云剪贴板条数 */
	private Button editButton, modifyPwdButton, logOffButton, cloudCountButton;
	/** 加载窗口 */
	private LoadingDialog loadingDialog;
	/** 用户信息 */
	private String userInfoJson;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitleWithBack("用户中心", true);
		setContentView(R.layout.activity_user_centre);

		loadingDialog = new LoadingDialog(getActivity());

		initViews();
	}


	/**
	 * 功能：初始化界面
	 */
	private void initViews() 
	{
		accountText = (TextView) findViewById(R.id.account);
		sexText = (TextView) findViewById(R.id.user_sex);

		editButton = (Button) findViewById(R.id.user_centre_edit);
		modifyPwdButton = (Button) findViewById(R.id.user_centre_modify_pwd);
		logOffButton = (Button) findViewById(R.id.user_centre_log_off);

		editButton.setOnClickListener(this);
		modifyPwdButton.setOnClickListener(this);
		logOffButton.setOnClickListener(this);
		findViewById(R.id.user_centre_modify_phone).setOnClickListener(this);

		findViewById(R.id.cloud_text).setOnClickListener(this);
		
		cloudCountButton = (Button) findViewById(R.id.btn_cloud_setting_count);
		cloudCountButton.setOnClickListener(this);
		
		// packageName plus _preferences is the file name used by the default SharedPreferences; 10
		// is assumed when nothing was saved.
		int savedCount = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE).getInt("cloud_clip_count",10);
		String[] countNames = getResources().getStringArray(R.array.cloud_clip_count_names);
		// binarySearch needs the values array sorted ascending and containing savedCount; a miss
		// returns a negative index and countNames[index] throws. Example: with values 5, 10, 20
		// and a saved 10, index is 1 and the second name is shown.
		int index = Arrays.binarySearch(getResources().getIntArray(R.array.cloud_clip_count_values), savedCount);
		String countTitle = getString(R.string.cloud_setting_count_title_format, countNames[index]);
		 
		cloudCountButton.setText(countTitle);
	}

	private void showLogOffDialog() 
	{
		TextDialog dialog = new TextDialog(getActivity(), "提示", "是否要注销登陆");
		dialog.setConfirmListener(new BaseDialog.ConfirmListener() 
		{
			@Override
			public void onConfirm(View view, boolean checked) 
			{
				// Confirming clears the cached and stored user and only closes this screen; unlike
				// the phone-change path, no login screen is opened here.
				UserSettings.userInfo = null;
				UserSettings.saveUserInfo(UserCenterActivity.this, false);
				finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() 
	{
		// Runs on every resume, so coming back from the edit screen reloads the shown nickname and
		// sex.
		loadUserInfo();
		super.onResume();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.user_centre_edit:
				// userInfoJson is set only by a successful GetUserInfo response, so editing is
				// refused until one has arrived.
				if (TextUtils.isEmpty(userInfoJson)) 
				{
					ToastUtils.show(getApplicationContext(), "用户信息为空，无法编辑");
					return;
				}
				intent = new Intent(this, UserEditInfoActivity.class);
				intent.putExtra("data", userInfoJson);
				break;
			case R.id.user_centre_modify_pwd:
				intent = new Intent(this, UserPasswordModifyActivity.class);
				break;
			case R.id.user_centre_log_off:
				showLogOffDialog();
				break;
			case R.id.user_centre_modify_phone:
				// Launched for a result with request code 100 instead of through intent, which
				// stays null so the startActivity below is skipped.
				startActivityForResult(new Intent(UserCenterActivity.this, ChangePhoneActivity.class),100);
				break;
			case R.id.cloud_text:
				intent = new Intent(this, ClipActivity.class);
				break;
			case R.id.btn_cloud_setting_count:
				showCloudCountPicker();
				break;
		}

		if (intent != null)
			startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		 // Both codes must be 100: ChangePhoneActivity sets 100 after clearing the user, so this
		 // screen opens login and closes itself.
		 if(resultCode== 100 && requestCode==100){
			    startActivity(new Intent(UserCenterActivity.this, UserLoginActivity.class));
			    finish();
		 }
	}

	private void loadUserInfo() 
	{
		loadingDialog.setMessage("正在获取中...");
		loadingDialog.show();

		// The request body is built from UserSettings.getUserInfo, read from storage at call time,
		// not from the cached userInfo field.
		new ApiRequestTask(this, new ApiRequestTask.ResponseCallback() 
		{
			@Override
			public void onSuccess(String data, String result) 
			{
				// Kept even when parsing yields null, so the edit button depends only on a
				// response having arrived.
				userInfoJson = data;

				UserAccountBean accountBean = JsonUtils.fromJson(data, UserAccountBean.class);

				if (accountBean != null) 
				{
					accountText.setText("昵称：" + accountBean.getNickName());

					// Only the exact value 女 shows female; any other string is shown as male.
					if (accountBean.getSex().equals("女"))
					{
						sexText.setText("性别：女");
					} else 
					{
						sexText.setText("性别：男");
					}
				}

				loadingDialog.dismissIfShowing();
			}

			@Override
			public void onError(String errorMessage)
			{
				ToastUtils.show(getApplicationContext(), errorMessage);
				loadingDialog.dismissIfShowing();
			}
		}).execute("GetUserInfo", JsonUtils.toJson(UserSettings.getUserInfo(getActivity())));
	}
	
	private void showCloudCountPicker() 
	{
		final int[] countValues = getResources().getIntArray(R.array.cloud_clip_count_values);
		final String[] countNames = getResources().getStringArray(R.array.cloud_clip_count_names);
		List<MenuItem> list = new ArrayList<MenuItem>();
		int savedCount = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE).getInt("cloud_clip_count",10);
		// Same lookup as in initViews, with the same need for a sorted values array holding the
		// saved count; the index picks which menu item starts checked.
		int index = Arrays.binarySearch(countValues, savedCount);
		for (String countname : countNames) 
		{
			MenuItem item = new MenuItem();
			item.setTitle(countname);
			list.add(item);
		}
		
		list.get(index).setChecked(true);
		
		MenuDialog menu = new MenuDialog(this, getString(R.string.cloud_setting_count_title), list);
		menu.setMenuItemClickListener(new MenuDialog.MenuItemClickListener() 
		{
			@Override
			public void onMenuItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes both arrays, so countNames and cloud_clip_count_values must
				// have the same length and order.
				int count = countValues[position];
                final SharedPreferences sharedPre = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
                try {
                    // commit writes synchronously; if anything in this block throws, the trace is
                    // printed and the button keeps its old label.
                    sharedPre.edit().putInt("cloud_clip_count",count).commit();

					String countTitle = getString(R.string.cloud_setting_count_title_format, countNames[position]);
                    cloudCountButton.setText(countTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			
		});
		menu.show();
	}
}
