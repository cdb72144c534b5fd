/*
 * Shared base for the clip lists: it shows records in a multiple-choice ListView and carries out
 * the toolbar actions on the checked rows. A position-to-text map tracks the selection next to the
 * ListView's own check marks. Selected text is gathered from them and copied to the clipboard,
 * uploaded, saved as favorites through ApiRequests, or sent to the input method. showList swaps in
 * a fresh adapter and reports the count to the SelectionListener. filter searches records on a
 * worker thread and shows the matches on the main thread. Refreshes run one second later through a
 * handler that reaches the fragment only via a SoftReference.
 */
package com.wellelor.clip.list;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellelor.clip.ClipListAdapter;
import com.wellelor.clip.beans.ClipRecordInterface;
import com.wellelor.clip.beans.ContentBean;
import com.wellelor.clip.beans.IdBean;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.lib.toast.ToastUtils;
import com.wellelor.network.client.ResponseCallback;
import com.wellelor.network.crypto.ApiRequests;
import com.wellelor.superime.SuperIMEService;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ClipListFragment extends Fragment {
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the creating
     * thread. It holds the fragment softly, and isAlive turns false once that reference is
     * cleared, which makes getRefreshHandler build a new one.
     */
    protected static class RefreshHandler extends Handler {
        private SoftReference<ClipListFragment> ref;

        public RefreshHandler(ClipListFragment fragment) {
            ref = new SoftReference<>(fragment);
        }

        public boolean isAlive() {
            return ref != null && ref.get() != null;
        }
    }

    /**
     * A delayed refresh that calls refreshContent only if the fragment is still reachable through
     * its soft reference.
     */
    protected static class UpdateTask implements Runnable {
        private SoftReference<ClipListFragment> ref;

        public UpdateTask(ClipListFragment fragment) {
            ref = new SoftReference<>(fragment);
        }

        @Override public void run() {
            if (ref == null || ref.get() == null) return;
            ref.get().refreshContent();
        }
    }

    /**
     * Callbacks to the host: selection counts after each check change, the new item total after
     * the list is replaced or emptied, and a request to empty the search box.
     */
    public interface SelectionListener {
        void onSelectionChanged(int selected, int total);

        void onCountChanged(int total);

        void onClearSearch();
    }

    protected ListView listView;
    protected ClipListAdapter adapter;
    public SelectionListener listener;

    private RefreshHandler refreshHandler;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Defaults to true and must be set before onCreateView, because the long-click listener is
     * attached only if pick mode is on at that moment. sendToInput checks it again.
     */
    private boolean pickMode = true;

    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
    }

    /**
     * Keyed by list position and kept in insertion order, so collected text follows click order
     * rather than list order. Clicking row 2 then row 0 yields the text of row 2 followed by that
     * of row 0.
     */
    public LinkedHashMap<Integer, String> selectedItems = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.wellelor.superime.R.layout.fragment_local_clipboard, container, false);
        listView = (ListView) rootView.findViewById(com.wellelor.superime.R.id.clip_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Reports the count from the ListView's check marks. The map below is toggled
                    // afterwards and is not used for the count.
                    listener.onSelectionChanged(listView.getCheckedItemCount(), adapter.getCount());
                }
                // A click on a position already in the map removes it; otherwise the row's current
                // text is stored.
                if (selectedItems.containsKey(position)) {
                    selectedItems.remove(position);
                } else {
                    selectedItems.put(position, adapter.getRecord(position).getText());
                }
            }
        });
        if (pickMode) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long-click sends that one row's text straight to the input method, which
                    // also finishes the host activity.
                    sendToInput(adapter.getRecord(position).getText());

                    return true;
                }
            });
        }
        View emptyView = rootView.findViewById(com.wellelor.superime.R.id.empty);
        emptyView.setVisibility(View.VISIBLE);
        // The ListView switches between itself and the empty view according to the adapter's
        // count.
        listView.setEmptyView(emptyView);
        // Runs each time the view is built, including when a kept fragment is swapped back into
        // the container.
        refreshContent();
        return rootView;
    }

    public void refreshContent() {

    }

    // 全选或全不选
    public void selectAll() {
        // Toggles everything: with 5 of 5 checked, all are unchecked; with 3 of 5, all five are
        // checked and their texts are stored in list order.
        if (adapter == null) return;
        // 清除选中项
        selectedItems.clear();
        // 若所有项目均已选中，则取消全选
        boolean isAllSelected = listView.getCheckedItemCount() == adapter.getCount();
        boolean toSelect = !isAllSelected;
        for (int index = 0; index < adapter.getCount(); ++index) {
            if (toSelect) {
                selectedItems.put(index, adapter.getRecord(index).getText());
            }
            listView.setItemChecked(index, toSelect);
        }
        if (listener != null) {
            listener.onSelectionChanged(listView.getCheckedItemCount(), adapter.getCount());
        }
    }

    public void onClearClicked() {

    }

    public void onDeleteClicked() {
    }

    // 清除选中
    public void clearSelection() {
        // Unlike clearSelected, this also removes the ListView check marks and reports the new
        // counts to the listener.
        if (adapter == null) return;
        clearSelected();
        for (int index = 0; index < adapter.getCount(); ++index) {
            listView.setItemChecked(index, false);
        }
        if (listener != null) {
            listener.onSelectionChanged(listView.getCheckedItemCount(), adapter.getCount());
        }
    }

    /**
     * Appends, in map order, the text of each stored position whose row is still checked, each
     * followed by a newline. shouldDelete empties the map once the text is built.
     */
    public StringBuilder collectSelectedText(boolean shouldDelete) {
        StringBuilder text = new StringBuilder();
        Set<Integer> keys = selectedItems.keySet();
        for (int index : keys) {
            if (listView.isItemChecked(index)) {
                text.append(selectedItems.get(index)).append('\n');
            }
        }
        if (shouldDelete) {
            selectedItems.clear();
        }
        return text;
    }

    // 拷贝选中项
    public void copySelected() {
        SparseBooleanArray selectedPositions = listView.getCheckedItemPositions();
        if (selectedPositions.size() <= 0) {
            return;
        }
        StringBuilder text = collectSelectedText(false);
        if (text.length() > 0) {
            // Drops the final newline, so "a\nb\n" becomes "a\nb". If nothing was collected, the
            // method returns without copying.
            text.deleteCharAt(text.length() - 1);
        } else {
            return;
        }
        copyToClipboard(text.toString());
        // Reloads the list one second after the copy.
        scheduleRefresh();
    }

    // 拷贝选中项
    public void copyToCloud() {
        SparseBooleanArray selectedPositions = listView.getCheckedItemPositions();
        if (selectedPositions.size() <= 0) {
            return;
        }
        StringBuilder text = collectSelectedText(false);
        if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
        } else {
            return;
        }
        uploadToCloud(text.toString());
    }

    public void sendSelected() {
        SparseBooleanArray selectedPositions = listView.getCheckedItemPositions();
        if (selectedPositions.size() <= 0) {
            return;
        }

        // The map is emptied because sending to the input method also finishes the activity.
        StringBuilder text = collectSelectedText(true);
        if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
        } else {
            return;
        }
        sendToInput(text.toString());
    }

    // 收藏选中项
    public void addToFavorites() {
        // The map is emptied first, and the texts are instead read from the ListView's checked
        // positions in list order through the adapter.
        clearSelected();
        SparseBooleanArray selectedPositions = listView.getCheckedItemPositions();
        if (selectedPositions.size() <= 0) {
            return;
        }
        ArrayList<String> selectedRecords = new ArrayList<>();
        for (int index = 0; index < adapter.getCount(); ++index) {
            // SparseBooleanArray.get returns false for positions it has no entry for, so only
            // checked rows are taken.
            if (selectedPositions.get(index)) {
                ClipRecordInterface record = adapter.getRecord(index);
                selectedRecords.add(record.getText());
            }
        }
        addCloudCollection(selectedRecords);
    }

    protected void copyToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label, only the plain text.
        ClipData clipData = ClipData.newPlainText(null, text);
        clipboardManager.setPrimaryClip(clipData);
        SpeechHelper.speakText(getActivity(), "已复制", TextToSpeech.QUEUE_FLUSH);
    }

    protected void uploadToCloud(String text) {
        // Empty text sends no request. On success the selection is cleared; on error the server
        // message is shown.
        if (TextUtils.isEmpty(text)) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mode", 2);
        params.put("Content", text);
        ApiRequests.request(getContext(), "https://storage.example/UserStorage/Api/SetCloudTxtTransmit", params, new ResponseCallback(getContext()) {
            @Override
            public void onSuccess(Object response, int code, String message) {
                ToastUtils.show(ClipListFragment.this.getContext(), "云复制成功");
                clearSelection();
            }

            @Override
            public void onError(Throwable throwable, int code, String message) {
                ToastUtils.show(ClipListFragment.this.getContext(), message);
            }
        });
    }

    protected void sendToInput(String text) {
        // Does nothing unless pick mode is on. The text is handed to the input service only if an
        // instance exists, but the activity finishes in either case.
        if (!pickMode) return;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (SuperIMEService.getInstance() != null) {
            SuperIMEService.getInstance().pasteTextDelayed(text);
        }
        getActivity().finish();
    }

    protected void submitIds(String url, ArrayList<IdBean> ids) {
        // A null or empty id list sends no request. On success the list is reloaded one second
        // later.
        if (ids == null || ids.size() <= 0) {
            return;
        }
        ApiRequests.request(getActivity(), url, ids, new ResponseCallback(getActivity()) {
            @Override
            public void onSuccess(Object response, int code, String message) {
                ToastUtils.show(ClipListFragment.this.getActivity(), message);
                scheduleRefresh();
            }

            @Override
            public void onError(Throwable throwable, int code, String message) {
                ToastUtils.show(ClipListFragment.this.getActivity(), message);
            }
        });
    }

    protected void syncRequest(String url) {
        ApiRequests.request(getActivity(), url, new ResponseCallback(getActivity()) {
            @Override
            public void onSuccess(Object response, int code, String message) {
                ToastUtils.show(ClipListFragment.this.getActivity(), message);
                // On success every shown item is removed and the listener is told the count is 0.
                clearItems();
            }

            @Override
            public void onError(Throwable throwable, int code, String message) {
                ToastUtils.show(ClipListFragment.this.getContext(), message);
            }
        });
    }

    protected void addCloudCollection(List<String> selectedRecords) {
        // Each text becomes a ContentBean sent in one request under "List". On success the
        // selection is cleared so the favorite button turns off.
        if (selectedRecords == null || selectedRecords.size() <= 0) return;
        ArrayList<ContentBean> contents = new ArrayList<>();
        for (String record : selectedRecords) {
            ContentBean content = new ContentBean();
            content.setContent(record);
            content.setMode(2);
            contents.add(content);
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("List", contents);
        ApiRequests.request(getActivity(), "https://storage.example/UserStorage/Api/AddCloudTxtCollection", data, new ResponseCallback(getActivity()) {
            @Override
            public void onSuccess(Object response, int code, String message) {
                ToastUtils.show(ClipListFragment.this.getActivity(), message);
                clearSelection();
            }

            @Override
            public void onError(Throwable throwable, int code, String message) {
                ToastUtils.show(ClipListFragment.this.getActivity(), message);
            }
        });
    }

    /**
     * The full, unfiltered set of items. filter searches it and shows it again when the search is
     * emptied.
     */
    public ArrayList<ClipRecordInterface> records = new ArrayList<>();

    protected void showList(List<ClipRecordInterface> records) {
        // Each call builds a new adapter over a copy of the given list. The count passed to the
        // listener is the size of that list, so it is the match count during a search.
        adapter = new ClipListAdapter(getActivity(), records);
        // A new adapter clears the ListView's checks, so the map is emptied with them.
        clearSelected();
        listView.setAdapter(adapter);
        if (listener != null) {
            listener.onCountChanged(records.size());
        }
    }

    /**
     * Empties only the adapter's copy; records keeps its items.
     */
    protected void clearItems() {
        clearSelected();
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onCountChanged(0);
        }
    }

    protected void scheduleRefresh() {
        // Each call posts its own task, so two calls within a second produce two refreshes.
        getRefreshHandler().postDelayed(new UpdateTask(this), 1000);
    }

    protected Handler getRefreshHandler() {
        if (refreshHandler == null || !refreshHandler.isAlive()) {
            refreshHandler = new RefreshHandler(this);
        }
        return refreshHandler;
    }

    protected int getCloudShowCount() {
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // The user centre saves this setting as an int under cloud_clip_count.
        return prefs.getInt("cloud_clip_count", 10);
    }

    public void clearSelected() {
        selectedItems.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getRefreshHandler never returns null. Dropping every pending task here keeps an
        // UpdateTask from calling refreshContent after destroy.
        if (getRefreshHandler() != null) {
            getRefreshHandler().removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holds the matches from the most recent search to finish.
     */
    public ArrayList<ClipRecordInterface> searchResults = new ArrayList<>();

    public void filter(final String search) {
        // With no records the call returns early: the selection and the shown list stay unchanged.
        if (records.size() == 0) {
            return;
        }
        // Positions change once a different list is shown, so the selection is cleared before any
        // search.
        clearSelection();
        // An empty search restores the full list at once, without a worker thread.
        if (TextUtils.isEmpty(search)) {
            showList(records);
            return;
        }
        // The scan runs off the main thread. Its result is posted through a Handler on the main
        // looper, so showList and the ListView are touched only on the UI thread.
        new Thread() {
            @Override public void run() {
                super.run();
                // Each search fills its own result list, which is handed to searchResults on the
                // main thread; the match is case-sensitive.
                final ArrayList<ClipRecordInterface> found = new ArrayList<>();
                int length = records.size();
                for (int i = 0; i < length; i++) {
                    ClipRecordInterface record = records.get(i);
                    if (record.getText().contains(search)) {
                        found.add(record);
                    }
                }

                // show the results on the main thread
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        showList(searchResults = found);
                    }
                }
                .sendEmptyMessage(0);
            }
        }.start();
    }
}
