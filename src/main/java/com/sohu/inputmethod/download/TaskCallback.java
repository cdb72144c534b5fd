package com.sohu.inputmethod.download;

/**
 * Lifecycle notifications for one task; each method is called with no result value.
 */
public interface TaskCallback {
    void onCancel();

    void onError();

    void onFinish();

    /**
     * The int is the task's current progress value.
     */
    void onProgress(int i);

    void onRetry();

    void onTaskStart();
}
