/*
 * Shows the user's cloud favorites in the shared list fragment and supports deleting the selected
 * favorites or clearing them all. A refresh requests one page sized by getCloudShowCount, then
 * puts the result into records and passes it to showList. Deletes turn the checked list positions
 * into IdBean ids for submitIds, and a full clear goes through syncRequest. Selection, adapter,
 * records and listener are inherited from ClipListFragment.
 */
package com.wellelor.clip.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.wellelor.clip.beans.ClipRecordInterface;
import com.wellelor.clip.beans.CloudFavoriteBean;
import com.wellelor.clip.beans.IdBean;
import com.wellelor.lib.toast.ToastUtils;
import com.wellelor.network.client.ResponseCallback;
import com.wellelor.network.crypto.ApiRequests;
import com.wellelor.superime.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 云端收藏记录列表
 */
public class CloudFavoriteList extends ClipListFragment {
    @Override
    public void onDeleteClicked() {
        SparseBooleanArray checkedItem = listView.getCheckedItemPositions();
        // An empty selection returns before any dialog or request.
        if (selectedItems.size() <= 0) {
            return;
        }
        // A prompt appears only when more than one favorite is selected; a single one is deleted
        // without asking.
        if (selectedItems.size() > 1) {
            String message = String.format("确认删除选择的%d条记录吗？", selectedItems.size());
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setMessage(message)
                    .setPositiveButton(R.string.bt_confirm, new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete starts only on confirm; the negative button only
                            // dismisses.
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
                .setMessage("确认清除所有云端收藏记录吗？")
                .setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing all cloud favorites needs the user's confirmation first.
                        syncRequest("https://storage.example/UserStorage/Api/DeleteAllCloudTxtCollection");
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
        // Requests a single page of count items, e.g. a display count of 10 sends Qty 10 and
        // PageQty 1.
        params.put("Mode", 1);
        params.put("Qty", count);
        params.put("PageQty", 1);
        ApiRequests.request(
                getActivity(), "https://storage.example/UserStorage/Api/GetCloudTxtCollection", params,
                new ResponseCallback<ArrayList<CloudFavoriteBean>>(getActivity()) {

                    @Override
                    public void onSuccess(ArrayList<CloudFavoriteBean> response,
                                          int statusCode, String msg) {
                        // Cleared up front, so after a null or empty response records holds
                        // nothing.
                        records.clear();
                        if (response != null && response.size() > 0) {
                            // 由于传入类型判断为ArrayList，运行时无法检测，此处转成ArrayList<ClipRecordInterface>。
                            ArrayList<ClipRecordInterface> newList = new ArrayList<ClipRecordInterface>(response);
                            // The same list object fills records and is shown.
                            records.addAll(newList);
                            showList(newList);
                            if (listener != null) {
                                // 通知数据已变更
                                listener.onClearSearch();
                            }
                        } else {
                            // No favorites came back: a toast is shown and clearItems runs,
                            // matching the already-emptied records.
                            ToastUtils.show(getActivity(), "暂无数据");
                            clearItems();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable,
                                        int statusCode, String msg) {
                        // The error message from the callback is toasted and clearItems runs;
                        // records is not changed here.
                        ToastUtils.show(getContext(), msg);
                        clearItems();
                    }
                });
    }

    /**
     * Gathers the ids to delete from the list view's checked positions, not from selectedItems.
     */
    private void deleteSelectedCloud() {
        clearSelected();// 清除选择项
        SparseBooleanArray checkedItem = listView.getCheckedItemPositions();
        ArrayList<IdBean> ids = new ArrayList<IdBean>();
        // Walks every adapter position, so only positions below adapter.getCount() are considered;
        // with rows 1 and 4 checked, both ids go in one request.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (checkedItem.get(i)) {
                IdBean idBean = new IdBean();
                // Favorite ids are ints widened to long by getId, so IdBean receives them
                // unchanged.
                idBean.setId(adapter
                        .getRecord(i).getId());
                ids.add(idBean);
            }
        }
        // 批量删除
        submitIds("https://storage.example/UserStorage/Api/DeleteCloudTxtCollection", ids);
    }
}
