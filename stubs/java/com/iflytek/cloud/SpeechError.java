// Stand-in for the speech recognizer SDK's SpeechError (com.iflytek.cloud), which can't be had.
package com.iflytek.cloud;

/** A recognition failure, named by the platform recognizer's error code. */
public class SpeechError extends Exception {
    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
    }
}
