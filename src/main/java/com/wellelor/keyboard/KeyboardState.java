package com.wellelor.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;

import com.wellelor.explore.AccessibilityUtils;
import com.wellelor.keyboard2.DisplayUtils;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

public class KeyboardState {
	public static int	keyboardWidth;
	public static int   keyboardViewHeight;
	public static int	keyboardViewWidth;

	public static int	candidateViewHeight;
	public static int	statusBarHeight;

	public static Configuration	configuration;
	public static boolean		 portrait;
	public static boolean		 actionEnabled;

	public static byte			keyboardType;
	/** Set to keep touch exploration on when the voice window closes. */
	public static boolean		keepTouchExploration;

	/**
	 * configuration must be set before this call, or it throws NullPointerException. If the
	 * orientation is neither landscape nor portrait, keyboardViewHeight keeps its previous value.
	 */
	public static void updateSizes(Context context) {
		candidateViewHeight = (int)context.getResources().getDimension(R.dimen.candview_hight);

		// The width is taken from the screen width, and keyboardViewWidth copies it below.
		keyboardWidth = DisplayUtils.getScreenWidth(context);
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Example: a screen height of 1000 px gives a height of 400 in landscape and 344 in
			// portrait.
			keyboardViewHeight = (int) ((double)DisplayUtils.getScreenHeight(context) / 2.5);
		}
		if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
			keyboardViewHeight = (int) ((double)DisplayUtils.getScreenHeight(context) / 2.9);
		}
		keyboardViewWidth = keyboardWidth;
		statusBarHeight = DisplayUtils.getStatusBarHeight(context);
	}

	public static void applyInputConfig(Context context, EditorInfo info) {
		Configuration conf = context.getResources().getConfiguration();
		portrait = conf.orientation == Configuration.ORIENTATION_PORTRAIT;
	
		// Accessibility takes priority over chinese mode, and both take priority over the device
		// keyboard type. An unknown conf.keyboard value is treated like QWERTY.
		if (AccessibilityUtils.isEnabled()) {
			keyboardType = 2;
		} else if (SuperIMEService.chineseMode) {
			keyboardType = 1;
		} else {
			int kbType = conf.keyboard;
			switch (kbType) {
				case Configuration.KEYBOARD_NOKEYS: // virtual keyboard
					keyboardType = 0;
					break;
				case Configuration.KEYBOARD_12KEY:
					keyboardType = 1;
					break;
				case Configuration.KEYBOARD_QWERTY:
				default:
					keyboardType = 2;
					break;
			}
		}
		actionEnabled = true;
		// This writes into the shared Configuration object returned by the resources; it does not
		// change a private copy.
		conf.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
		conf.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES; 

	}
	/**
	 * Without the accessibility flag this falls back to applyInputConfig. With it, the same type
	 * rules apply, but actionEnabled depends on whether fullscreen input is allowed, and the
	 * configuration is not changed.
	 */
	public static void applyInputConfigChecked(Context context, EditorInfo info, boolean createdByAccessibility) {
		if(!createdByAccessibility){
			applyInputConfig(context, info);
			return;
		}
		
		Configuration conf = context.getResources().getConfiguration();
		portrait = conf.orientation == Configuration.ORIENTATION_PORTRAIT;
		
		if (AccessibilityUtils.isEnabled()) {
			keyboardType = 2;
		} else if (SuperIMEService.chineseMode) {
			keyboardType = 1;
		} else {
			int kbType = conf.keyboard;
			switch (kbType) {
				case Configuration.KEYBOARD_NOKEYS: // virtual keyboard
					keyboardType = 0;
					break;
				case Configuration.KEYBOARD_12KEY:
					keyboardType = 1;
					break;
				case Configuration.KEYBOARD_QWERTY:
				default:
					keyboardType = 2;
					break;
			}
		}
		actionEnabled = DisplayUtils.isFullscreenInputAllowed(info, conf);

	}
}
