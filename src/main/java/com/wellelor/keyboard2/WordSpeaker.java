/*
 * Schedules spoken feedback for words and characters through one Handler. A word can be spoken at
 * once and then, 600 ms later, spoken again or spelled out one character per step. Public methods
 * classify text with classifyWord and post messages whose what, arg1 and arg2 carry the step, the
 * mode and the text type; init must run first to load symbolMap and preferences. Text of up to two
 * characters usually skips the handler and goes straight to SpeechHelper.
 */
package com.wellelor.keyboard2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.wellelor.superime.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WordSpeaker {
    private Context context;
    private static WordSpeaker instance;
    /**
     * Used both as message what values (0 for a word step, 1 for a follow-up or spelling step) and
     * as arg1 modes; arg1 2 is the spelling mode used by queueCharacter.
     */
    private final int modeWord = 0;
    private final int modeChar = 1;
    /**
     * Gap in milliseconds between a spoken word and its follow-up, and between spelled characters.
     */
    private final int delayMillis = 600;
    private Object lock = new Object();
    private Map<Integer, String> symbolMap;
    private SharedPreferences preferences;

    private WordSpeaker(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept, and later contexts are ignored.
     */
    public static WordSpeaker getInstance(Context context) {
        if (null == instance) {
            instance = new WordSpeaker(context);
        }
        return instance;
    }

    public void init() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            symbolMap = loadSymbolMap(context, R.xml.symbol);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Map<Integer, String> loadSymbolMap(Context context, int xmlResId) throws IOException, XmlPullParserException {
        XmlResourceParser parser = context.getResources().getXml(R.xml.symbol);
        Map<Integer, String> symbolMap = new HashMap<>();
        String tagName = "";
        String symbolName = null;
        int symbolText = -1;
        // Walks every parse event; each item start tag supplies a symbol_name string and a
        // symbol_text integer, and the pair is stored under that integer, which classifyWord
        // compares with a character's code.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            tagName = parser.getName();
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (tagName.equals("item")) {
                    symbolName = parser.getAttributeValue(null,"symbol_name");
                    symbolText = parser.getAttributeIntValue(null, "symbol_text", -1);
                }
                if (symbolName != null && symbolText != -1) {
                    symbolMap.put(symbolText, symbolName);
                }
            }
            parser.next();

        }
        return symbolMap;
    }


    public void speak(String text) {
        // Null text fails this test and reaches classifyWord, which classes it as 5.
        if (text != null && text.length() <= 2) {
            // Empty text, or text of one or two characters, is spoken at once with QUEUE_ADD,
            // which lets a single letter include its alphabet position.
            SpeechHelper.speakText(context, text, TextToSpeech.QUEUE_ADD);
            return;
        }
        // Longer text becomes a word step in mode 0: for "Hello", with 'H' not in symbolMap,
        // classifyWord gives 5, so the word is spoken with QUEUE_FLUSH and a follow-up is
        // scheduled 600 ms later.
        sendWordMessage(text, modeWord, classifyWord(text));
    }

    public void speakCharacter(String text) {
        if (null == text || text.length() > 2) {
            sendWordMessage(text, modeWord, classifyWord(text));
            return;
        }

        if (text.length() == 1) {
            // An upper-case letter becomes 大写 plus the letter, a space or newline is spoken by
            // name, and other characters as themselves; a symbol (type 1) or digit (type 2) leaves
            // the builder empty.
            int charType = classifyWord(text);
            StringBuilder speechText = new StringBuilder();

            switch (charType) {
                case 3: // 大写
                    speechText.append("大写").append(text).append(',');
                    break;
                case 4: // 小写
                case 5: { // 其它
                    if (text.equals(" ")) {
                        speechText.append("空格");
                    } else if (text.equals("\n")) {
                        speechText.append("换行");
                    } else {
                        speechText.append(text);
                    }
                    break;
                }
            }

            if (speechText.length() > 0) {
                SpeechHelper.speakText(context, speechText.toString(), TextToSpeech.QUEUE_FLUSH);
            } else {
                // Symbols and digits are spoken once with QUEUE_ADD and get no follow-up.
                SpeechHelper.speakText(context, text, TextToSpeech.QUEUE_ADD);
                return;
            }

            // The follow-up runs as what 1 in mode 0, so after 600 ms the character is spoken
            // again with QUEUE_ADD and a letter gets its position, for example 'c' with 3.
            Message msg = new Message();
            msg.obj = text;
            msg.what = modeChar;
            msg.arg1 = modeWord;
            handler.sendMessageDelayed(msg, delayMillis);
        } else if (text.length() == 2) {
            // Two characters are spoken at once with QUEUE_ADD, and nothing is scheduled.
            SpeechHelper.speakText(context, text, TextToSpeech.QUEUE_ADD);
        } else {
            sendWordMessage(text, modeWord, classifyWord(text));
        }

    }


    public void queueWord(String text) {

        // Longer or null text is posted straight to the follow-up step (what 1, mode 0) without
        // removing any steps already pending.
        if (null == text || text.length() > 2) {
            int type = classifyWord(text);
            Message msg = new Message();
            msg.obj = text;
            msg.what = modeChar;
            msg.arg2 = type;
            msg.arg1 = modeWord;
            handler.sendMessage(msg);
            return;
        }
        else {
            SpeechHelper.speakText(context, text, TextToSpeech.QUEUE_ADD);
            return;
        }
    }

    public void queueCharacter(String text) {
        int type = classifyWord(text);
        Message msg = new Message();
        msg.obj = text;
        msg.what = modeChar;
        msg.arg2 = type;
        // Mode 2 spells the text one character per step: for "abc", a is spoken when the message
        // is handled, b 600 ms later and c after 1200 ms, each with QUEUE_FLUSH.
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    public void speakImmediately(String text) {
        // Mode 1 flushes current speech, removes pending follow-up and spelling steps, and speaks
        // the text as it is.
        sendWordMessage(text, modeChar, modeWord);
    }

    private void sendWordMessage(String text, int mode, int type) {
        Message msg = new Message();
        msg.what = modeWord;
        msg.obj = text;
        msg.arg1 = mode;
        msg.arg2 = type;
        handler.sendMessage(msg);
    }

    /**
     * Bound to the Looper of the thread that builds the first WordSpeaker, so every step runs on
     * that thread in posting order.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            int what = msg.what;
            boolean needsFollowUp = false;
            String message = (String) msg.obj;
            int mode = msg.arg1;
            int type = msg.arg2;
            // Pending what-1 steps are removed, and the text replaces whatever is being spoken.
            if (mode ==modeChar) {
                if(hasMessages(modeChar)){
                    removeMessages(modeChar);
                }
                SpeechHelper.speakText(context, message, TextToSpeech.QUEUE_FLUSH);
            }
            else if (mode == modeWord || mode == 2) {
                switch (what) {
                    case modeWord:
                        if(hasMessages(modeChar)){
                            removeMessages(modeChar);
                        }
                        // Upper-case letters get the capital word as a prefix; types 3, 4 and 5
                        // schedule a follow-up, while symbols (1) and digits (2) are spoken once.
                        switch (type) {
                            case 3: // 大写字母
                                message = context.getString(R.string.capital) + " " + message;
                                needsFollowUp = true;
                                break;
                            case 4: // 小写字母
                            case 5: // 其它
                                needsFollowUp = true;
                                break;
                        }
                        synchronized (lock) {
                            SpeechHelper.speakText(context, message, TextToSpeech.QUEUE_FLUSH);
                        }

                        if (needsFollowUp) {
                            Message followUp = new Message();
                            followUp.obj = msg.obj;
                            followUp.what = modeChar;
                            msg.arg2 = type;
                            handler.sendMessageDelayed(followUp, delayMillis);
                        }
                        break;
                    case modeChar:
                        // The mul_explan preference decides whether a follow-up of several
                        // characters is spelled out one per step instead of being spoken whole.
                        boolean positionAscall = preferences.getBoolean("mul_explan",false);
                        if (mode == 2) {
                            // Spelling in mode 2 speaks the first character with QUEUE_FLUSH and
                            // reposts the rest in mode 2 until one character remains.
                            if (null != message && !TextUtils.isEmpty(message) && message.length() > 1) {
                                String firstChar = message.substring(0, 1);
                                SpeechHelper.speakText(context, firstChar, TextToSpeech.QUEUE_FLUSH);

                                Message followUp = new Message();
                                followUp.obj = message.substring(1);
                                followUp.what = modeChar;
                                followUp.arg2 = type;
                                followUp.arg1 = 2;

                                handler.sendMessageDelayed(followUp, delayMillis);
                            } else {
                                SpeechHelper.speakText(context, message, TextToSpeech.QUEUE_FLUSH);
                            }
                        } else if (positionAscall) {
                            // In mode 0 with mul_explan set, characters are queued with QUEUE_ADD,
                            // so each spelled letter can include its position; the reposted rest
                            // carries mode 0 by default.
                            if (null != message && !TextUtils.isEmpty(message) && message.length() > 1) {
                                String firstChar = message.substring(0, 1);
                                SpeechHelper.speakText(context, firstChar, TextToSpeech.QUEUE_ADD);

                                Message followUp = new Message();
                                followUp.obj = message.substring(1);
                                followUp.what = modeChar;
                                msg.arg2 = type;

                                handler.sendMessageDelayed(followUp, delayMillis);
                            } else {
                                SpeechHelper.speakText(context, message, TextToSpeech.QUEUE_ADD);
                            }
                        } else {
                            SpeechHelper.speakText(context, message, TextToSpeech.QUEUE_ADD);
                        }


                }
            }

            super.dispatchMessage(msg);
        }
    };

    // 判断文字类型：1符号，2数字，3大写字母，4小写字母，5其它
    public int classifyWord(String input) {
        // The regexes only match a single character, so any longer text is 5; a first character
        // found in symbolMap then overrides the result to 1. Null or empty input returns 5 before
        // symbolMap is read.
        int type;
        if (TextUtils.isEmpty(input))
            return 5;
        if (input.matches("[a-z]")) {
            type = 4;
        } else if(input.matches("[A-Z]")) {
            type = 3;
        } else if(input.matches("[0-9]")) {
            type = 2;
        } else {
            type = 5;
        }
        char ch = input.charAt(0);
        if (null != symbolMap.get((int)ch)) {
            type = 1;
        }
        return type;
    }

}
