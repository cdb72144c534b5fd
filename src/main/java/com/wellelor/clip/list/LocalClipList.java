/*
 * Shows local clipboard history from a ClipboardHistory store in the shared list fragment.
 * setClipStore must be called first: refreshContent returns early while the store is null, and
 * deletes and clears use it without a null check. Loading asks the store for up to
 * getCloudShowCount records and shows them. Deleting passes the checked records' ids to
 * deleteRecords and, on success, speaks a short confirmation and calls scheduleRefresh. Clearing
 * calls clearAll and, on success, clears the items and speaks a confirmation.
 */
package com.wellelor.clip.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.util.SparseBooleanArray;

import com.wellelor.clip.beans.ClipRecordInterface;
import com.wellelor.clip.beans.LocalClipBean;
import com.wellelor.clip.local.ClipOperationResult;
import com.wellelor.clip.local.ClipboardHistory;
import com.wellelor.clip.local.ClipStoreQuery;
import com.wellelor.clip.local.ClipStoreChange;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地剪贴板浏览
 */
public class LocalClipList extends ClipListFragment {
    /**
     * Injected through setClipStore; every load, delete and clear in this class goes through it.
     */
    private ClipboardHistory clipStore;

    public void setClipStore(ClipboardHistory store) {
        clipStore = store;
    }

    @Override
    public void onDeleteClicked() {
        // Returns with no dialog when nothing is selected.
        if (selectedItems.size() <= 0) {
            return;
        }
        // Only multi-record deletes are confirmed; a single selected record is removed at once.
        if (selectedItems.size() > 1) {
            String message = String.format("确认删除选择的%d条记录吗？", selectedItems.size());
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setMessage(message)
                    .setPositiveButton(R.string.bt_confirm, new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectedLocal();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.bt_cancel, new DialogInterface
                    .OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            deleteSelectedLocal();
        }
    }

    @Override
    public void onClearClicked() {
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setMessage("确认清除本地所有剪贴记录吗？")
                .setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The items are cleared only inside the success callback, while the dialog
                        // is dismissed right away without waiting for the store.
                        clipStore.clearAll(new ClipStoreChange.ResultListener() {
                            @Override
                            public void onSuccess(ClipOperationResult result) {
                                clearItems();
                                // QUEUE_FLUSH is passed so the confirmation replaces any speech
                                // still queued.
                                SpeechHelper.speakText(getActivity(), "已清除", TextToSpeech.QUEUE_FLUSH);
                            }

                            @Override
                            public void onError(ClipOperationResult result) {

                            }
                        });
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void refreshContent() {
        // With no store set, the refresh does nothing and the current list stays as it is.
        if (clipStore == null) return;
        clearSelected();
        // The display count is used as the number of local records to load.
        clipStore.loadRecords(getCloudShowCount(), new ClipStoreQuery.ListCallback() {
            @Override
            public void onLoaded(List<LocalClipBean> result) {
                // Unlike the cloud lists, records is replaced only when at least one record loads;
                // a null or empty result just calls clearItems.
                if (result != null && result.size() > 0) {
                    ArrayList<ClipRecordInterface> newList = new ArrayList<ClipRecordInterface>();
                    // Copied one by one because a List<LocalClipBean> is not a
                    // List<ClipRecordInterface>; the beans themselves are shared.
                    for (LocalClipBean recordBean : result) {
                        newList.add(recordBean);
                    }
                    records.clear();
                    records.addAll(newList);
                    showList(newList);
                    if (listener != null) {
                        // 通知数据已变更
                        listener.onClearSearch();
                    }
                } else {
                    clearItems();
                }
            }
        });
    }

    /**
     * Deletes the records at the list view's checked positions from the local store in one batch.
     */
    private void deleteSelectedLocal() {
        clearSelected();// 清除选择项
        SparseBooleanArray checkedItem = listView.getCheckedItemPositions();
        // 调用本地剪贴板删除语句。
        ArrayList<Long> ids = new ArrayList<>();
        // Bounded by adapter.getCount(), so each checked position maps to the record shown at that
        // position.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (checkedItem.get(i)) {
                // Local ids are already long, so they go into the list as Long values directly,
                // without the IdBean wrapper the cloud lists use.
                long id = adapter.getRecord(i).getId();
                ids.add(id);
            }
        }
        // 批量删除
        clipStore.deleteRecords(ids, new ClipStoreChange.ResultListener() {
            @Override
            public void onSuccess(ClipOperationResult result) {
                // On success, rows are not removed here; the method speaks a confirmation and
                // calls scheduleRefresh instead.
                SpeechHelper.speakText(getActivity(), "已删除", TextToSpeech.QUEUE_FLUSH);
                scheduleRefresh();
            }

            @Override
            public void onError(ClipOperationResult result) {

            }
        });
    }
}
