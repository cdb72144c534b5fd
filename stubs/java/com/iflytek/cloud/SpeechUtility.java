// Stand-in for the speech recognizer SDK's SpeechUtility (com.iflytek.cloud), which can't be had.
package com.iflytek.cloud;

import android.content.Context;

/** The SDK's start-up with its account parameters; the platform recognizer needs none. */
public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        // Ignores both arguments and sets nothing up, unlike the SDK, which initialises itself
        // from params.
        return new SpeechUtility();
    }
}
