/*
 * Hosts one of three clip lists (the local clipboard history, the cloud list and the cloud
 * favorites) in a single container, and routes the toolbar buttons to whichever list is shown. A
 * SwitchButton picks the list by index. Each list fragment is built once per activity and swapped
 * in with replace. The fragments report selection and item counts back through SelectionListener,
 * which sets the button labels and enabled states. Search text waits 500 ms in a Handler before it
 * filters the shown list. A non-zero "type" extra in the launching intent puts every list in pick
 * mode.
 */
package com.wellelor.clip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.clip.list.CloudClipList;
import com.wellelor.clip.list.CloudFavoriteList;
import com.wellelor.clip.list.ClipListFragment;
import com.wellelor.clip.list.LocalClipList;
import com.wellelor.clip.local.ClipboardHistory;
import com.wellelor.clip.widget.SwitchButton;
import com.wellelor.superime.R;

public class ClipActivity extends FragmentActivity implements View.OnClickListener, ClipListFragment.SelectionListener {
    /**
     * Created once in onCreate and handed only to the local list, so a rebuilt local fragment
     * reads the same history store.
     */
    private ClipboardHistory localStore;

    private Button favoriteButton;
    private Button cloudButton;
    private Button selectAllButton;
    private Button copyButton;
    private Button pasteButton;
    private Button deleteButton;
    private Button clearButton;
    private EditText searchEditText;

