/*
 * Handles the full English keyboard: each key's character goes straight to the editor and is
 * spoken, unless English association is on, in which case the base handler processes the key
 * instead. Shift (action 1003) cycles the shared InputState through lower case, one-shot upper
 * case and caps lock, redraws the keyboard and announces the new state. After a letter typed in
 * one-shot upper case, the state drops back to lower case and a delayed message makes the Handler
 * speak "切换小写" 500 ms later.
 */
package com.wellelor.input;

import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.SuperIMEService;

public class EnglishInputHandler extends BaseInputHandler {
    private static EnglishInputHandler instance;

    public static EnglishInputHandler create(SuperIMEService service){
        // Each call builds a new handler and replaces the static instance.
        instance = new EnglishInputHandler(service);
        return instance;
    }

    /**
     * Static and reassigned by every constructor, but it always receives the same shared
     * InputState singleton, so the Shift state is shared with PhoneInputHandler.
     */
    private static InputState inputState;

    private EnglishInputHandler(SuperIMEService service) {
        super(service);
        inputState = InputState.getInstance();
    }

    /**
     * Every message reaching this Handler speaks "切换小写", whatever its what value. It is only
     * posted from processKey, delayed so that the QUEUE_FLUSH speech does not cut off the letter
     * just spoken.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg)
        {
            msg.what = 1;
            SpeechHelper.speakText(service, "切换小写", TextToSpeech.QUEUE_FLUSH);
        }
    };

    @Override
    public void handleAction(int actionCode) {
        // 1003：Shift 键
        if (actionCode != 1003) {
            super.handleAction(actionCode);
        } else {
            // Cycles 0 → 1 → 2 → 0. For example, caps lock (2) becomes (2+1)%3 = 0, which is lower
            // case.
            inputState.state = (inputState.state + 1) % 3;
            service.keyboardView.onKeyEvent(inputState.state, ImeModeManager.imeType, ImeModeManager.imeBoard);
            String str = null;
            if (InputState.getInstance().state == 0) {
                str = "小写";
            } else if (InputState.getInstance().state == 1) {
                str = "大写";
            } else if (InputState.getInstance().state == 2) {
                str = "大写锁定";
            }

            SpeechHelper.speakText(service, "" + str, TextToSpeech.QUEUE_FLUSH);

        }
    }

    @Override
    public void processKey(KeyData data) {
        if(data == null)
            return;

        if(service.englishAssociation){//英文联想
            // Engine parameter 8 is set to 0, then the base handler does all the work; no direct
            // commit or speech happens on this path.
            imeInterface.setParameter(8, 0);
            super.processKey(data);
            return;
        }

        // The key code is cast to a char and committed as a one-character string, with the cursor
        // placed after it.
        service.getCurrentInputConnection().commitText((char)data.getKeyCode()+"", 1);

        String speakText = data.getLabel();
        // The label is spoken when present; when it is null or empty, the committed character
        // itself is spoken.
        if(speakText == null || TextUtils.isEmpty(speakText)){
            SpeechHelper.speakText(service, String.valueOf((char)data.getKeyCode()), TextToSpeech.QUEUE_FLUSH);

        }else {
            SpeechHelper.speakText(service, speakText, TextToSpeech.QUEUE_FLUSH);
        }

        // 大写状态下输入一个字母后恢复小写
        if (inputState.state == 1){
            // Only one-shot upper case (1) reverts here; caps lock (2) persists across letters.
            inputState.state = 0;
            service.keyboardView.onKeyEventRedraw(inputState.state, true, ImeModeManager.imeType, ImeModeManager.imeBoard);
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }
}
