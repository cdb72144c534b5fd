/*
 * Acts on keys when they are released, because BaseKeyHandler.onKeyUp calls handleKey, and sends
 * them to the keyboard view's input handler. Of the modifier keys, only left shift acts. While a
 * modifier long press is active, letters are remapped through the "zhuhe" table. Otherwise letter
 * keys are offset into the layout's key codes and looked up, while enter, space and delete get
 * their own handling with spoken feedback.
 */
package com.wellelor.keyhandling;

import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.wellelor.candidate.CandidateView;
import com.wellelor.input.BaseInputHandler;
import com.wellelor.input.InputState;
import com.wellelor.input.PinyinInputHandler;
import com.wellelor.input.QwertyInputHandler;
import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard.KeyboardLayout;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.SuperIMEService;

import java.util.LinkedList;

/**
 * Key handler that maps key codes to candidate keys and input actions.
 */
public final class CandidateKeyHandler extends BaseKeyHandler {

    public CandidateKeyHandler(SuperIMEService service) {
        super(service);
    }

    //响应按键
    @Override
    protected final boolean handleKey(final int keyCode, KeyEvent event) {
        final BaseInputHandler inputHandler = service.keyboardView.mHandleInput;

        // Only left shift does anything here, running the index the "num" table gives it (1003);
        // other modifiers are swallowed.
        if (isModifierKey(keyCode)) { //判断按键是控制健
            KeyCodeMapper mapper = KeyCodeMapper.getInstance(service);
            final int result = mapper.mapKeyToIndex("num", keyCode);

            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                inputHandler.handleAction(result);
            }
            return true;
        }

        // The top letter row then yields digit indices looked up in the numpad key list, for
        // example W gives 50. ENTER, left shift and L give indices above 1000, which run as
        // actions, and any other key gives -1 and is swallowed.
        if (longPressActive) {
            LinkedList<KeyData> numpadKeys = KeyCodeMapper.getInstance(service)
                    .getCandidates("num");
            int result = KeyCodeMapper.getInstance(service)
                    .mapKeyToIndex("zhuhe", keyCode);
            if (result < 0) {
                return true;
            } else if (result > 1000) {
                inputHandler.handleAction(result);
                return true;
            } else {
                KeyData c = findCandidateInList(result, numpadKeys);
                if (c != null) {
                    inputHandler.processKey(c);
                }
                return true;
            }
        }

        KeyboardLayout candidateLayout = service.keyboardView.keyboard;
        if (candidateLayout == null) {
            // With no layout the base method reports the key unhandled.
            return super.handleKey(keyCode, event);
        }

        final CandidateView candidateView = service.candidatesView;
        if (candidateView.hasCandidates()) {
            candidateView.refresh();
        }

        // A-Z Keys
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            // The offset depends on whether input is idle: KEYCODE_A (29) becomes 97 when idle and
            // 65 otherwise, and KEYCODE_Z (54) becomes 122 or 90; a miss in the layout leaves the
            // key unhandled.
            int keyIndex = keyCode;
            if (InputState.getInstance().isIdle()) {
                keyIndex += 68;
            } else {
                keyIndex += 36;
            }
            KeyData candidateKey = findCandidate(keyIndex, candidateLayout);
            if (candidateKey != null) {
                inputHandler.processKey(candidateKey);
                return true;
            } else {
                return false;
            }
        }

        findCandidate(keyCode, candidateLayout);
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER: {
                // Only Qwerty and Pinyin handlers commit composing text, and only while candidates
                // are shown; every other case sends the ENTER key code. Either way candidates and
                // input state are cleared afterwards.
                if (inputHandler instanceof QwertyInputHandler
                        || inputHandler instanceof PinyinInputHandler) {
                    if (candidateView.hasCandidates()) {
                        inputHandler.commitComposing();
                    } else {
                        inputHandler.sendKeyCode(keyCode);
                    }
                } else {
                    inputHandler.sendKeyCode(keyCode);
                }
                if (candidateView != null) {
                    candidateView.reset();
                }
                inputHandler.resetAll();
                inputHandler.notifyCandidates();
                SpeechHelper.speakText(service, "回车", TextToSpeech.QUEUE_FLUSH);
                break;
            }
            case KeyEvent.KEYCODE_SPACE: {
                // While the word strip is active, space picks its selected entry, skipped when the
                // index is negative, instead of inserting a space.
                if (service.candidatesView.wordStrip.active) {
                    int index = service.candidatesView.wordStrip.getSelectedIndex();
                    if (index >= 0) {
                        service.keyboardView.getmHandleInput().selectCandidate(index);
                    }
                } else {
                    if (candidateView != null) {
                        candidateView.reset();
                        inputHandler.resetAll();
                    }
                    inputHandler.sendKeyCode(keyCode);
                    SpeechHelper.speakText(service, "空格", TextToSpeech.QUEUE_FLUSH);
                }
                break;
            }
            case KeyEvent.KEYCODE_DEL: {
                if (candidateView != null) {
                    // DEL is passed to handleSpace with its key code.
                    inputHandler.handleSpace(keyCode);
                }
                break;
            }
            default:
                // Any other key code is passed to handleAction unchanged.
                inputHandler.handleAction(keyCode);
                break;
        }

        // Every key past the letter range counts as handled.
        return true;
    }

    @Override
    protected KeyData findCandidate(int keyCode, KeyboardLayout candidateLayout) {
        if (candidateLayout == null) {
            return null;
        }
        return findCandidateInList(keyCode, candidateLayout.keys);
    }

    @Override
    protected KeyData findCandidateInList(int keyCode, LinkedList<KeyData> numpadKeys) {
        if (numpadKeys == null) {
            return null;
        }
        for (KeyData key : numpadKeys) {
            if (key == null) {
                continue;
            }
            if (key.getKeyCode() == keyCode) {
                return key;
            }
        }
        return null;
    }
}
