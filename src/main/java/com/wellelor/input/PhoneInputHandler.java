/*
 * Provides multi-tap English input on a nine-key pad. Repeated presses of the same letter key
 * cycle its characters in the composing text. A different key, a non-letter key, an action, a sent
 * key code or 1000 ms without a press commits the composing character. It shares InputState with
 * EnglishInputHandler: Shift cycles the state, and one-shot upper case ends after a committed
 * letter, followed by a delayed "切换小写". When English association is on, the base handler processes
 * every key.
 */
package com.wellelor.input;

import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.SuperIMEService;

//英文九宫格输入
public class PhoneInputHandler extends BaseInputHandler {


    private static PhoneInputHandler instance;
    /**
     * Milliseconds of inactivity before handler message 0 commits the composing letter.
     */
    private int composeDelay = 1000;

    public static PhoneInputHandler create(SuperIMEService service) {
        instance = new PhoneInputHandler(service);
        return instance;
    }

    private final int idleState = 0;
    private final int activeState = 1;
    private int pendingCode = -1;
    private int pendingState = -1;
    /**
     * The key whose characters are being cycled; null when nothing is composing.
     */
    private KeyData composingEvent = null;
    private InputState inputState;

    private PhoneInputHandler(SuperIMEService service) {
        super(service);
        this.inputState = InputState.getInstance();
    }

    @Override
    public void processKey(KeyData data) {

        if(service.englishAssociation){//英文联想

            super.processKey(data);
            return;
        }

        if (data == null) {
            return;
        }

        int type = data.getType();
        // 3：字母键
        if (type == 3) {
            // Type 3 is a letter key. A first press restarts the key's character cycle; nextChar
            // gets true while the state is lower case.
            if (composingEvent == null) {
                data.resetCharIndex();
                String nextChar = "" + data.nextChar(inputState.isIdle());
                service.getCurrentInputConnection().setComposingText(nextChar + "", 1);

                SpeechHelper.speakText(service, nextChar, TextToSpeech.QUEUE_FLUSH);
                // Starts the commit timer that the next press cancels.
                handler.sendEmptyMessageDelayed(0, composeDelay);
            } else {
                // Every press cancels the timer, so the 1000 ms always count from the latest
                // press.
                handler.removeMessages(0);
                if (data.getKeyCode() == composingEvent.getKeyCode()) {

                    String nextChar = "" + data.nextChar(inputState.isIdle());
                    service.getCurrentInputConnection().setComposingText(nextChar + "", 1);

                    SpeechHelper.speakText(service, nextChar, TextToSpeech.QUEUE_FLUSH);
                    handler.sendEmptyMessageDelayed(0, composeDelay);

                } else {
                    // The previous letter is finished first, which can end one-shot upper case. So
                    // with state 1, pressing one key and then another gives an upper-case first
                    // letter and a lower-case second one.
                    commitComposing(true);
                    data.resetCharIndex();

                    String nextChar = "" + data.nextChar(inputState.isIdle());
                    service.getCurrentInputConnection().setComposingText(nextChar + "", 1);

                    SpeechHelper.speakText(service, nextChar, TextToSpeech.QUEUE_FLUSH);
                    handler.sendEmptyMessageDelayed(0, composeDelay);

                }
            }

            composingEvent = data;
        } else {
            // Composing ends before any other key. Types 1 and 2 commit the key code as a char,
            // type 0 commits its text, and other types commit nothing here.
            commitComposing(true);
            clearComposing();
            if (type == 2) {
                service.getCurrentInputConnection().commitText("" + (char) data.getKeyCode(), 1);
            }
            if (type == 1) {
                service.getCurrentInputConnection().commitText("" + (char) data.getKeyCode(), 1);
            }
            if (type == 0) {
                service.getCurrentInputConnection().commitText(data.getOneText(), 1);
            }

        }

    }


    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 组字超时，提交当前字符
                    commitComposing(true);
                    clearComposing();
                    break;
                case 1:
                    SpeechHelper.speakText(service, "切换小写", TextToSpeech.QUEUE_FLUSH);
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Cancels the timeout and finalizes the composing text; with commit true, a one-shot
     * upper-case state ends with the letter and returns to lower case.
     */
    private void commitComposing(boolean commit) {
        handler.removeMessages(0);
        service.getCurrentInputConnection().finishComposingText();
        if (commit && InputState.getInstance().state == 1) {
            InputState.getInstance().reset();
            // 大写状态下输入一个字母后恢复小写: "切换小写" is spoken 500 ms later so it does not
            // cut off the letter just spoken.
            service.keyboardView.onKeyEventRedraw(inputState.state, true, ImeModeManager.imeType, ImeModeManager.imeBoard);
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    public void handleAction(int actionCode) {
        // Dropping composingEvent makes the next letter start a fresh cycle.
        clearComposing();
        // 1003：Shift 键
        if (actionCode != 1003) {
            commitComposing(true);
            super.handleAction(actionCode);
        } else {
            // Finishing with false keeps one-shot upper case so that Shift can advance it instead
            // of resetting it.
            commitComposing(false);
            // Cycles 0 → 1 → 2 → 0, in the same way as EnglishInputHandler.
            inputState.state = (inputState.state + 1) % 3;
            service.keyboardView.onKeyEvent(inputState.state, ImeModeManager.imeType, ImeModeManager.imeBoard);
            String str = null;
            if (InputState.getInstance().state == 0) {
                str = "小写";
            } else if (InputState.getInstance().state == 1) {
                str = "大写";
            } else if (InputState.getInstance().state == 2) {
                // The caps-lock wording differs when a screen reader is active.
                if (service.screenReaderEnabled)
                    str = "英文大写";
                else
                    str = "大写锁定";
            }

            SpeechHelper.speakText(service, "" + str, TextToSpeech.QUEUE_FLUSH);

        }
    }

    @Override
    public void sendKeyCode(int keyCode) {
        super.sendKeyCode(keyCode);
        // The base handler sends the key first; the composing letter is finished afterwards.
        commitComposing(true);
        clearComposing();
    }

    private void clearComposing() {
        if (composingEvent != null) composingEvent = null;
    }
}
