// Stand-in for the speech recognizer SDK's SpeechConstant (com.iflytek.cloud), which can't be had.
package com.iflytek.cloud;

/** Parameter names for SpeechRecognizer.setParameter. */
public class SpeechConstant {
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String DOMAIN = "domain";
}
