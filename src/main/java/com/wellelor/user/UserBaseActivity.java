/*
 * Loads the shared cached user from storage when a subclass is created and nothing is cached yet,
 * so subclasses can read UserSettings.userInfo.
 */
package com.wellelor.user;

import android.os.Bundle;

import com.wellelor.lib.activity.BaseActivity;

/**
 * 功能名称：用户相关操作基本Activity
 */
public class UserBaseActivity extends BaseActivity 
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (UserSettings.userInfo == null) 
		{
			UserSettings.userInfo = UserSettings.getUserInfo(this);
		}
	}
}
