/*
 * Adapts a list of clip records to a ListView, drawing each record's text in the platform's
 * multiple-choice row. The records are copied into the adapter's own list on construction, and
 * lookups past the end return -1 or null instead of throwing.
 */
package com.wellelor.clip;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.wellelor.clip.beans.ClipRecordInterface;

import java.util.ArrayList;
import java.util.List;

public class ClipListAdapter extends BaseAdapter {

    /**
     * The adapter's own list. The constructor copies the caller's records into it, so clear
     * empties only this copy and leaves the caller's list intact.
     */
    private ArrayList<ClipRecordInterface> records = new ArrayList<>();
    private Context context;
    /**
     * Applied to every row drawn; nothing in the adapter changes it.
     */
    private boolean checked = true;

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public ClipListAdapter(Context context, List<ClipRecordInterface> records) {
        this.context = context;
        this.records.addAll(records);
    }

    public void clear() {
        records.clear();
    }

    @Override
    public long getItemId(int position) {
        // Positions at or beyond the size give -1 instead of an IndexOutOfBoundsException.
        if (records != null && records.size() > position) {
            return records.get(position).getId();
        }
        return -1;
    }

    public ClipRecordInterface getRecord(int position) {
        if (records != null && records.size() > position) {
            return records.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (records != null) {
            return records.size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a row is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        CheckedTextView text;
        // The row is expected to be a CheckedTextView. Any other view type stops here with an
        // IllegalStateException that carries the cast error.
        try {
            text = (CheckedTextView) convertView;
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }
        text.setText(getRecord(position).getText());
        text.setChecked(checked);
        return convertView;
    }
}
