/*
 * Shows the cloud clipboard records in the shared list fragment and lets the user delete the
 * selected ones or clear them all. refreshContent requests up to getCloudShowCount records, copies
 * each CloudClipBean into a ClipRecordInterface list, stores it in records and hands it to
 * showList. Deleting collects the ids at the list view's checked positions into IdBean objects and
 * passes them to submitIds with the delete endpoint. Clearing calls syncRequest with the
 * delete-all endpoint. The selection, adapter, records, listView and listener all come from
 * ClipListFragment.
 */
package com.wellelor.clip.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.wellelor.clip.beans.ClipRecordInterface;
import com.wellelor.clip.beans.CloudClipBean;
import com.wellelor.clip.beans.IdBean;
import com.wellelor.lib.toast.ToastUtils;
import com.wellelor.network.client.ResponseCallback;
import com.wellelor.network.crypto.ApiRequests;
import com.wellelor.superime.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 云端剪贴板记录列表
 */
public class CloudClipList extends ClipListFragment {
    @Override
    public void onDeleteClicked() {
        // With nothing selected, no dialog is shown and no request is sent.
        if (selectedItems.size() <= 0) {
            return;
        }
        // Only multi-record deletes ask for confirmation: with 3 selected, a prompt shows the
        // count 3, while a single selection goes straight to deleteSelectedCloud.
        if (selectedItems.size() > 1) {
            String message = String.format("确认删除选择的%d条记录吗？", selectedItems.size());
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setMessage(message)
                    .setPositiveButton(R.string.bt_confirm, new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only from the confirm button; cancel just closes the dialog.
                            deleteSelectedCloud();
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
            deleteSelectedCloud();
        }
    }

    @Override
    public void onClearClicked() {
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setMessage("确认清除所有云端记录吗？")
                .setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every cloud record is removed through one request, and only after the
                        // user confirms.
                        syncRequest("https://storage.example/UserStorage/Api/DeleteAllCloudTxtTransmit");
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
        int count = getCloudShowCount();// 获取当前需显示的数量
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Asks for a single page whose size is the current display count, so a count of 20 sends
        // Qty 20 and PageQty 1.
        params.put("Mode", 1);
        params.put("Qty", count);
        params.put("PageQty", 1);
        ApiRequests.request(
                getActivity(), "https://storage.example/UserStorage/Api/GetCloudTxtTransmitList", params,
                new ResponseCallback<ArrayList<CloudClipBean>>(getActivity()) {

                    @Override
                    public void onSuccess(ArrayList<CloudClipBean> response,
                                          int statusCode, String msg) {
                        // records is emptied before the response is checked, so a null or empty
                        // response leaves it empty.
                        records.clear();
                        if (response != null && response.size() > 0) {
                            // 由于传入类型判断为ArrayList，运行时无法检测，此处转成ArrayList<ClipRecordInterface>。
                            ArrayList<ClipRecordInterface> newList = new ArrayList<ClipRecordInterface>();
                            // Elements are copied one by one because an ArrayList<CloudClipBean>
                            // cannot be passed where ArrayList<ClipRecordInterface> is expected;
                            // the bean objects themselves are shared, not cloned.
                            for (CloudClipBean cloudClipBean : response) {
                                newList.add(cloudClipBean);
                            }
                            // records and showList receive the same list object.
                            records.addAll(newList);
                            showList(newList);
                            if (listener != null) {
                                // 通知数据已变更
                                listener.onClearSearch();
                            }
                        } else {
                            // Empty result: a toast is shown and clearItems is called, with
                            // records already emptied above.
                            ToastUtils.show(getActivity(), "暂无数据");
                            clearItems();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable,
                                        int statusCode, String msg) {
                        // On failure the server message is toasted and clearItems runs; this
                        // callback itself does not touch records.
                        ToastUtils.show(getContext(), msg);
                        clearItems();
                    }
                });
    }

    /**
     * Builds a batch delete from the list view's checked positions rather than from selectedItems.
     */
    private void deleteSelectedCloud() {
        clearSelected();// 清除选择项
        SparseBooleanArray checkedItem = listView.getCheckedItemPositions();
        ArrayList<IdBean> ids = new ArrayList<IdBean>();
        // The loop is bounded by adapter.getCount(), so each checked row maps to the record at
        // that adapter position; checked rows 0 and 2 send the ids of records 0 and 2 in one
        // batch.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (checkedItem.get(i)) {
                IdBean idBean = new IdBean();
                // The id goes into an IdBean as a long; cloud ids start as int, so no value is
                // lost.
                idBean.setId(adapter
                        .getRecord(i).getId());
                ids.add(idBean);
            }
        }
        // 批量删除
        submitIds("https://storage.example/UserStorage/Api/DeleteCloudTxtTransmit", ids);
    }
}
