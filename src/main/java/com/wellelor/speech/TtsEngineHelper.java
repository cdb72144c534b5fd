/*
 * Reads the package of the engine a TextToSpeech instance is bound to through its getCurrentEngine
 * method, looked up once when the class loads; yields null if the lookup or the call fails.
 */
package com.wellelor.speech;

import android.speech.tts.TextToSpeech;

import java.lang.reflect.Method;

public class TtsEngineHelper {

    private static final Method getCurrentEngineMethod = ReflectionUtils.findMethod(
            TextToSpeech.class,
            "getCurrentEngine");

    public static String getCurrentEngine(TextToSpeech tts) {
        return (String) ReflectionUtils.invokeOrDefault(tts, null, getCurrentEngineMethod);
    }
}
