package com.sohu.inputmethod.download;

/**
 * Lifecycle notifications for one task; each method is called with no result value.
 */
public interface TaskCallback {
    void onCancel();

    void onError();

    void onFinish();

    /**
     * The code reports the task's progress or result.
     */
    void onProgress(int code);

    void onRetry();

    void onTaskStart();
}
