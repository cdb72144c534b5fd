// Stand-in for the speech recognizer SDK's SpeechError (com.iflytek.cloud), which can't be had.
package com.iflytek.cloud;

/** A recognition failure; the code is the platform recognizer's error code. */
public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
