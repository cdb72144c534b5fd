/*
 * Shows a modal loading box with a spinning image and a message, animated by a LoadingIndicator on
 * the message text. Its views are built inside show, after super.show, so a message set later
 * takes effect only on the next show. The indicator is stopped when the dialog is dismissed or
 * cancelled.
 */
package com.wellelor.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.lib.utils.AppUtils;
import com.wellelor.lib.utils.LoadingIndicator;
import com.wellelor.superime.R;

public class LoadingDialog extends Dialog {

	private TextView messageView;
	private LoadingIndicator loader;
	private String message = "正在加载";
	
	public LoadingDialog(final Context context) {
		super(context, R.style.MyDialogStyle);
	}
	
	public LoadingDialog(final Context context, final String message) {
		super(context, R.style.MyDialogStyle);
		this.message = message;
	}
	
	public void setMessage(final String message) {
		this.message = message;
	}
	
	@Override
	public void show() {
		super.show();
		// Content is set again on each show, and the two listeners registered below are replaced
		// each time as well.
		setContentView(R.layout.dialog_progress_loading);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		LinearLayout layout = (LinearLayout) findViewById(R.id.progress_load_layout);
		AppUtils.setCornerBackground(getContext(),layout, R.color.black, R.dimen.corner_small);
		ImageView loadImage = (ImageView) findViewById(R.id.progress_load_image);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh);
		animation.setRepeatMode(Animation.RESTART);
		// Repeats forever from the start, so the image keeps spinning until the dialog goes away.
		animation.setRepeatCount(Animation.INFINITE);
		loadImage.startAnimation(animation);
		messageView = (TextView) findViewById(R.id.progress_load_text);
		// A null or empty message falls back to a longer default text.
		if (TextUtils.isEmpty(message)) {
			message = "正在加载,请稍候";
		}
		messageView.setText(message);
		loader = LoadingIndicator.create(messageView).build().start();
		setCanceledOnTouchOutside(false);
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(final DialogInterface dialog) {
				if (loader != null) {
					loader.stop();
				}
			}
		});
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(final DialogInterface dialog) {
				if (loader != null) {
					loader.stop();
				}
			}
		});
	}
	
	public void dismissIfShowing() {
		// Acts only while showing; cancel runs the cancel listener, which stops the indicator.
		if (isShowing()) {
			cancel();
			dismiss();
		}
	}
}
