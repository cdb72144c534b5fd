/*
 * Gives activities a shared frame. onCreate installs a base layout that holds a title bar row and
 * a content area, and every later setContentView call is added into that content area instead of
 * replacing the window. The title bar is a TitleBar whose view goes into the top row, setTitle
 * calls reach it rather than the window title, and its back action calls onBackPressed. Subclasses
 * must call setContentView only after this onCreate has run, since the inflater and content
 * container are set there.
 */
package com.wellelor.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellelor.lib.widget.TitleBar;
import com.wellelor.superime.R;

public class BaseActivity extends Activity {

    protected LayoutInflater layoutInflater;
    private TitleBar titleBar;
    private LinearLayout contentLayout;
    private LinearLayout titleTopLayout;
    private LinearLayout titleInteriorLayout;
    private RelativeLayout upLayout;
    private BaseActivity activity;
    private View titleLine;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes before
        // the base layout is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // super is used because this class's own setContentView adds into the content area, which
        // does not exist until this layout is set.
        super.setContentView(R.layout.base_activity);
        // Views are looked up first because initTitleBar uses the title containers found here.
        initViews();
        initTitleBar();
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.base_content);
        titleTopLayout = (LinearLayout) findViewById(R.id.base_title_top);
        titleInteriorLayout = (LinearLayout) findViewById(R.id.base_title_interior);
        titleLine = findViewById(R.id.base_title_line);
        upLayout = (RelativeLayout) findViewById(R.id.base_up);
        activity = this;
        layoutInflater = LayoutInflater.from(this);
        titleBar = new TitleBar(this);
        setBackListener();
    }

    public void initTitleBar() {
        showTitleBar();
    }

    public void showTitleBar() {
        titleInteriorLayout.setVisibility(View.GONE);
        titleTopLayout.setVisibility(View.VISIBLE);
        titleLine.setVisibility(View.VISIBLE);
        titleTopLayout.addView(titleBar.getView());
    }

    @Override
    public void setContentView(final int layoutResID) {
        // Inflated with no parent, so the layout's root params are dropped; the View overload then
        // gives it match-parent LinearLayout params.
        setContentView(layoutInflater.inflate(layoutResID, null));
    }

    @Override
    public void setContentView(final View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.addView(view);
    }

    @Override
    public void setTitle(final CharSequence title) {
        titleBar.setTitle(title);
    }

    @Override
    public void setTitle(final int titleId) {
        // Resolves the string and goes through the overridden CharSequence version, so the text
        // lands in the TitleBar.
        setTitle(getString(titleId));
    }

    public void setTitleWithBack(final CharSequence title, final boolean hasBack) {
        titleBar.setTitle(title);
        if (hasBack) {
            setBackListener();
        }
    }

    public void setTitleResWithBack(final int titleId, final boolean hasBack) {
        setTitleWithBack(getString(titleId), hasBack);
    }

    public void setBackListener() {
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
    }

    public Activity getActivity() {
        return this;
    }

    public void setContentViewScorll(final View view) {
    }

}
