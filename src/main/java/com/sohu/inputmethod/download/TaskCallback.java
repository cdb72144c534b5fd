package com.sohu.inputmethod.download;

/**
 * Lifecycle notifications for one task; each method is called with no result value.
 */
public interface TaskCallback {
    void onCancel();

    void onError();

    void onFinish();

    /**
     * The code is the task's result status, not a progress amount.
     */
    void onProgress(int code);

    void onRetry();

    void onTaskStart();
}
