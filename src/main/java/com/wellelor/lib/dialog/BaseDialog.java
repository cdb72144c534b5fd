/*
 * Builds a centred dialog shell from one base layout with a title, a content area, a checkbox, and
 * confirm and cancel buttons; subclasses and callers add views into the content area through
 * setContentView or addContent. A button click dismisses the dialog and then notifies an optional
 * ButtonListener. A confirm click also reports the checkbox state to an optional ConfirmListener.
 * Any dismissal, including a tap on the root layout, reports onCancelClick to the ButtonListener
 * with the cancel button as its view.
 */
package com.wellelor.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellelor.superime.R;

public class BaseDialog extends Dialog {

	private RelativeLayout layout;
	private LinearLayout contentLayout;
	private LinearLayout buttonLayout;
	private LinearLayout checkboxLayout;
	private CheckBox checkBox;
	private TextView titleView;
	private View titleLine;
	private ButtonListener buttonListener;
	private ConfirmListener confirmListener;
	protected Button confirmButton;
	protected Button cancelButton;
	private Context context;
	private boolean dismissOnClick = true;

	public BaseDialog(final Context context) {
		super(context, R.style.dialog);
		this.context = context;
		// The base layout goes in through super, because the overridden setContentView only adds
		// to the content area found by initView.
		super.setContentView(R.layout.dialog_general_base);
		initView();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sizes the window to its content and centres it on screen.
		final WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
		attr.gravity = Gravity.CENTER;
		getWindow().setAttributes(attr);
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.dialog_base_title_name);
		titleLine = findViewById(R.id.dialog_base_title_line);
		layout = (RelativeLayout) findViewById(R.id.dialog_base_layout);
		contentLayout = (LinearLayout) findViewById(R.id.dialog_base_content);
		buttonLayout = (LinearLayout) findViewById(R.id.dialog_base_button_layout);
		checkboxLayout = (LinearLayout) findViewById(R.id.dialog_checkbox_linear);
		checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
		confirmButton = (Button) findViewById(R.id.dialog_base_confirm);
		cancelButton = (Button) findViewById(R.id.dialog_base_cancel);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
			    // dismissOnClick starts true and nothing in this class changes it. Because
			    // dismissing runs the dismiss listener below, a confirm click reaches
			    // onCancelClick as well as onConfirmClick when a ButtonListener is set.
			    if (dismissOnClick) {
			        dismiss();
			    }
				if (buttonListener != null) {
					buttonListener.onConfirmClick(v);
				}
				if (confirmListener != null) {
					confirmListener.onConfirm(v, checkBox.isChecked());
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
                // With a ButtonListener set, onCancelClick is reached here and once more through
                // the dismiss listener.
                if (dismissOnClick) {
                    dismiss();
                }
				if (buttonListener != null) {
					buttonListener.onCancelClick(v);
				}
			}
		});

		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(final DialogInterface dialog) {
				if (buttonListener != null) {
					buttonListener.onCancelClick(cancelButton);
				}
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});
	}

	@Override
	public void setTitle(final CharSequence title) {
		// A null or empty title leaves the current text in place.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}

	@Override
	public void setContentView(final View v) {
		addContent(v);
	}

	public void addContent(final View v) {
		contentLayout.addView(v);
	}

	public void hideButton(final int flag) {
		// 0 hides the whole button row, 1 hides only cancel, 2 hides only confirm; any other value
		// changes nothing.
		switch (flag) {
		case 0:
			buttonLayout.setVisibility(View.GONE);
			break;
		case 1:
			cancelButton.setVisibility(View.GONE);
			break;
		case 2:
			confirmButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	public void show() {
		super.show();
	}

	public void setConfirmListener(final ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setButtonListener(final ButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public interface ButtonListener {

		public void onConfirmClick(View v);

		public void onCancelClick(View v);
	}

	public interface ConfirmListener {
		public void onConfirm(View view, boolean checked);
	}

}
