/*
 * Input handler whose keys go through the base processing unchanged; the base getComposingText
 * treats its composition as present only when it contains a stroke character. create stores the
 * new handler in the static instance field.
 */
package com.wellelor.input;

import android.speech.tts.TextToSpeech;

import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

/**
 * 清屏
 *
 */
public class ClearInputHandler extends BaseInputHandler {

    public static ClearInputHandler instance = null;

    public ClearInputHandler(SuperIMEService service) {
        super(service);
    }

    @Override
    public void processKey(KeyData data) {
        super.processKey(data);

    }

    public static ClearInputHandler create(SuperIMEService service) {
        instance = new ClearInputHandler(service);
        return instance;
    }

    @Override
    public void handleAction(int keyCode) {
        switch (keyCode) {
            case 1007:
                SpeechHelper.speakText(service, service.getResources()
                        .getString(R.string.clear), TextToSpeech.QUEUE_FLUSH);
                // Clear announces itself and drops only the pending keys, the engine composition
                // and the shown candidates. Unlike the base action, it leaves the field's text
                // alone and does not call resetAll; other actions go to the base handler.
                this.pendingKeys.clear();
                super.resetComposing();
                if (null != service.candidatesView) {
                    service.candidatesView.setCandidates(null, null);
                }
                break;
            default:
                super.handleAction(keyCode);
        }
    }
}
