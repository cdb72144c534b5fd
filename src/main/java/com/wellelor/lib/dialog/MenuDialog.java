/*
 * Shows a list of MenuItem entries inside the BaseDialog shell, with the button row hidden so a
 * list tap is the only choice. A tap closes the dialog and passes the tap on to the registered
 * MenuItemClickListener.
 */
package com.wellelor.lib.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.keyboard2.DisplayUtils;
import com.wellelor.lib.menu.MenuAdapter;
import com.wellelor.lib.model.MenuItem;
import com.wellelor.superime.R;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends BaseDialog {

	private MenuItemClickListener listener;
	private String title;
	private List<MenuItem> items = new ArrayList<MenuItem>();
	private Context context;

	public void setMenuItemClickListener(final MenuItemClickListener listener) {
		this.listener = listener;
	}

	public MenuDialog(final Context context, final String title,
			final List<MenuItem> items) {
		super(context);
		this.context = context;
		// The items are copied into this dialog's own list, so later additions to the caller's
		// list are not seen.
		this.items.addAll(items);
		this.title = title;
		// This initView is private, so BaseDialog's constructor ran its own version;
		// itemClickListener is already set here because field initializers run before this body.
		initView();
	}

	private void initView() {
		final View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_menu, null);
		final ListView menuList = (ListView) contentView.findViewById(R.id.menu_gv);
		// With nine or more items the content height is fixed at 400dp, converted to pixels, so
		// the list scrolls instead of growing.
		if (items.size() >= 9) {
			contentView
					.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils
									.dpToPx(context, 400.0f)));
		}
	    final MenuAdapter adapter = new MenuAdapter(context, items);
	    menuList.setOnItemClickListener(itemClickListener);
		menuList.setAdapter(adapter);
		setTitle(title);
		hideButton(0);
		setContentView(contentView);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			// Without a listener a tap does nothing and the dialog stays open.
			if (listener != null) {
				cancel();
				dismiss();
				listener.onMenuItemClick(parent, view, position, id);
			}
		}
	};

	public interface MenuItemClickListener {

		public void onMenuItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}
}
