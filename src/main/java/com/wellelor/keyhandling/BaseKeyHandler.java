/*
 * Tracks hardware key presses for the input method and turns a held key into a long press, leaving
 * the per-key work to subclasses through handleKey and onLongPressKey. onKeyDown copies the first
 * down event and posts a delayed message. If the matching onKeyUp comes first, the message is
 * removed and handleKey runs. Otherwise onLongPress runs the subclass hook, and the flags it sets
 * make the later key up be swallowed. keyConsumed and pressTime are static, so every handler
 * instance shares them; the class also maps digit keys to layout keys through KeyCodeMapper and
 * performs the editor's enter action.
 */
package com.wellelor.keyhandling;

import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;

import com.wellelor.input.BaseInputHandler;
import com.wellelor.input.ImeModeManager;
import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard.KeyboardLayout;
import com.wellelor.keyboard2.KeyCodeUtils;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.SuperIMEService;
import com.sohu.inputmethod.engine.IMEInterface;

import java.util.LinkedList;

/**
 * Base class for the hardware key handling of the IME. Key handling methods
 * return true if the event has been handled.
 */
public abstract class BaseKeyHandler {
    SuperIMEService service;

    /**
     * Set when a modifier key (see isModifierKey) is long pressed and cleared on the key up of any
     * modifier; CandidateKeyHandler reads it to remap letter keys while it holds.
     */
    public boolean longPressActive;

    protected byte inputMode;
    protected byte subMode;

    /**
     * If this is true, the next key up event will be ignored.
     */
    public static boolean keyConsumed;
    // 按下时间
    protected static long pressTime;
    protected long secondPressTime;
    /**
     * Set by onLongPress for non-modifier keys; while true, onKeyDown clears pressTime and returns
     * early, and the next onKeyUp clears it and skips handleKey.
     */
    protected volatile boolean longPressTriggered;

    public BaseKeyHandler(SuperIMEService service) {
        this.service = service;
        inputMode = 0;
        subMode = 0;
    }

    /**
     * The wait before a long press fires is tapTimeout plus twice the long-press timeout; for
     * example, a 100 ms tap timeout and a 500 ms long-press timeout give 1100 ms.
     */
    private static final int longPressDelay = ViewConfiguration.getLongPressTimeout() * 2;
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();

    /**
     * Set only when the delayed message fires; onKeyUp checks it first, so the key up that ends a
     * long press never reaches handleKey.
     */
    private volatile boolean longPressHandled;
    /**
     * Copy of the down event that started the timer; onLongPress reads its key code, so it must be
     * set before message 1001 can be delivered.
     */
    private KeyEvent pendingEvent;

