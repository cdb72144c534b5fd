/*
 * Builds toasts from a custom layout with an optional image and a text, centred vertically on
 * screen; the factories return plain Toast objects and never create this class.
 */
package com.wellelor.lib.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.superime.R;

public class CustomToast extends Toast {

    public static Toast makeToast(final Context context, final Bitmap bitmap,
            final CharSequence text, final int duration) {
        final Toast result = new Toast(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.custom_toast, null);
        final TextView textView = (TextView) view
                .findViewById(R.id.custom_textview);
        final ImageView imageView = (ImageView) view
                .findViewById(R.id.custom_iamgeview);
        // A null bitmap hides the image view, so only the text shows.
        if (bitmap == null) {
            imageView.setVisibility(View.GONE);
        } else
            imageView.setImageBitmap(bitmap);
        textView.setText(text);
        result.setView(view);
        result.setDuration(duration);
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        return result;
    }

    public static Toast makeToast(final Context context, final CharSequence text,
            final int duration) {
        // Delegates with a null bitmap, so the toast shows text only.
        return makeToast(context, null, text, duration);
    }

    /**
     * Only subclasses can call this; the static methods do not use it.
     */
    protected CustomToast() {
        super(null);
    }
}
