/*
 * Shows a title and an HTML-formatted message in the BaseDialog shell, with the message inside a
 * scroll view so long text stays within the dialog.
 */
package com.wellelor.lib.dialog;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellelor.superime.R;

public class TextDialog extends BaseDialog {

	private TextView messageView;
	private Context context;

	public TextDialog(final Context context, final CharSequence title,
			final CharSequence message) {
		super(context);
		this.context = context;
		// The message view must exist before setMessage runs, so initView comes first.
		initView();
		setTitle(title);
		setMessage(message);
	}

	@Override
	public void show() {
		super.show();
	}

	private void initView() {
		messageView = (TextView) LayoutInflater.from(context).inflate(
				R.layout.dialog_textview, null);
		final int padding = (int) context.getResources().getDimension(
				R.dimen.margin_xbigest);
		final int vPadding = (int) context.getResources().getDimension(
				R.dimen.margin_xxbigest);
		// Horizontal and vertical padding come from two separate dimension resources.
		messageView.setPadding(padding, vPadding, padding, vPadding);
		final ScrollView scrollView = new ScrollView(context);
		scrollView.addView(messageView);
		addContent(scrollView);
	}

	@Override
	public void setTitle(final CharSequence title) {
		super.setTitle(title);
	}

	public void setMessage(final CharSequence message) {
		// Its text, of a String or a styled CharSequence alike, is parsed as HTML.
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(Html.fromHtml(message.toString()));
		}
	}
}