    /**
     * Built without a looper argument, so it runs on the looper of the thread that creates the key
     * handler; message code 1001 is the only one it acts on.
     */
    private Handler longPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                Log.i("KeyEventLog", "handleMessage Long press");
                onLongPress();
            }
        }
    };

    /**
     * Hook run when a long press fires; the default does nothing and reports the key handled.
     */
    protected boolean onLongPressKey(int keyCode, KeyEvent evt) {
        return true;
    }
    /**
     * pressTime is static, so this also clears it for every other handler instance.
     */
    public final void resetLongPress() {
        longPressTriggered = false;
        pressTime = 0;
    }

    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        // No pending message means a press is starting, so the event is copied and the timer
        // started.
        if (!longPressHandler.hasMessages(1001)) { // The first handling
            pendingEvent = null;
            pendingEvent = new KeyEvent(evt);
            // 延迟发送长按消息
            longPressHandler.sendEmptyMessageDelayed(1001, tapTimeout + longPressDelay);
        } else {
            // keyDown some other key will remove the long press handling
            if (keyCode != pendingEvent.getKeyCode()) {
                // A down of a different key cancels the timer, and that key's next down starts its
                // own; a down of the same key while the timer is pending returns at once, leaving
                // keyConsumed and pressTime untouched.
                longPressHandler.removeMessages(1001);
            } else {
                return true; // ignore the auto repeat events
            }
        }

        // Each down that gets past the repeat check clears keyConsumed, so consumption from an
        // earlier long press does not carry into this press.
        keyConsumed = false;
        if (longPressTriggered) {
            pressTime = 0;
            return true;
        }
        // A pressTime of zero marks no press in progress; a down that arrives before it is
        // cleared, such as another key while the first is held, records secondPressTime instead.
        if (pressTime == 0) {
            longPressTriggered = false;
            pressTime = System.currentTimeMillis();
        } else {
            secondPressTime = System.currentTimeMillis();
        }
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent evt) {
        // Removing the message first turns a release before the wait ends into a short press.
        longPressHandler.removeMessages(1001);
        if (isModifierKey(keyCode)) {
            longPressActive = false;
        }
        // The release that ends a fired long press returns here, clearing both long-press flags
        // without resetting pressTime.
        if (longPressHandled) {
            longPressHandled = false;
            longPressTriggered = false;
            return true;
        }
        pressTime = 0;
        if (skipNextUp) {
            skipNextUp = false;
            return true;
        }
        if (longPressTriggered) {
            longPressTriggered = false;
            return true;
        }
        // Only a release with no long-press flag set reaches the subclass.
        return handleKey(keyCode, evt);
    }

    private boolean skipNextUp;
    public String getInputModeName() {
        String modeName = "NO";
        // Later checks overwrite earlier ones, so number switching wins over any type: pinyin on
        // the phone board with ImeModeManager.switching set yields "num". A type and board
        // matching none gives "NO", for which KeyCodeMapper maps no digit key.
        if (ImeModeManager.imeType == IMEInterface.IME_TYPE_PINYIN && ImeModeManager.imeBoard == IMEInterface.IME_KEYBOARD_PHONE) {
            modeName = "pyphone";
        }
        if (ImeModeManager.imeType == IMEInterface.IME_TYPE_ENGLISH && ImeModeManager.imeBoard == IMEInterface.IME_KEYBOARD_PHONE) {
            modeName = "enphone";
        }
        if (ImeModeManager.imeType == IMEInterface.IME_TYPE_QWERTY_BRAILE) {
            modeName = "qb";
        }

        if (ImeModeManager.imeType == IMEInterface.IME_TYPE_HALF_BRAILE) {
            modeName = "half_qb";
        }

        if (ImeModeManager.imeType == IMEInterface.IME_TYPE_BIHUA) {
            modeName = "bihua";
        }

        if (ImeModeManager.switching) {
            modeName = "num";
        }

        return modeName;
    }
    /**
     * Maps a digit key to an index for the given mode name and applies it. False means the mode
     * gave no index or no layout key carries it, so the caller can fall through to other handling.
     */
    public boolean commitCandidate(int keyCode, BaseInputHandler inputHandler,
                                   KeyboardLayout candidateLayout,
                                   String modeName) {
        KeyCodeMapper mapper = KeyCodeMapper.getInstance(service);
        int result = mapper.mapKeyToIndex(modeName, keyCode);

        // A negative result means the mode has no mapping for this key.
        if (result < 0) {
            return false;
        }
        // Indices that KeyCodeUtils does not report as custom are looked up as keys in
        // candidateLayout, while custom ones go straight to handleAction. Key 1 in "pyphone" with
        // two-pinyin on is forced down the lookup route even though its mapped index is 1008.
        if (keyCode == KeyEvent.KEYCODE_1 && service.twoPinyinEnabled && modeName == "pyphone"
                || !KeyCodeUtils.isCustomKeyCode(result)) {
            KeyData c = findCandidate(result, candidateLayout);
            // A key found in the layout is changed in place to type 3, key code 39 and text "'",
            // so the same object in candidateLayout keeps these values.
            if(keyCode == KeyEvent.KEYCODE_1 && service.twoPinyinEnabled && modeName == "pyphone") {
                if (c == null) {
                    c = new KeyData();
                }
                c.setType(3);
                c.setKeyCode(39);
                c.setOneText("'");
            }
            if (c != null) {
                inputHandler.processKey(c);
                String content = service.keyboardView.getmHandleInput().composingText;
                // If the composing text is still empty or "[]" after processing, the mapped index
                // (1008 for key 1 in "pyphone") is also run as an action.
                if ((TextUtils.isEmpty(content) || "[]".equals(content)) && keyCode == KeyEvent.KEYCODE_1 && service.twoPinyinEnabled && modeName == "pyphone") {
                    inputHandler.handleAction(result);
                }
                return true;
            } else {
                return false;
            }
        } else {
            inputHandler.handleAction(result);
            return true;
        }
    }

    /**
     * Linear search for the first non-null key whose key code equals keyCode; a null list or no
     * match gives null.
     */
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

    protected KeyData findCandidate(int keyCode, KeyboardLayout candidateLayout) {
        if (candidateLayout == null) {
            return null;
        }
        return findCandidateInList(keyCode, candidateLayout.keys);
    }
    /**
     * Allows derived classes to handle the given key on key up.
     *
     * @return If key has been handled.
     */
    protected boolean handleKey(int keyCode, KeyEvent evt) {
        return false;
    }

    /**
     * Runs on the handler's thread when message 1001 fires. Modifier keys set longPressActive and
     * clear pressTime and longPressTriggered instead of setting longPressTriggered, so later down
     * events are not cut short by onKeyDown.
     */
    private void onLongPress() {
        longPressHandled = true;

        onLongPressKey(pendingEvent.getKeyCode(), pendingEvent);
        if (isModifierKey(pendingEvent.getKeyCode())) {
            pressTime = 0;
            longPressActive = true;
            longPressTriggered = false;
        } else {
            longPressTriggered = true;
        }
    }

    // 键盘类型不一样，回车键的显示不一样，获取回车键上的action id
    public void performEnter(BaseInputHandler inputHandler) {
        // IME_MASK_ACTION keeps only the action bits of imeOptions; GO, SEARCH, SEND, NEXT and
        // DONE run through the input connection, and any other action, including none, sends a
        // plain ENTER key.
        int editorAction = service.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (editorAction == EditorInfo.IME_ACTION_GO
                || editorAction == EditorInfo.IME_ACTION_SEARCH
                || editorAction == EditorInfo.IME_ACTION_SEND
                || editorAction == EditorInfo.IME_ACTION_NEXT
                || editorAction == EditorInfo.IME_ACTION_DONE) {
            service.getCurrentInputConnection().performEditorAction(editorAction);
        } else {
            inputHandler.sendKeyCode(KeyEvent.KEYCODE_ENTER);
        }


        // QUEUE_FLUSH drops any speech still queued, so the enter label is spoken at once.
        SpeechHelper.speakText(service, KeyData.enterActionLabel(service), TextToSpeech.QUEUE_FLUSH);
    }

    /**
     * Seven keys count as modifiers here, including MENU, POUND and STAR; CandidateKeyHandler and
     * ImeKeyHandler route them to their own branch before any digit or letter handling.
     */
    protected boolean isModifierKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
                || keyCode == KeyEvent.KEYCODE_ALT_LEFT
                || keyCode == KeyEvent.KEYCODE_ALT_RIGHT
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_POUND
                || keyCode == KeyEvent.KEYCODE_STAR;
    }
}
