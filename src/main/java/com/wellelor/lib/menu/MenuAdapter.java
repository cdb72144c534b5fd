/*
 * List adapter that shows each MenuItem as a checked text row whose check mark follows the item's
 * checked flag. getView delegates to bindView. bindView inflates the row layout only when no
 * recycled view is passed in, and caches the CheckedTextView in a ViewHolder tag so recycled rows
 * skip the lookup. Item ids are simply list positions.
 */
package com.wellelor.lib.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.wellelor.lib.model.MenuItem;
import com.wellelor.superime.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private List<MenuItem> items;

	private Context context;

	public MenuAdapter(Context context, List<MenuItem> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView);
	}

	public View bindView(int position, View convertView) {
		ViewHolder holder = null;
		// A recycled view already carries its holder in the tag, so inflation and lookup happen
		// only for new rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialog_menu_item, null);
			holder.checkedText = (CheckedTextView) convertView
					.findViewById(R.id.menu_item_radio);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuItem item = (MenuItem) getItem(position);
		holder.checkedText.setText(item.getTitle());
		holder.checkedText.clearFocus();
		// A non-focusable child keeps focus and clicks on the list row itself.
		holder.checkedText.setFocusable(false);
		// Both states are set explicitly because a recycled view may still show the previous
		// item's check.
		if (item.getChecked()) {
			holder.checkedText.setChecked(true);
		} else {
			holder.checkedText.setChecked(false);
		}
		return convertView;
	}

	class ViewHolder {
		CheckedTextView checkedText;
	}
}
