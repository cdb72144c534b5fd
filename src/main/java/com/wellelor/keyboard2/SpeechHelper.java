/*
 * Speaks short text through the TtsManager singleton, first turning a single printable ASCII
 * character into a spoken form. speakText sends anything that speakAsciiChar declines straight to
 * TtsManager.
 */
package com.wellelor.keyboard2;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.wellelor.superime.R;

public class SpeechHelper {

    public static void speakText(Context context, String text, int queueMode) {
        if(TextUtils.isEmpty(text))
            return ;
        boolean spoken = speakAsciiChar(context, text, queueMode);
        if (!spoken) {
            TtsManager.getInstance().speak(text, queueMode);
        }
    }

    public static boolean speakAsciiChar(Context context, String text, int queueMode) {
        // Only a one-unit string in the printable range 32 to 126 is handled here; longer text
        // returns false so that speakText falls back.
        if (text == null || text.isEmpty() || text.length() > 1) {
            return false;
        }
        int codePoint = text.codePointAt(0);

        // 判断字符是否是可打印字符（ASCII 32-126）
        if (codePoint < 32 || codePoint > 126) {
            return false;
        }

        String charName = String.valueOf((char) codePoint);
        String speechText;

        if (codePoint >= 'A' && codePoint <= 'Z') { // 大写字母
            if (queueMode == TextToSpeech.QUEUE_ADD) {
                // In queue-add mode the letter's alphabet position fills the format: 'C' passes 3,
                // and 'c' also passes 3.
                speechText = String.format(
                        context.getResources().getString(R.string.capital_prefix)
                                + charName
                                + context.getResources().getString(R.string.pos_ascall),
                        codePoint - 'A' + 1
                );
            } else {
                // When flushing, letters are spoken without their position.
                speechText = context.getResources().getString(R.string.capital_prefix)
                        + charName;
            }
        } else if (codePoint >= 'a' && codePoint <= 'z') { // 小写字母
            if (queueMode == TextToSpeech.QUEUE_ADD) {
                speechText = String.format(
                        charName + context.getResources().getString(R.string.pos_ascall),
                        codePoint - 'a' + 1
                );
            } else {
                speechText = "" + charName;
            }
        } else { // 符号、数字等
            speechText = "" + charName;
        }
        TtsManager.getInstance().speak(speechText, queueMode);
        // True once the text is handed to TtsManager, whether or not TtsManager was ready to speak
        // it.
        return true;
    }
}
