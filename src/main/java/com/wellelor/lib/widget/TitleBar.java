/*
 * Inflates the title_bar layout once and keeps its title and back views, so callers can set the
 * text and the back click. The caller must add getView() to the hierarchy.
 */
package com.wellelor.lib.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellelor.superime.R;

/**
 * The screens' title bar: a back button and the title text.
 */
public class TitleBar {

    private final View view;
    private final TextView titleView;
    private final View backView;

    public TitleBar(Activity activity) {
        // Passing the parent with attachToRoot false only gives the bar its layout parameters; it
        // does not attach it.
        view = LayoutInflater.from(activity).inflate(R.layout.title_bar,
                (ViewGroup) activity.findViewById(R.id.base_title_top), false);
        titleView = (TextView) view.findViewById(R.id.title_bar_title);
        backView = view.findViewById(R.id.title_bar_back);
    }

    public View getView() {
        return view;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }
}
