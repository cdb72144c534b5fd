// Stand-in for the speech recognizer SDK's InitListener (com.iflytek.cloud), which can't be had.
package com.iflytek.cloud;

public interface InitListener {
    /** code 0: the recognizer is ready. */
    void onInit(int code);
}
