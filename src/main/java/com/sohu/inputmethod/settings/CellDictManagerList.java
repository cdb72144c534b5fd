/*
 * Lists, sorted by file name, the base names of the .scel files in the external-storage scel
 * folder, and rebuilds that list in onCreate and after each import. The receiver is registered in
 * onCreate and unregistered in onDestroy, so broadcasts arrive only while the activity exists. A
 * broadcast carries a URI extra; addCellDict copies that content into the folder on a new thread,
 * then posts refresh back to the UI thread, where the adapter must be changed.
 */
package com.sohu.inputmethod.settings;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;

import com.sohu.inputmethod.shotdict.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cell dictionary tab: lists the .scel files in the folder SelectInputActivity copies the
 * bundled ones to, and adds the one named by the tab's broadcast (a file: or http: URI).
 */
public class CellDictManagerList extends ListActivity {
    public static final String ACTION_CELLDICT = "com.sohu.inputmethod.sogou.broadcast.celldictmanager";

    /**
     * The adapter reads this list directly, so refresh changes it in place and then notifies.
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uri = intent.getStringExtra("uri_celldict");
            if (uri != null) {
                addCellDict(uri);
            }
        }
    };

    public static String getScelDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/sogou/scel/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        setListAdapter(adapter);
        registerReceiver(receiver, new IntentFilter(ACTION_CELLDICT));
        refresh();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void refresh() {
        names.clear();
        // list() gives null when the folder does not exist; the list then stays empty.
        String[] files = new File(getScelDir()).list();
        if (files != null) {
            Arrays.sort(files);
            for (String name : files) {
                if (name.endsWith(".scel")) {
                    // Drops the five characters of ".scel", so "city.scel" shows as "city".
                    names.add(name.substring(0, name.length() - 5));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Copies the file (or downloads the http one) into the folder off the main thread, then relists. */
    private void addCellDict(final String uri) {
        final String name = Uri.parse(uri).getLastPathSegment();
        if (name == null || !name.endsWith(".scel")) {
            return;
        }
        new Thread() {
            public void run() {
                try {
                    // URL.openStream reads file: and http: URIs the same way.
                    InputStream in = new URL(uri).openStream();
                    FileUtils.saveStream(in, getScelDir(), name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Relists even when the copy failed, so the list always matches the folder.
                runOnUiThread(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
            }
        }.start();
    }
}
