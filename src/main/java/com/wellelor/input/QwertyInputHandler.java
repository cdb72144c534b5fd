/*
 * Handles the Chinese full keyboard. Type-0 keys are committed and spoken directly unless
 * two-pinyin is enabled and the key code lies in the engine range; those keys, and all other key
 * types, go through the base handler for composition.
 */
package com.wellelor.input;

import android.speech.tts.TextToSpeech;

import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.SuperIMEService;

//汉语全键盘输入
public class QwertyInputHandler extends BaseInputHandler {

    public static QwertyInputHandler instance;

    private QwertyInputHandler(SuperIMEService service) {
        super(service);
    }

    public static QwertyInputHandler create(SuperIMEService service) {
        instance = new QwertyInputHandler(service);
        return instance;
    }


    @Override
    public void processKey(KeyData data) {
        if (data == null) {
            return;
        }

        int type = data.getType();

        // This equals type 0 and (two-pinyin off or key outside the range). With two-pinyin on,
        // '1' (0x31) goes to the engine, while '!' (0x21) is still committed directly.
        if (type == 0 && !service.twoPinyinEnabled || type == 0 && service.twoPinyinEnabled && !isEngineKey(data.getKeyCode())) {
            service.getCurrentInputConnection().commitText("" + (char) data.getKeyCode(), 1);
            SpeechHelper.speakText(service, "" + (char) data.getKeyCode(), TextToSpeech.QUEUE_FLUSH);
        } else {


            super.processKey(data);

        }
    }

    @Override
    public void handleAction(int actionCode) {
        super.handleAction(actionCode);
    }

    private boolean isEngineKey(int keyCode){
        // 0x27 to 0x7A runs from the apostrophe to 'z', covering digits and both letter cases.
        if(keyCode >= 0x27 && keyCode <= 0x7A){
            return true;
        }else {
            return false;
        }

    }
}
