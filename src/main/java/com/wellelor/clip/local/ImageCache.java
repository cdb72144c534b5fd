package com.wellelor.clip.local;

/**
 * Callback types of the local clip store's changes.
 */
public interface ImageCache {
    /** Told on the main thread whether a delete or clear went through. */
    interface ImageLoadListener {
        void onSuccess(ClipOperationResult result);

        void onError(ClipOperationResult result);
    }
}
