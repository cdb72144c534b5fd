package com.wellelor.clip.local;

/**
 * Callback types of the local clip store's changes.
 */
public interface ClipStoreChange {
    /** Told on the main thread whether a delete or clear went through. */
    interface ResultListener {
        /**
         * Called after the change's transaction committed.
         */
        void onSuccess(ClipOperationResult result);

        /**
         * Called after the change threw and was rolled back.
         */
        void onError(ClipOperationResult result);
    }
}