    /**
     * The three list fragments are kept in fields so that switching tabs reuses the same instance
     * and its loaded records. The search handler also calls filter on these fields.
     */
    private LocalClipList localFragment;
    private CloudClipList cloudFragment;
    private CloudFavoriteList favoritesFragment;
    /**
     * Read from the launching intent. Any non-zero value turns on pick mode, in which a long-click
     * or paste sends text to the input method and finishes this activity.
     */
    private int clipType = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);

        Intent intent = getIntent();
        // A missing extra yields 0, so a plain launch shows the lists without pick mode.
        clipType = intent.getIntExtra("type", 0);

        searchEditText = (EditText) findViewById(R.id.et_search);
        clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        selectAllButton = (Button) findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        copyButton = (Button) findViewById(R.id.btn_copy);
        copyButton.setOnClickListener(this);
        pasteButton = (Button) findViewById(R.id.btn_paste);
        pasteButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        cloudButton = (Button) findViewById(R.id.btn_copy_to_cloud);
        cloudButton.setOnClickListener(this);
        favoriteButton = (Button) findViewById(R.id.btn_add_favorite);
        favoriteButton.setOnClickListener(this);

        // The store is built on the application context so that it does not hold this activity.
        localStore = new ClipboardHistory(this.getApplicationContext());
        localFragment = new LocalClipList();
        localFragment.setClipStore(localStore);
        localFragment.setListener(this);
        localFragment.setPickMode(clipType != 0);
        // The first list is put in with add rather than replace because the container starts
        // empty; later switches use replace.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, localFragment).show(localFragment).commit();
        SwitchButton switchButton = (SwitchButton) findViewById(R.id.switch_buttons);
        // Index 0 is the local list, 1 the cloud list and 2 the favorites. The button that would
        // send items to the place already shown is hidden: copy-to-cloud on the cloud list,
        // add-to-favorite on favorites.
        switchButton.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override public void onChange(int index) {
                // Empties the selected-text map of every fragment built so far, so texts picked on
                // one tab cannot be acted on from another.
                clearFragmentSelections();
                switch (index) {
                    case 0:
                        favoriteButton.setVisibility(View.VISIBLE);
                        cloudButton.setVisibility(View.VISIBLE);
                        if (localFragment == null) {
                            localFragment = new LocalClipList();
                            localFragment.setClipStore(localStore);
                            localFragment.setListener(ClipActivity.this);
                            localFragment.setPickMode(clipType != 0);
                        }
                        final FragmentTransaction localTransaction = getSupportFragmentManager().beginTransaction();
                        localTransaction.replace(R.id.fragment_container, localFragment);
                        localTransaction.commit();
                        // Resetting the search box runs afterTextChanged, which only schedules a
                        // filter when the text differs from lastSearch.
                        searchEditText.setText("");
                        break;
                    case 1:
                        favoriteButton.setVisibility(View.VISIBLE);
                        cloudButton.setVisibility(View.GONE);
                        if (cloudFragment == null) {
                            cloudFragment = new CloudClipList();
                            cloudFragment.setListener(ClipActivity.this);
                            // this is for the fragment to determine
                            // whether its activity can be finished
                            // when the item is long-clicked
                            cloudFragment.setPickMode(clipType != 0);
                        }
                        final FragmentTransaction cloudTransaction = getSupportFragmentManager().beginTransaction();
                        cloudTransaction.replace(R.id.fragment_container, cloudFragment);
                        cloudTransaction.commit();
                        searchEditText.setText("");
                        break;
                    case 2:
                        favoriteButton.setVisibility(View.GONE);
                        cloudButton.setVisibility(View.VISIBLE);
                        if (favoritesFragment == null) {
                            favoritesFragment = new CloudFavoriteList();
                            favoritesFragment.setListener(ClipActivity.this);
                            // this is for the fragment to determine
                            // whether its activity can be finished
                            // when the item is long-clicked
                            favoritesFragment.setPickMode(clipType != 0);
                        }
                        final FragmentTransaction favoritesTransaction = getSupportFragmentManager().beginTransaction();
                        favoritesTransaction.replace(R.id.fragment_container, favoritesFragment);
                        favoritesTransaction.commit();
                        searchEditText.setText("");
                        break;
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("ClipSearch", "onTextChanged ");
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // Reads the whole field text and then debounces it: each new value cancels the pending
            // message and queues a fresh one 500 ms ahead. For example, typing "a" then "b" within
            // 500 ms sends only "ab" to the handler.
            @Override public void afterTextChanged(Editable s) {
                String newText = searchEditText.getText().toString();
                // Setting the same text again, such as "" when the box is already empty, returns
                // here, so no filter runs and the list is not reset.
                if (newText.equals(lastSearch)) return;
                lastSearch = newText;
                Log.i("ClipSearch", "afterTextChanged " + lastSearch);
                if (searchHandler.hasMessages(0)) {
                    searchHandler.removeMessages(0);
                }
                Message msg = new Message();
                msg.what = 0;
                msg.obj = newText;
                searchHandler.sendMessageDelayed(msg, 500);
            }
        });
    }

    /**
     * The last text queued for search. Comparing against it drops repeat change events that carry
     * no new text.
     */
    private String lastSearch = "";
    /**
     * Created while the activity is constructed, so it runs on the main thread and can touch views
     * and fragments. What 0 holds is the debounced search text.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 0) return;
            String search = (String) msg.obj;
            // The clear button is usable only while no search is active. updateButtons keeps the
            // same rule when counts change.
            clearButton.setEnabled(search.length() == 0);
            // Only the fragment currently in the container is filtered. The others keep whatever
            // list they last showed.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (currentFragment instanceof LocalClipList) {
                localFragment.filter(search);
            } else if (currentFragment instanceof CloudClipList) {
                cloudFragment.filter(search);
            } else if (currentFragment instanceof CloudFavoriteList) {
                favoritesFragment.filter(search);
            }
        }
    };


    /**
     * Clears only the fragments' selected-text maps; the ListView check marks are left as they
     * are.
     */
    public void clearFragmentSelections() {
        if (localFragment != null) {
            localFragment.clearSelected();
        }
        if (favoritesFragment != null) {
            favoritesFragment.clearSelected();
        }
        if (cloudFragment != null) {
            cloudFragment.clearSelected();
        }
    }

    @Override
    public void onClick(View v) {
        // Every button acts on the shown list. If the container holds nothing, or holds something
        // that is not a ClipListFragment, the click is ignored.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (!(currentFragment instanceof ClipListFragment)) return;
        ClipListFragment fragment = (ClipListFragment) currentFragment;
        switch (v.getId()) {
            case R.id.btn_add_favorite:
                fragment.addToFavorites();
                break;
            case R.id.btn_clear:
                fragment.onClearClicked();
                break;
            case R.id.btn_copy:
                fragment.copySelected();
                break;
            case R.id.btn_copy_to_cloud:
                fragment.copyToCloud();
                break;
            case R.id.btn_delete:
                fragment.onDeleteClicked();
                break;
            case R.id.btn_paste:
                fragment.sendSelected();
                break;
            case R.id.btn_select_all:
                fragment.selectAll();
                break;
        }
    }

    /**
     * Called by a fragment to reset the search box, which in turn reaches the fragment through the
     * debounced filter.
     */
    @Override public void onClearSearch() {
        searchEditText.setText("");
    }

    @Override
    public void onCountChanged(int newCount) {
        // A new or emptied list has nothing selected, so the count change is treated as 0 selected
        // out of newCount.
        updateButtons(0, newCount);
    }

    @Override
    public void onSelectionChanged(int selected, int total) {
        updateButtons(selected, total);
    }

    /**
     * Derives every toolbar state from two counts. With 3 of 3 selected the select-all button
     * offers to cancel. With 0 items, select-all and clear are disabled. The five action buttons
     * are enabled only while at least one item is selected.
     */
    private void updateButtons(int selected, int total) {
        if (total > 0 && selected == total) {
            selectAllButton.setText(R.string.cancel_select_all);
        } else {
            selectAllButton.setText(R.string.select_all);
        }
        if (total > 0) {
            selectAllButton.setEnabled(true);
            // Clear stays disabled while a search string is present, matching the rule in the
            // search handler.
            clearButton.setEnabled(searchEditText.getText().length() == 0);
        } else {
            clearButton.setEnabled(false);
            selectAllButton.setEnabled(false);
        }

        boolean hasSelected = selected > 0;
        copyButton.setEnabled(hasSelected);
        cloudButton.setEnabled(hasSelected);
        pasteButton.setEnabled(hasSelected);
        deleteButton.setEnabled(hasSelected);
        favoriteButton.setEnabled(hasSelected);
    }
}
