/*
 * Shows an upgrade screen whose one button tries to open an activity in a separate application
 * package, then closes this screen whatever the outcome. The screen also closes whenever it is
 * paused.
 */
package com.umeng.online;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellelor.superime.R;

public class UpgradeActivity extends Activity {
	private Button mIntent_market;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_onlineconfig);
		mIntent_market = (Button) findViewById(R.id.intent_market);
		mIntent_market.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intentBoyMarketOrUmeng(UpgradeActivity.this);
			}
		});
	}

	public void intentBoyMarketOrUmeng(Context context) {
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.wellelor.shop", "com.wellelor.shop.BaoYiShopActivity"));
			intent.setAction(Intent.ACTION_MAIN);
			// If that package is not installed, startActivity throws and the empty catch drops the
			// error; the finally block still finishes this activity.
			context.startActivity(intent);
		} catch (Exception e) {
		} finally {
			UpgradeActivity.this.finish();
		}
	}

	@Override
	protected void onPause() {
		this.finish();
		super.onPause();
	}
}
