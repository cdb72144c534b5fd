package com.wellelor.clip.local;

import com.wellelor.clip.beans.LocalClipBean;

import java.util.List;

/**
 * Callback types of the local clip store's queries.
 */
public interface ClipStoreQuery {
    /** Gets the loaded records, newest first, on the main thread. */
    interface ListCallback {
        /**
         * From ClipboardHistory the list is never null, only empty.
         */
        void onLoaded(List<LocalClipBean> result);
    }
}
