/*
 * Handles the Chinese nine-key board. Type-0 keys commit their character directly. Type 103 keys
 * with text pass their icon value, with bit 0x1000000 set, to the engine, reload the first
 * candidate page and show it in the candidates view. Every other key goes through the base
 * handler, which pushes the candidates to the keyboard view when there is more than one.
 */
package com.wellelor.input;

import android.text.TextUtils;

import com.wellelor.keyboard.KeyData;
import com.wellelor.superime.SuperIMEService;

//汉语键盘输入
public class PinyinInputHandler extends BaseInputHandler {
    public static PinyinInputHandler instance;

    private PinyinInputHandler(SuperIMEService service) {
        super(service);
    }

    @Override
    public void processKey(KeyData data) {
        if (data == null) {
            return;
        }
        int type = data.getType();
        if (type == 0) {
            service.getCurrentInputConnection().commitText("" + (char) data.getKeyCode(), 1);
        } else if (type == 103) {
            // 103：左侧拼音选择
            if (!TextUtils.isEmpty(data.getOneText())) {
                // The key's icon value is passed to the engine as its position.
                int leftKey = data.getIcon();
                System.out.println("PinYinPhoneHandleInput LEFT_PINYIN = " + data.getOneText() + " pos= " + leftKey);
                imeInterface.handleInput(-255, leftKey | 0x1000000);
                // Nothing is refreshed when candidateView is null, even though the engine has
                // already received the input.
                if (candidateView != null) {
                    candidateView.loadFirstPage();
                    candidateView.visibleWords.size();
                    if (service.candidatesView != null) {
                        service.candidatesView.setCandidates(candidateView.visibleWords, getComposingText().toString());
                    }
                }
            }
        } else {
            super.processKey(data);
            // A single candidate or none leaves the keyboard view's candidates unchanged.
            if (candidates.candidates.size() > 1) {
                service.keyboardView.setCandidates(candidates.candidates);
            }
        }
    }

    @Override
    public void handleAction(int actionCode) {
        super.handleAction(actionCode);
    }

    public static PinyinInputHandler create(SuperIMEService service) {
        instance = new PinyinInputHandler(service);
        return instance;
    }
}
