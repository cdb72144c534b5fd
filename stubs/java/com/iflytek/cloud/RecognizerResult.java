// Stand-in for the speech recognizer SDK's RecognizerResult (com.iflytek.cloud), which can't be had.
package com.iflytek.cloud;

/** A recognition result: a JSON object {"results": [best text, alternatives...]}. */
public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
