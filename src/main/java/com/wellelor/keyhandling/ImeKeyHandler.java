/*
 * Main keypad handler: on release it handles modifiers, digit keys and editing keys, and on long
 * press it runs actions for star, pound, 1, menu and delete. Long presses of star, pound and menu,
 * and of delete on one device model, set the static keyConsumed under lock. For star, pound and
 * menu, onKeyUp then marks the press as long before handing over to the base class, so no
 * short-press action follows. Short star presses step through the service's configured input types
 * using the static modeIndex, toggling number mode after the last one.
 */
package com.wellelor.keyhandling;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.wellelor.candidate.CandidateView;
import com.wellelor.explore.ExplorationController;
import com.wellelor.input.BaseInputHandler;
import com.wellelor.input.BrailleInputHandler;
import com.wellelor.input.ImeModeManager;
import com.wellelor.input.PinyinInputHandler;
import com.wellelor.input.QwertyInputHandler;
import com.wellelor.keyboard.KeyboardLayout;
import com.wellelor.superime.SuperIMEService;
import com.sohu.inputmethod.engine.IMEInterface;

public final class ImeKeyHandler extends BaseKeyHandler {

    /**
     * Shared mode manager from ImeModeManager.getOrCreate, used to set input types and to toggle
     * number mode.
     */
    private ImeModeManager modeSwitcher;

    /**
     * Position in service.importTypeIndexes for the next star press. When it reaches the size, the
     * next press toggles number mode and wraps to 0.
     */
    public static int modeIndex = 0;

    public ImeKeyHandler(SuperIMEService service) {
        super(service);
        modeSwitcher = ImeModeManager.getOrCreate(service);
    }

    /**
     * Set when star selects the English thumb type; the next star press that still finds modeIndex
     * below the list size runs action 1003 twice and clears it instead of advancing.
     */
    private boolean pendingEnglish;

    @Override
    public boolean onKeyUp(int key, KeyEvent event) {
        if (KeyEvent.KEYCODE_STAR == key
                || KeyEvent.KEYCODE_POUND == key
                || KeyEvent.KEYCODE_MENU == key) {
            synchronized (lock) {
                // keyConsumed was set by onLongPressKey for this key; setting longPressTriggered
                // makes sure the base onKeyUp swallows the release without reaching handleKey.
                if (keyConsumed) {
                    longPressTriggered = true;
                    keyConsumed = false;
                    super.onKeyUp(key, event);
                    return true;
                }
            }
        }
        return super.onKeyUp(key, event);
    }

