// Stand-in for the speech recognizer SDK's SpeechRecognizer (com.iflytek.cloud), which can't be
// had: it hands each session on to the platform's android.speech.SpeechRecognizer.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final android.speech.SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<String, String>();

    private SpeechRecognizer(Context context) {
        recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer r = new SpeechRecognizer(context);
        if (listener != null) {
            listener.onInit(0);
        }
        return r;
    }

    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    /** Starts listening; results arrive on the listener. Returns 0 when started. */
    public int startListening(final RecognizerListener listener) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // language zh_cn with accent mandarin or cantonese
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                "cantonese".equals(params.get(SpeechConstant.ACCENT)) ? "zh-HK"
                        : String.valueOf(params.get(SpeechConstant.LANGUAGE)).replace('_', '-'));
        recognizer.setRecognitionListener(new RecognitionListener() {
            public void onReadyForSpeech(Bundle b) {
            }

            public void onBeginningOfSpeech() {
                listener.onBeginOfSpeech();
            }

            public void onRmsChanged(float rms) {
                // No audio bytes are passed (data is null), whereas the SDK hands the recorded
                // audio to onVolumeChanged.
                listener.onVolumeChanged((int) rms, null);
            }

            public void onBufferReceived(byte[] buffer) {
            }

            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            public void onError(int error) {
                listener.onError(new SpeechError(error));
            }

            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                JSONObject json = new JSONObject();
                try {
                    json.put("results", new JSONArray(texts == null ? new ArrayList<String>() : texts));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // The whole result list is delivered in one call with isLast true, and partial
                // results are dropped. The SDK instead reports text over several onResult calls
                // and marks only the last.
                listener.onResult(new RecognizerResult(json.toString()), true);
            }

            public void onPartialResults(Bundle partialResults) {
            }

            public void onEvent(int eventType, Bundle data) {
                listener.onEvent(eventType, 0, 0, data);
            }
        });
        recognizer.startListening(intent);
        return 0;
    }

    public void stopListening() {
        recognizer.stopListening();
    }

    public void cancel() {
        recognizer.cancel();
    }

    public void destroy() {
        recognizer.destroy();
    }
}
