/*
 * Settings screen where the user picks the dictation accent: mandarin is stored as 0 and cantonese
 * as 1, under the key "type" in the private preferences file named by IFlyPrefs.prefsName.
 * onCreate reads the saved value and checks the matching radio button. Radio changes are only held
 * in selectedType, which is written back when the confirm button is pressed, and then the screen
 * closes. Analytics session calls are paired in onResume and onPause.
 */
package com.wellelor.ifly;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellelor.superime.R;
import com.umeng.analytics.MobclickAgent;

public class BoyIFlySetting extends Activity {
	private RadioGroup radioGroup = null;
	private RadioButton mandarinButton = null;
	private RadioButton cantoneseButton = null;
	private Button confirmButton = null;
	/**
	 * The initial 2 is replaced in onCreate by the stored value, which is 0 when nothing has been
	 * saved.
	 */
	private int selectedType = 2;
	private SharedPreferences prefs = null;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(BoyIFlySetting.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(BoyIFlySetting.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boyiflysetting);
		mandarinButton = (RadioButton) findViewById(R.id.ifly_setting_1);
		cantoneseButton = (RadioButton) findViewById(R.id.ifly_setting_2);

		prefs = getSharedPreferences(IFlyPrefs.prefsName, MODE_PRIVATE);
		selectedType = prefs.getInt("type", 0);
		// Must run after both radio buttons are looked up, because checkType calls setChecked on
		// them.
		checkType(selectedType);

		radioGroup = (RadioGroup) findViewById(R.id.ifly_setting_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == mandarinButton.getId()) {
							selectedType = 0;
						} else if (checkedId == cantoneseButton.getId()) {
							selectedType = 1;
						}
					}
				});

		confirmButton = (Button) findViewById(R.id.ifly_setting_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("type", selectedType);
				// commit writes synchronously before finish, so a later startRecognition reads the
				// new accent.
				editor.commit();
				finish();

			}
		});
	}

	/**
	 * A value other than 0 or 1 leaves both buttons in their layout state.
	 */
	public void checkType(int type) {
		switch (type) {
		case 0:
			mandarinButton.setChecked(true);
			break;
		case 1:
			cantoneseButton.setChecked(true);
			break;
		default:
			break;
		}
	}
}