    @Override
    protected boolean onLongPressKey(int keyCode, KeyEvent evt) {

        Log.i("KeyDebug", "longPressed + "+keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR:
                synchronized (lock) {
                    keyConsumed = true;
                }

                // Star's long press refreshes the rotor view.
                service.inputViewController.refreshRotor();
                break;
            case KeyEvent.KEYCODE_POUND:

                synchronized (lock) {
                    keyConsumed = true;
                    // startRequested is set under the same lock as keyConsumed, before exploration
                    // starts.
                    ExplorationController.startRequested = true;
                }
                service.inputViewController.startExploration();
                break;
            case KeyEvent.KEYCODE_1:   // 拼音手机且开启二拼时有效
                // Key 1's long press runs action 1008 only in "pyphone" with two-pinyin on.
                if (service.twoPinyinEnabled && getInputModeName().equals("pyphone")) {
                    if (service.keyboardView.mHandleInput != null) {
                        service.keyboardView.mHandleInput.handleAction(1008);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_MENU:
                // Delete takes the touch-exploration path only on the one device model checked
                // here, compared case-insensitively; elsewhere it returns at once without
                // consuming the key.
                if (KeyEvent.KEYCODE_DEL == keyCode && (!Build.MODEL.equalsIgnoreCase("P7"))) {
                    return super.onLongPressKey(keyCode, evt);
                }
            
                synchronized (lock) {
                    keyConsumed = true;
                }
                // Menu, and delete on that model, turn touch exploration on and forward a null
                // hover event.
                service.sendTouchExplorationState(true);
                service.inputViewController.forwardHover((MotionEvent) null);
                break;
        }
        return super.onLongPressKey(keyCode, evt);
    }

    // 长按消息处理   锁
    public Object lock = new Object();

    @Override
    protected final boolean handleKey(final int keyCode, KeyEvent event) {
        final BaseInputHandler inputHandler = service.keyboardView.mHandleInput;
        KeyboardLayout candidateLayout = service.keyboardView.keyboard;

        if (candidateLayout == null) {
            service.imeTypeManager.setMode(ImeModeManager.imeType, ImeModeManager.imeBoard);
        }

        final CandidateView candidateView = service.candidatesView;
        if (candidateView.hasCandidates()) {
            candidateView.refresh();
        }

        // Modifier keys are handled here and always reported handled: left shift runs its "num"
        // index (1003), pound commits or enters, and star cycles input types.
        if (isModifierKey(keyCode)) {    // 控制健
            KeyCodeMapper mapper = KeyCodeMapper.getInstance(service);
            final int result = mapper.mapKeyToIndex("num", keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                    inputHandler.handleAction(result);
                    break;
                case KeyEvent.KEYCODE_POUND:
                    commitAndReset(inputHandler, candidateView);
                    break;
                case KeyEvent.KEYCODE_STAR:
                    // With three configured types, presses at modeIndex 0, 1 and 2 set the types
                    // at those positions and advance; the fourth press sees 3 >= 3, flips number
                    // mode and resets modeIndex to 0.
                    if (modeIndex >= service.importTypeIndexes.size()) {
                        boolean switching = !ImeModeManager.switching;
                        modeSwitcher.toggleNumberMode(switching);
                        modeIndex = 0;
                    } else {
                        if (pendingEnglish) {
                            pendingEnglish = false;
                            inputHandler.handleAction(1003);
                            inputHandler.handleAction(1003);
                            return true;
                        }
                        // importTypeIndexes holds positions into importTypeLabels, and the chosen
                        // label decides the type set below; the English label is matched with
                        // contains, while the others must match exactly.
                        String type = SuperIMEService.importTypeLabels[service.importTypeIndexes.get(modeIndex)];
                        modeIndex = modeIndex + 1;

                        if (type.equals("拼音拇指")) {
                            modeSwitcher.setMode(IMEInterface.IME_TYPE_PINYIN, IMEInterface.IME_KEYBOARD_PHONE);
                        } else if (type.contains("英文拇指")) {
                            modeSwitcher.setMode(IMEInterface.IME_TYPE_ENGLISH, IMEInterface.IME_KEYBOARD_PHONE);
                            pendingEnglish = true;
                        } else if (type.equals("全盲文")) {
                            modeSwitcher.setMode(IMEInterface.IME_TYPE_QWERTY_BRAILE, IMEInterface.IME_KEYBOARD_PHONE);
                        } else if (type.equals("半盲文")) {
                            modeSwitcher.setMode(IMEInterface.IME_TYPE_HALF_BRAILE, IMEInterface.IME_KEYBOARD_PHONE);
                        } else if (type.equals("笔画")) {
                            modeSwitcher.setMode(IMEInterface.IME_TYPE_BIHUA, IMEInterface.IME_KEYBOARD_PHONE);
                        } else {
                            // A label matching none of the five toggles number mode, with
                            // modeIndex already advanced.
                            boolean switching = !ImeModeManager.switching;
                            modeSwitcher.toggleNumberMode(switching);
                        }
                    }

                    break;
            }

            return true;
        }
        // Digit keys that commitCandidate does not handle fall through to the switch and reach
        // handleAction.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && commitCandidate(keyCode, inputHandler, candidateLayout, getInputModeName())) {
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_POUND: {
                commitAndReset(inputHandler, candidateView);
                break;
            }
            case KeyEvent.KEYCODE_DEL: {
                if (service.candidatesView != null) {
                    // Delete runs 150 ms later through backspaceHandler rather than at once.
                    backspaceHandler.sendEmptyMessageDelayed(0, 150L);
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // Center selects the word strip's entry, as space does in CandidateKeyHandler;
                // otherwise it clears candidates and input state.
                if (service.candidatesView.wordStrip.active) {
                    int index = service.candidatesView.wordStrip.getSelectedIndex();
                    if (index >= 0) {
                        service.keyboardView.getmHandleInput().selectCandidate(index);
                    }
                } else {
                    candidateView.reset();
                    inputHandler.resetAll();
                }
                break;
            }
            default:
                inputHandler.handleAction(keyCode);
                break;
        }

        return true;
    }

    /**
     * Commits the composing text while candidates are shown, else runs the editor action or
     * enter; then clears the candidate view and resets the input handler.
     */
    private void commitAndReset(BaseInputHandler inputHandler, CandidateView candidateView) {
        if (inputHandler instanceof QwertyInputHandler
                || inputHandler instanceof PinyinInputHandler
                || inputHandler instanceof BrailleInputHandler) {
            assert candidateView != null;
            if (candidateView.hasCandidates()) {
                inputHandler.commitComposing();
            } else {
                performEnter(inputHandler);
            }
        } else {
            performEnter(inputHandler);
        }
        if (candidateView != null) {
            candidateView.reset();
        }
        // Reset and notify run after either branch, so the candidate list reflects the cleared
        // state.
        inputHandler.resetAll();
        inputHandler.notifyCandidates();
    }


    /**
     * Runs on the looper of the creating thread; message 0 calls handleSpace with DEL on whichever
     * input handler the keyboard view holds when it is delivered.
     */
    public Handler backspaceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                service.keyboardView.mHandleInput.handleSpace(KeyEvent.KEYCODE_DEL);
            }
        }
    };
}
