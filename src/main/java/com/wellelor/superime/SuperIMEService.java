/*
 * Runs an Android input method built around spoken feedback and hardware keys. Key-down and key-up
 * events pass through checks for the voice window, the rotor, the candidate side bar, the word
 * strip and the cursor position, then go to the active key handler or to the framework. Editor
 * lifecycle callbacks choose the input mode from the editor's input class and stored preferences,
 * and keep shared static flags current for other classes. Navigation keys schedule a handler
 * message 100 ms later, so the text around the moved cursor is read only after the move. Volume
 * presses are sorted into single and double presses by timing, and broadcasts let other components
 * inject keys, toggle the volume hot keys and learn whether the keyboard window is shown.
 */
package com.wellelor.superime;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.sohu.inputmethod.engine.IMEInterface;
import com.wellelor.candidate.CandidateView;
import com.wellelor.candidate.KeyboardView;
import com.wellelor.clip.local.ClipboardHistory;
import com.wellelor.emoji.EmojiConverter;
import com.wellelor.explore.AccessibilityUtils;
import com.wellelor.explore.ExplorationController;
import com.wellelor.ifly.IFlyPrefs;
import com.wellelor.input.ImeModeManager;
import com.wellelor.keyhandling.BaseKeyHandler;
import com.wellelor.keyhandling.CandidateKeyHandler;
import com.wellelor.keyhandling.DirectKeyHandler;
import com.wellelor.keyhandling.ImeKeyHandler;
import com.wellelor.keyhandling.KeyActions;
import com.wellelor.keyboard.KeyboardState;
import com.wellelor.keyboard2.KeyboardLayouts;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.keyboard2.TtsManager;
import com.wellelor.keyboard2.WordSpeaker;
import com.wellelor.text.TextCodeConverter;
import com.wellelor.text.TextPatternUtils;
import com.wellelor.user.JsonUtils;
import com.wellelor.user.UserSettings;
import com.wellelor.user.bean.UserDetailsBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the SuperImeHelper listener registered in onCreate, which is how closeInputMethod
 * and onImeHidden are reached from the helper.
 */
public class SuperIMEService extends InputMethodService
        implements SuperImeHelper.SuperImeListener {

    /**
     * Static so other classes can read it. It is refreshed from
     * AccessibilityUtils.isLegacyDevice() in onCreate, onStartInputView, onStartCandidatesView and
     * onWindowShown. When it is true, onStartInput sets up the key handlers without forcing the
     * candidates view to show.
     */
    public static boolean chineseMode;

    /**
     * Seven slots indexed 0 to 6, filled by loadImportTypes; slot i of this array and slot i of
     * importTypeLabels describe the same mode.
     */
    public static boolean[] importTypeEnabled = new boolean[7];
    public static String[] importTypeLabels = new String[7];
    public SharedPreferences preferences;
    public Configuration configuration;
    public ImeModeManager imeTypeManager;
    public BaseKeyHandler keyHandler;
    public CandidateView candidatesView;
    public KeyboardView keyboardView;
    public EmojiConverter emojiPanel;
    /**
     * Indexes of the enabled modes, rebuilt on each loadImportTypes call. With the stored defaults
     * it holds [1, 3, 4, 5], because slot 6 defaults to false and slots 0 and 2 are never added.
     */
    public ArrayList<Integer> importTypeIndexes = new ArrayList<Integer>();

    public ExplorationController inputViewController;
    /**
     * Cleared at each onStartInputView. If it is still set when onEvaluateInputViewShown runs with
     * the view shown, a spoken cue is queued 500 ms later and the flag is cleared, so the cue
     * plays once.
     */
    public boolean fullscreenRestorePending;
    /**
     * The editor's imeOptions after applyImeOptions has removed the action bits where its rules
     * apply.
     */
    public int imeOptions;
    /**
     * These two flags are set only by setupEmojiForPackage, from the editor's package name, and
     * are reset at the start of each input view.
     */
    public boolean isWechatInput;
    public boolean isQqInput;

    /**
     * Set in onCreate and nulled in onDestroy, so getInstance callers get null outside the
     * service's lifetime.
     */
    private static SuperIMEService sInstance;
    private SuperImeHelper imeHelper;
    private VerificationCodeHandler smsCodeHandler;
    /**
     * True from the first onStartInputView until onWindowHidden or closeInputMethod. It makes the
     * controller reset and setExploring(true) run once per showing rather than on every restart.
     */
    private boolean inputViewActive = false;
    /**
     * Raw EditorInfo.inputType. The key handlers compare it with == against TYPE_CLASS_PHONE and
     * TYPE_CLASS_NUMBER, so those branches match only when no variation or flag bits are set.
     */
    private int inputType;
    private Resources resources;
    /**
     * Copy of the volume key-down that is waiting to be judged as a single or a double press; null
     * means nothing is waiting.
     */
    private KeyEvent pendingKeyEvent;
    /**
     * Created only for keyboardType 1 in setupInputMode. Digit keys 0 to 9 are routed here rather
     * than to keyHandler.
     */
    private DirectKeyHandler dpadKeyHandler;
    /**
     * Holds the last digit key pressed down, so auto-repeated downs of the same digit are
     * swallowed. onKeyUp resets it to -100, a value no key code takes, so the next press is
     * accepted.
     */
    private int lastKeyCode;
    /**
     * Turned on in onCreate and toggled by the SETTING_CHANGE broadcast. While it is false, volume
     * keys return false and are left to the system.
     */
    private boolean hotKeyEnabled = false;
    private BroadcastReceiver keyInjectionReceiver = null;
    private ClipboardHistory clipboardHistory;
    /**
     * Number of volume key-ups seen since the pending key-down. A second key-down counts as a
     * double press only when this is non-zero.
     */
    private int doubleTapCount = 0;
    /**
     * Records only the text of the first clip item; clips with empty or missing text are skipped.
     * clipboardHistory must exist before this listener is added.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            Log.i("Clipboard", "onPrimaryClipChanged");
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager.hasPrimaryClip()) {
                CharSequence item = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                if (!TextUtils.isEmpty(item)) {
                    clipboardHistory.addText(item.toString());
                }
            }
        }
    };

    /**
     * Used by sendTextAroundCursor at the end of the text: the first arrival speaks only the last
     * character and sets the flag, and the next arrival reads the whole text. New input views and
     * candidate views clear it.
     */
    public boolean textCommitPending = false;
    /**
     * True between onWindowShown and onWindowHidden. Key handling checks it to decide whether
     * back, center and delete act on the keyboard.
     */
    public boolean inputWindowShown = false;

    public static boolean screenReaderEnabled;
    /** Voice input starts after 1000 ms instead of 600 when set. */
    public static boolean delayVoiceStart;

    /**
     * Returns null before onCreate or after onDestroy, so callers must check.
     */
    public static SuperIMEService getInstance() {
        return sInstance;
    }

    /**
     * The {@link Handler} to send a delayed message.
     */
    Handler dispatchHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    deleteLastCharacter();
                    break;
                case 11:
                    // sendTextAroundCursor dereferences extracted text and text before the cursor
                    // that an editor may not supply; a failure is only logged so the handler keeps
                    // running.
                    try {
                        sendTextAroundCursor();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 12:
                    Log.i("ImeDebug", "SHOW_SOFTVIEW");
                    // Rebuilds the input view with the current editor info and its started flag,
                    // as if the framework had started it again.
                    onStartInputView(getCurrentInputEditorInfo(), getCurrentInputStarted());
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * The message's what field is the key code itself, and handling it replays that key as a
     * down/up pair. handleVolumeKey uses this to replay a single volume press once the double-tap
     * window has passed.
     */
    Handler keyDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendDownUpKeyEvents(msg.what);
            System.out.println("Hanle message");

        }
    };

    /**
     * Watches the settings content URI registered in onCreate; any change reloads the TTS settings
     * from this service.
     */
    private ContentObserver settingsObserver = new ContentObserver(dispatchHandler) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            TtsManager.getInstance().updateSettings(SuperIMEService.this);
        }
    };
    public boolean twoPinyinEnabled = false;
    public boolean chineseAssociation = true;
    public boolean englishAssociation = false;
    /**
     * Rereads all three association and pinyin flags whatever key changed, using false as the
     * default as onCreate does, and reloads the feedback sounds. It dereferences
     * inputViewController, so it must be registered only after that controller exists.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            twoPinyinEnabled = prefs.getBoolean("sogou_ime_twopinyin", false);
            chineseAssociation = prefs.getBoolean("sogou_ime_chinese_association", false);
            englishAssociation = prefs.getBoolean("sogou_ime_english_association", false);
            inputViewController.feedbackPlayer.loadSoundSolution();
        }
    };

    /**
     * Builds the keyboard and candidate views. KeyboardState.configuration is set before
     * updateSizes so sizes come from the current configuration. inputViewController, created in
     * onCreate, is initialized last, once both views exist.
     */
    @Override
    public final void onInitializeInterface() {
        loadImportTypes();
        KeyboardState.configuration = configuration;
        KeyboardState.updateSizes(this);
        keyboardView = new KeyboardView(this);
        setInputView(keyboardView);

        candidatesView = new CandidateView(this);
        setCandidatesView(candidatesView);
        inputViewController.initialize();
    }

    /**
     * Reads the seven mode switches from the private preferences file. Each defaults to true
     * except slot 6.
     */
    public void loadImportTypes() {
        preferences = getSharedPreferences("com.wellelor.superime_preferences",
                Context.MODE_PRIVATE);
        importTypeEnabled[0] = preferences.getBoolean(
                "sogou_ime_import_type_e_q", true);
        importTypeLabels[0] = "英文全键";
        importTypeEnabled[1] = preferences.getBoolean(
                "sogou_ime_import_type_e_m", true);
        importTypeLabels[1] = "英文拇指";
        importTypeEnabled[2] = preferences.getBoolean(
                "sogou_ime_import_type_z_q", true);
        importTypeLabels[2] = "拼音全键";
        importTypeEnabled[3] = preferences.getBoolean(
                "sogou_ime_import_type_z_m", true);
        importTypeLabels[3] = "拼音拇指";
        importTypeEnabled[4] = preferences.getBoolean(
                "sogou_ime_import_type_m_q", true);
        importTypeLabels[4] = "全盲文";
        importTypeEnabled[5] = preferences.getBoolean(
                "sogou_ime_import_type_m_m", true);
        importTypeLabels[5] = "半盲文";
        importTypeEnabled[6] = preferences.getBoolean(
                "sogou_ime_import_type_b", false);
        importTypeLabels[6] = "笔画";

        // Cleared first because this runs from onInitializeInterface and from every onWindowShown;
        // without it the list would gain duplicates on each call.
        importTypeIndexes.clear();
        for (int i = 0; i < importTypeEnabled.length; i++) {
            // Slots 0 and 2 are skipped even when they are enabled, so the list can hold only 1,
            // 3, 4, 5 and 6.
            if (importTypeEnabled[i] && i != 2
                    && i != 0) {
                importTypeIndexes.add(i);
            }
        }
    }

    @Override
    public void updateFullscreenMode() {
        super.updateFullscreenMode();
    }

    /**
     * sInstance is published first. inputViewController is built before the preference listener is
     * registered, because that listener uses it. super.onCreate runs last, after all fields are
     * ready.
     */
    @Override
    public void onCreate() {
        sInstance = this;
        chineseMode = AccessibilityUtils.isLegacyDevice();
        screenReaderEnabled = AccessibilityUtils.isScreenReaderEnabled();
        TtsManager.getInstance().init(this);
        // The true flag also delivers changes for URIs below the settings path.
        getContentResolver().registerContentObserver(Uri.parse("content://com.wellelor.voiceback.BaoyiProvider/settings"), true, settingsObserver);
        try {
            // A failure to set up the word speaker is logged and does not stop the service from
            // starting.
            WordSpeaker.getInstance(this).init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        imeHelper = new SuperImeHelper(this);
        imeHelper.setListener(this);
        resources = getResources();
        configuration = resources.getConfiguration();
        inputViewController = new ExplorationController(this);
        imeTypeManager = ImeModeManager.create(this);
        preferences = getSharedPreferences("com.wellelor.superime_preferences",
                Context.MODE_PRIVATE);
        // Stored mode and board both default to 2 when nothing is saved.
        ImeModeManager.imeType = preferences
                .getInt("ime_type", 2);
        ImeModeManager.imeBoard = preferences.getInt("ime_board",
                2);
        // The flags are read once here; later changes arrive through prefChangeListener,
        // registered on the next lines.
        twoPinyinEnabled = preferences.getBoolean("sogou_ime_twopinyin", false);
        chineseAssociation = preferences.getBoolean("sogou_ime_chinese_association", false);
        englishAssociation = preferences.getBoolean("sogou_ime_english_association", false);
        preferences.registerOnSharedPreferenceChangeListener(prefChangeListener);
        Intent intent = new Intent();
        intent.setAction("com.wellelor.service.tts");
        intent.setPackage("com.wellelor.voiceback");

        // Starts the TTS service in the named package through an explicit action and package.
        startService(intent);
        hotKeyEnabled = true;
        // The receiver object is created before registerKeyReceiver, which registers this field.
        keyInjectionReceiver = new KeyInjectionReceiver();
        registerKeyReceiver();
        clipboardHistory = new ClipboardHistory(this);

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Registered after clipboardHistory is built, because the callback writes into it.
        clipboardManager.addPrimaryClipChangedListener(clipChangeListener);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Clears the static instance first, then releases TTS, the observer, the preference
        // listener, the receiver, the clipboard history and the clip listener before
        // super.onDestroy.
        sInstance = null;
        if (imeHelper != null)
            imeHelper.setListener(this);
        TtsManager.getInstance().release();
        getContentResolver().unregisterContentObserver(settingsObserver);
        if (preferences != null)
            preferences.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        // Guarded because unregisterReceiver throws for a receiver that was never registered.
        if (null != keyInjectionReceiver)
            unregisterReceiver(keyInjectionReceiver);
        if (clipboardHistory != null) {
            clipboardHistory.release();
        }
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.removePrimaryClipChangedListener(clipChangeListener);
        super.onDestroy();
    }

    @Override
    public void onFinishInput() {
        // Hides the floating panel when input to the editor ends, so it does not outlive the
        // field.
        if (inputViewController.floatingPanel != null)
            inputViewController.floatingPanel.hide();
        super.onFinishInput();
    }

    /**
     * Runs on each key-down from 0 through pound. For keyboardType 1 or 2 it forces English on the
     * matching board unless the current mode suits that keyboard. ImeModeManager.switching, when
     * set, keeps the current mode. Other keyboard types are left alone.
     */
    private void updateCandidateMode() {
        boolean isAccessibilityMode = ImeModeManager.switching;
        switch (KeyboardState.keyboardType) {
            case 1:
                // For keyboardType 1, English or pinyin on the phone board, stroke, half braille
                // and qwerty braille are kept; any other mode becomes English on the phone board
                // and the side bar icon is updated to match.
                if ((ImeModeManager.imeType == IMEInterface.IME_TYPE_ENGLISH || ImeModeManager.imeType == IMEInterface.IME_TYPE_PINYIN)
                        && ImeModeManager.imeBoard == IMEInterface.IME_KEYBOARD_PHONE) {
                    isAccessibilityMode = isAccessibilityMode || true;
                }
                if (!(ImeModeManager.imeType == IMEInterface.IME_TYPE_BIHUA || ImeModeManager.imeType == IMEInterface.IME_TYPE_HALF_BRAILE
                        || ImeModeManager.imeType == IMEInterface.IME_TYPE_QWERTY_BRAILE || isAccessibilityMode)) {
                    imeTypeManager.setMode(IMEInterface.IME_TYPE_ENGLISH, IMEInterface.IME_KEYBOARD_PHONE);
                    int resId = candidatesView.sideBar.getModeIcon(IMEInterface.IME_TYPE_ENGLISH, IMEInterface.IME_KEYBOARD_PHONE);
                    candidatesView.sideBar.setModeIcon(resId);
                }
                break;
            case 2:
                // For keyboardType 2, English or pinyin on the qwerty board and qwerty braille are
                // kept. For example, pinyin on the phone board is switched to English qwerty.
                if ((ImeModeManager.imeType == IMEInterface.IME_TYPE_ENGLISH || ImeModeManager.imeType == IMEInterface.IME_TYPE_PINYIN)
                        && ImeModeManager.imeBoard == IMEInterface.IME_KEYBOARD_QWERTY) {
                    isAccessibilityMode = isAccessibilityMode || true;
                }
                if (ImeModeManager.imeType == IMEInterface.IME_TYPE_QWERTY_BRAILE) {
                    isAccessibilityMode = isAccessibilityMode || true;
                }
                if (!isAccessibilityMode) {
                    imeTypeManager.setMode(IMEInterface.IME_TYPE_ENGLISH, IMEInterface.IME_KEYBOARD_QWERTY);
                    int resId = candidatesView.sideBar.getModeIcon(IMEInterface.IME_TYPE_ENGLISH, IMEInterface.IME_KEYBOARD_QWERTY);
                    candidatesView.sideBar.setModeIcon(resId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key-up clears the digit repeat guard used in onKeyDown.
        lastKeyCode = -100;
        if (KeyboardState.actionEnabled) {
            keyHandler.resetLongPress();
            // While the voice window is shown, the arrows commit, show or restart the result, and
            // down or back closes it. Every key-up is consumed, matching onKeyDown, which swallows
            // the downs.
            if (screenReaderEnabled) {
                if (inputViewController.voiceRecognizer != null
                        && inputViewController.voiceRecognizer.isShown()
                        && inputViewController.voicePopup != null) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            inputViewController.voiceRecognizer.commitResult();
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            inputViewController.voiceRecognizer.showResult();
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            inputViewController.voiceRecognizer.restartRecognition();
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_BACK:
                            inputViewController.voiceRecognizer.closeVoiceWindow();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                // When the rotor is open, key-ups go to it instead of the editor.
                if (KeyActions.isRotorShown(this)) {
                    KeyActions.dispatchKey(this, keyCode);
                    return true;
                }
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // The side bar and the word strip act on the key-down, so their arrow key-ups
                    // are consumed here to keep the editor from moving too.
                    if (candidatesView.sideBar.focused || candidatesView.wordStrip.active) {
                        return true;
                    }
                    return super.onKeyUp(keyCode, event);
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (candidatesView.sideBar.focused || candidatesView.wordStrip.active) {
                        // With nothing in the candidates and the window shown, the side bar rolls
                        // back after 100 ms. The break then passes the key to the handlers below.
                        if (candidatesView != null && !candidatesView.hasCandidates() && inputWindowShown) {
                            candidatesView.sideBar
                                    .rollBackDelayed(100);
                        }
                        break;
                    }
                    // Under touch exploration a center press also shows the candidates view before
                    // the framework handles the key.
                    if (AccessibilityUtils.isTouchExplorationEnabled()) {
                        setCandidatesViewShown(true);
                    }
                    return super.onKeyUp(keyCode, event);
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Volume keys go through the double-press detector only while hot keys are
                    // enabled.
                    if (hotKeyEnabled)
                        return handleVolumeKey(keyCode, event);
                    else
                        return false;
                case KeyEvent.KEYCODE_MENU:
                    // Menu goes to the framework only when no screen reader is running; otherwise
                    // it falls through to the key handlers.
                    if (!screenReaderEnabled) {
                        return super.onKeyUp(keyCode, event);
                    }
                    break;
                case KeyEvent.KEYCODE_HOME:
                    return super.onKeyUp(keyCode, event);
                case KeyEvent.KEYCODE_BACK:
                    // On devices that AccessibilityUtils reports as special, back acts as delete
                    // when candidates are showing, or when there is text and either the window is
                    // shown or touch exploration is on. The matching key-down was swallowed in
                    // onKeyDown.
                    if (AccessibilityUtils.isSpecialDevice()) {
                        String content = getFullText();
                        if ((candidatesView != null && candidatesView.hasCandidates())
                                || (!TextUtils.isEmpty(content) && (inputWindowShown || AccessibilityUtils.isTouchExplorationEnabled()))) {
                            keyboardView.mHandleInput.handleSpace(KeyEvent.KEYCODE_DEL);
                            return true;
                        }
                    }
                    return super.onKeyUp(keyCode, event);
                default:
                    // In plain phone or number fields the key is spoken, delete also goes through
                    // handleSpace, and false lets the editor take the key itself.
                    if (inputType == InputType.TYPE_CLASS_PHONE
                            || inputType == InputType.TYPE_CLASS_NUMBER) {
                        SpeechHelper.speakText(this,
                                keyCodeToChar(keyCode),
                                TextToSpeech.QUEUE_FLUSH);
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            keyboardView.mHandleInput
                                    .handleSpace(KeyEvent.KEYCODE_DEL);
                        }
                        return false;
                    } else if (keyCode == KeyEvent.KEYCODE_0 && inputType != InputType.TYPE_CLASS_PHONE
                            && inputType != InputType.TYPE_CLASS_NUMBER
                            && !ImeModeManager.switching && ImeModeManager.imeType <= 2) {
                        keyboardView.mHandleInput
                                .sendKeyCode(KeyEvent.KEYCODE_SPACE);
                        SpeechHelper.speakText(this, "空格",
                                TextToSpeech.QUEUE_FLUSH);
                        return super.onKeyUp(keyCode, event);
                    }
                    break;
            }
            // Digits go to dpadKeyHandler; any other key that keyHandler consumes also shows the
            // candidates view.
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                if (dpadKeyHandler != null
                        && dpadKeyHandler.onKeyUp(keyCode, event))
                    return true;
            } else {
                if (keyHandler != null && keyHandler.onKeyUp(keyCode, event)) {
                    setCandidatesViewShown(true);
                    return true;
                }
            }
        } else {
            // While key actions are disabled, only the volume hot keys are handled here.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (hotKeyEnabled)
                        return handleVolumeKey(keyCode, event);
                    else
                        return false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("ImeDebug", "onKeyDown = " + keyCode);
        if (KeyboardState.actionEnabled) {
            // The voice window and rotor act on key-up, so downs are swallowed here to keep the
            // editor unchanged.
            if (inputViewController.voiceRecognizer != null
                    && inputViewController.voiceRecognizer.isShown()
                    && inputViewController.voicePopup != null) {
                return true;
            }
            if (KeyActions.isRotorShown(this)) {
                return true;
            }
            // KEYCODE_0 to KEYCODE_9, STAR and POUND are consecutive codes, so this range covers
            // the whole phone keypad.
            if ((keyCode >= KeyEvent.KEYCODE_0)
                    && (keyCode <= KeyEvent.KEYCODE_POUND)) {
                if (isInputViewShown() && inputViewActive) {
                    // Saves the English association flag while the keyboard is active, then lets
                    // updateCandidateMode adjust the mode for this keypad press.
                    SharedPreferences.Editor editor = getSharedPreferences("com.wellelor.superime_preferences", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("sogou_ime_english_association", englishAssociation);
                    editor.commit();
                }
                updateCandidateMode();
            }
            // Read once for all arrow cases: -2 means no usable editor or text, -1 means the
            // cursor is at the start or there is no connection, 1 means it is at the end, 0 means
            // between, and 2 means the text is empty.
            int cursorState = getTextCursorState();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (hotKeyEnabled)
                        return handleVolumeKey(keyCode, event);
                    else
                        return false;
                case KeyEvent.KEYCODE_BACK:
                    if (AccessibilityUtils.isSpecialDevice()) {
                        String content = getFullText();
                        // Swallows the back key-down in the same cases where onKeyUp turns back
                        // into delete, except that only the window-shown case is checked here, not
                        // touch exploration.
                        if ((candidatesView != null && candidatesView.hasCandidates())
                                || (!TextUtils.isEmpty(content) && inputWindowShown)) {
                            return true;
                        }
                    }
                    return super.onKeyDown(keyCode, event);
                case KeyEvent.KEYCODE_MENU:
                    if (!screenReaderEnabled) {
                        return super.onKeyDown(keyCode, event);
                    }
                    break;
                case KeyEvent.KEYCODE_HOME:
                    return super.onKeyDown(keyCode, event);
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Up and left at the start of the text, or with no editor, cannot move the
                    // cursor. The focused side bar just rereads after 100 ms, the active word
                    // strip speaks the previous word added to the queue, and otherwise the
                    // framework gets the key.
                    if (cursorState == -1 || cursorState == -2) {
                        if (candidatesView.sideBar.focused) {
                            if ((!AccessibilityUtils.isTouchExplorationEnabled()) && (!isInputViewShown())) {
                                return super.onKeyDown(keyCode, event);
                            }
                            // Ends with the framework bypassed unless neither touch exploration
                            // nor the input view is active.
                            scheduleDelayedMessage(11);
                            return true;
                        }
                        if (candidatesView.wordStrip.active) {
                            CharSequence text = candidatesView.wordStrip.previousWord();
                            if ((text != null) && (!TextUtils.isEmpty(text))) {
                                SpeechHelper.speakText(this,
                                        text.toString(),
                                        TextToSpeech.QUEUE_ADD);
                            }
                            return true;
                        }
                        return super.onKeyDown(keyCode, event);
                    } else if (candidatesView.sideBar.focused) {
                        if ((!AccessibilityUtils.isTouchExplorationEnabled()) && (!isInputViewShown())) {
                            return super.onKeyDown(keyCode, event);
                        }
                        ExtractedText extractedText = getExtractedText();
                        if ((extractedText == null) || (extractedText.text.length() == 0)) {
                            SpeechHelper.speakText(this,
                                    "无内容",
                                    TextToSpeech.QUEUE_FLUSH);
                            return true;
                        }
                        sendDownUpKeyEvents(keyCode);
                        scheduleDelayedMessage(11);
                        return true;
                    } else if (candidatesView.wordStrip.active) {
                        CharSequence text = candidatesView.wordStrip.previousWord();
                        if ((text != null) && (!TextUtils.isEmpty(text))) {
                            SpeechHelper.speakText(this,
                                    text.toString(),
                                    TextToSpeech.QUEUE_ADD);
                        }
                        return true;
                    } else {
                        if ((!AccessibilityUtils.isTouchExplorationEnabled()) && (!isInputViewShown())) {
                            return super.onKeyDown(keyCode, event);
                        }
                        scheduleDelayedMessage(11);
                        return super.onKeyDown(keyCode, event);
                    }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Mirror of the up and left cases, with 1, the end of the text, as the
                    // position the cursor cannot move past.
                    if (cursorState == 1 || cursorState == -2) {
                        if (candidatesView.sideBar.focused) {
                            if (!AccessibilityUtils.isTouchExplorationEnabled() && !isInputViewShown()) {
                                return super.onKeyDown(keyCode, event);
                            }
                            scheduleDelayedMessage(11);
                            return true;
                        }

                        if (candidatesView.wordStrip.active) {
                            CharSequence text = candidatesView.wordStrip.nextWord();
                            if ((text != null) && (!TextUtils.isEmpty(text))) {
                                SpeechHelper.speakText(this,
                                        text.toString(),
                                        TextToSpeech.QUEUE_ADD);
                            }
                            return true;
                        }
                        return super.onKeyDown(keyCode, event);
                    } else if (candidatesView.sideBar.focused) {
                        if (!AccessibilityUtils.isTouchExplorationEnabled() && !isInputViewShown()) {
                            return super.onKeyDown(keyCode, event);
                        }
                        ExtractedText extractedText = getExtractedText();
                        if ((extractedText == null) || (extractedText.text.length() == 0)) {
                            SpeechHelper.speakText(this,
                                    "无内容",
                                    TextToSpeech.QUEUE_FLUSH);
                            return true;
                        }
                        sendDownUpKeyEvents(keyCode);
                        scheduleDelayedMessage(11);
                        return true;

                    } else if (candidatesView.wordStrip.active) {
                        CharSequence text = candidatesView.wordStrip.nextWord();
                        if ((text != null) && (!TextUtils.isEmpty(text))) {
                            SpeechHelper.speakText(this,
                                    text.toString(),
                                    TextToSpeech.QUEUE_ADD);
                        }
                        return true;
                    } else {
                        if ((!AccessibilityUtils.isTouchExplorationEnabled()) && (!isInputViewShown())) {
                            return super.onKeyDown(keyCode, event);
                        }
                        scheduleDelayedMessage(11);
                        return super.onKeyDown(keyCode, event);
                    }
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Center goes straight to the framework while the keyboard window is hidden;
                    // otherwise it falls through to the key handlers.
                    if (!inputWindowShown) {
                        return super.onKeyDown(keyCode, event);
                    }
                    break;
                default:
                    // In plain phone and number fields every key except delete returns false, so
                    // the editor handles it directly.
                    if ((inputType == InputType.TYPE_CLASS_PHONE || inputType == InputType.TYPE_CLASS_NUMBER)
                            && keyCode != KeyEvent.KEYCODE_DEL) {
                        return false;
                    }
                    break;
            }
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                // Auto-repeated downs of the same digit are swallowed until onKeyUp resets
                // lastKeyCode.
                if (lastKeyCode == keyCode)
                    return true;
                lastKeyCode = keyCode;
                if (dpadKeyHandler != null && dpadKeyHandler.onKeyDown(keyCode, event)) {
                    setCandidatesViewShown(true);
                    return true;
                }
            } else if (keyHandler != null && keyHandler.onKeyDown(keyCode, event)) {
                return true;
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (hotKeyEnabled)
                        return handleVolumeKey(keyCode, event);
                    else
                        return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In multi-line fields the action bits are always removed. In single-line fields they are
     * removed only when any bit in the 0x60000000 mask is set. For example, a multi-line field
     * with IME_ACTION_SEND (4) stores 4 & ~0xff, which is 0.
     */
    private void applyImeOptions(int imeOptions) {
        this.imeOptions = imeOptions;
        if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
            if ((this.imeOptions & 0x60000000) != 0) {
                this.imeOptions = imeOptions & ~EditorInfo.IME_MASK_ACTION;
            }
        } else {
            this.imeOptions = imeOptions & ~EditorInfo.IME_MASK_ACTION;
        }
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        if (attribute != null) {
            inputType = attribute.inputType;
            applyImeOptions(attribute.imeOptions);
            KeyboardState.applyInputConfigChecked(this, attribute, true);
            if (inputType == InputType.TYPE_NULL) {
                return;
            }
            if (KeyboardState.actionEnabled) {
                // Handlers are set up only while key actions are enabled; in chineseMode the
                // candidates view is not forced shown at this point.
                if (chineseMode) {
                    setupInputMode(attribute, false);
                } else {
                    setupInputMode(attribute, true);
                }
            }
        }
        super.onStartInput(attribute, restarting);
    }

    @Override
    public void onUnbindInput() {
        // Tells listeners that editing stopped, but only if the window was shown, so a hidden
        // keyboard does not send a second false.
        if (inputWindowShown) {
            sendTouchExplorationState(false);
        }
        if (inputViewController != null) {
            inputViewController.onUnbind();
        }
        super.onUnbindInput();
    }

    /**
     * Handlers are created lazily and reused across inputs. Type 1 needs both the digit handler
     * and the general handler. Type 2 resets to English qwerty on every start. Any other type
     * hides the candidates and drops keyHandler; dpadKeyHandler is kept.
     */
    private void setupInputMode(EditorInfo attribute, boolean setupCandidate) {
        if (attribute == null) {
            return;
        }
        if (setupCandidate)
            setCandidatesViewShown(true);
        switch (KeyboardState.keyboardType) {
            case 1:
                if (dpadKeyHandler == null)
                    dpadKeyHandler = new DirectKeyHandler(this);
                if (keyHandler == null)
                    keyHandler = new ImeKeyHandler(this);
                break;
            case 2:
                if (keyHandler == null)
                    keyHandler = new CandidateKeyHandler(this);
                imeTypeManager
                        .setMode(IMEInterface.IME_TYPE_ENGLISH, IMEInterface.IME_KEYBOARD_QWERTY);
                int resId = candidatesView.sideBar.getModeIcon(
                        IMEInterface.IME_TYPE_ENGLISH,
                        IMEInterface.IME_KEYBOARD_QWERTY);
                candidatesView.sideBar.setModeIcon(resId);
                break;
            default:
                setCandidatesViewShown(false);
                keyHandler = null;
                break;
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        syncUserDetails();
        InputConnection ic = getCurrentInputConnection();
        // With no selection the cursor is moved to the end of the extracted text. A missing
        // extracted text throws inside the try and is only logged.
        if (TextUtils.isEmpty(ic.getSelectedText(0)) && TextUtils.isEmpty(ic.getSelectedText(0))) {
            try {
                String content = getExtractedText().text.toString();
                ic.setSelection(content.length(), content.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        fullscreenRestorePending = false;
        inputType = info.inputType;
        chineseMode = AccessibilityUtils.isLegacyDevice();
        screenReaderEnabled = AccessibilityUtils.isScreenReaderEnabled();
        setupEmojiForPackage(info.packageName);
        candidatesView.sideBar.refresh();
        Log.i("ImeDebug", "inputType & 0xF = " + (inputType & 0xF));
        Log.i("ImeDebug", "type & 0xFF0 = " + (inputType & 0xFF0));
        // Only the class bits are compared. Number and phone classes enter number mode, and
        // datetime uses the English board. Any other class keeps the stored mode, except that
        // password variations force English qwerty.
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
                imeTypeManager.toggleNumberMode(true);
                break;
            case InputType.TYPE_CLASS_DATETIME:
                imeTypeManager.switchBoard(IMEInterface.IME_TYPE_ENGLISH);
                int resId2 = candidatesView.sideBar.getModeIcon(ImeModeManager.imeType,
                        ImeModeManager.imeBoard);
                candidatesView.sideBar.setModeIcon(resId2);
                break;
            default:
                int variation = inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    imeTypeManager.setMode(IMEInterface.IME_TYPE_ENGLISH, IMEInterface.IME_KEYBOARD_QWERTY);
                } else {
                    // A stored type or board of 0 falls back to the pinyin board; otherwise the
                    // stored pair is applied as is.
                    if (ImeModeManager.imeType == 0
                            || ImeModeManager.imeBoard == 0) {
                        imeTypeManager.switchBoard(IMEInterface.IME_TYPE_PINYIN);
                    } else {
                        imeTypeManager.setMode(ImeModeManager.imeType, ImeModeManager.imeBoard);
                    }
                    int resId = candidatesView.sideBar.getModeIcon(ImeModeManager.imeType,
                            ImeModeManager.imeBoard);

                    candidatesView.sideBar.setModeIcon(resId);
                }
                break;
        }
        textCommitPending = false;
        // Reset and exploring are applied once per showing; inputViewActive is cleared again in
        // onWindowHidden and closeInputMethod.
        if (!inputViewActive) {
            inputViewController.reset();
            inputViewController.setExploring(true);
            inputViewActive = true;
        }
        setCandidatesViewShown(true);
    }

    @Override
    public void onStartCandidatesView(EditorInfo info, boolean restarting) {
        if (!AccessibilityUtils.isTouchExplorationEnabled()) {
            super.onStartCandidatesView(info, restarting);
            return;
        }
        inputType = getCurrentInputEditorInfo().inputType;
        chineseMode = AccessibilityUtils.isLegacyDevice();
        screenReaderEnabled = AccessibilityUtils.isScreenReaderEnabled();
        setupEmojiForPackage(info.packageName);
        switch (info.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                if (ImeModeManager.imeType == 0
                        || ImeModeManager.imeBoard == 0) {
                    imeTypeManager.switchBoard(IMEInterface.IME_TYPE_PINYIN);
                } else {
                    imeTypeManager.setMode(ImeModeManager.imeType, ImeModeManager.imeBoard);
                }
                int resId = candidatesView.sideBar.getModeIcon(ImeModeManager.imeType,
                        ImeModeManager.imeBoard);

                candidatesView.sideBar.setModeIcon(resId);
                break;
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
                imeTypeManager.toggleNumberMode(true);
                break;
            case InputType.TYPE_CLASS_DATETIME:
                imeTypeManager.switchBoard(IMEInterface.IME_TYPE_ENGLISH);
                int resId2 = candidatesView.sideBar.getModeIcon(ImeModeManager.imeType,
                        ImeModeManager.imeBoard);
                candidatesView.sideBar.setModeIcon(resId2);
                break;
            default:
                imeTypeManager.switchBoard(IMEInterface.IME_TYPE_PINYIN);
                break;
        }
        textCommitPending = false;
        super.onStartCandidatesView(info, restarting);
    }

    @Override
    public void onWindowHidden() {
        if (inputWindowShown) {
            sendTouchExplorationState(false);
            inputWindowShown = false;
        }
        if (inputViewController != null) {
            inputViewController.onHidden();

            // Dismisses the voice popup and reports voice input as stopped, then drops both
            // references so a later show starts with no voice window.
            if (inputViewController.voiceRecognizer != null
                    && inputViewController.voicePopup != null) {
                inputViewController.voicePopup.dismiss();
                inputViewController.voicePopup = null;
                inputViewController.sendVoiceInputState(this, false);
                inputViewController.voiceRecognizer = null;
            }
            if (inputViewController.floatingPanel != null)
                inputViewController.floatingPanel.hide();
        }
        candidatesView.hide();
        keyboardView.resetState();

        if (inputViewActive) {
            inputViewController.setExploring(false);
            inputViewActive = false;
        }
        SharedPreferences.Editor editor = getSharedPreferences("com.wellelor.superime_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("sogou_ime_english_association", englishAssociation);
        editor.commit();
        if (!ExplorationController.silentHide) {
            SpeechHelper.speakText(this,
                    getString(R.string.ime_close),
                    TextToSpeech.QUEUE_FLUSH);
        }
        // silentHide applies to one hide only and is cleared after each use.
        ExplorationController.silentHide = false;
        super.onWindowHidden();
        // Speech is stopped after super.onWindowHidden.
        TtsManager.getInstance().stop();
    }

    @Override
    public void onWindowShown() {
        loadImportTypes();
        chineseMode = AccessibilityUtils.isLegacyDevice();
        screenReaderEnabled = AccessibilityUtils.isScreenReaderEnabled();
        sendTouchExplorationState(true);
        inputWindowShown = true;
        IFlyPrefs.recognitionService = this;
        SharedPreferences spf = getSharedPreferences("com.wellelor.superime_preferences",
                Context.MODE_PRIVATE);
        englishAssociation = spf.getBoolean("sogou_ime_english_association", false);
        super.onWindowShown();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        hideWindow();
        configuration = newConfiguration;
        KeyboardLayouts.getInstance(this).clearLayouts();
        super.onConfigurationChanged(newConfiguration);
    }

    @Override
    public void hideWindow() {
        super.hideWindow();
    }

    /**
     * Read once when the class loads; it is the window handleVolumeKey uses to tell a double press
     * from two single presses.
     */
    public static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    /**
     * Announces the character before the cursor, or a delete cue when there is none.
     */
    public void deleteLastCharacter() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        // The two characters before the cursor are checked first, so a two-character unit that
        // TextPatternUtils matches is converted and spoken as one item. Otherwise the single
        // previous character is spoken, and a spoken cue plays when the cursor is at the very
        // start.
        CharSequence beforeCharacterCs = ic.getTextBeforeCursor(2, 0);
        CharSequence beforeCs = ic.getTextBeforeCursor(1, 0);
        if (beforeCharacterCs != null && TextPatternUtils.matchesPattern(beforeCharacterCs.toString())) {
            String spokenText = TextCodeConverter.convert(beforeCharacterCs.toString());
            WordSpeaker.getInstance(this).speakImmediately(spokenText);
        } else if (beforeCs != null && (!TextUtils.isEmpty(beforeCs))) {
            WordSpeaker.getInstance(this).speakImmediately(beforeCs.toString());
        } else {
            SpeechHelper.speakText(this,
                    "删除",
                    TextToSpeech.QUEUE_FLUSH);
        }
    }

    /**
     * Read the full-text, including the character after cursor and the
     * character before cursor
     */
    @SuppressLint("StringFormatMatches")
    public void sendTextAroundCursor() {
        // Reached through message 11, 100 ms after a navigation key. It reads one character on
        // each side of the cursor and two before it, and returns quietly when the connection, the
        // extracted text or either neighbour is missing, or when both neighbours are empty.
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        CharSequence beforeCs = ic.getTextBeforeCursor(1, 0);
        CharSequence afterCs = ic.getTextAfterCursor(1, 0);
        CharSequence beforeCharacterCs = ic.getTextBeforeCursor(2, 0);
        StringBuilder readFullText = new StringBuilder();
        ExtractedText extractedText = getExtractedText();
        if (extractedText == null)
            return;
        CharSequence cs = extractedText.text;
        if (beforeCs == null || afterCs == null) {
            return;
        }
        // In the middle of the text the end flag is cleared, so the next arrival at the end again
        // speaks only the last character first.
        if (!TextUtils.isEmpty(beforeCs) && !TextUtils.isEmpty(afterCs)) {
            textCommitPending = false;
        }
        if (TextUtils.isEmpty(beforeCs) && TextUtils.isEmpty(afterCs)) {
            return;
        }
        // At the start of the text the whole text is spoken with the end string appended, that
        // string formatted with the text length.
        if (TextUtils.isEmpty(beforeCs) && (!TextUtils.isEmpty(afterCs))) {
            cs = cs
                    + String.format(
                    getResources().getString(R.string.end, cs.length()));
            readFullText.append(cs);
            String text = TextCodeConverter
                    .convert(readFullText.toString());
            WordSpeaker.getInstance(this).speakImmediately(text);
            return;
        }
        if (!TextUtils.isEmpty(beforeCs) && TextUtils.isEmpty(afterCs)) {
            // At the end of the text the first arrival speaks the last character, or a matched
            // two-character unit, and sets the flag. The next arrival reads the whole text plus
            // the end string. For "abc", the first press says "c" and the second reads "abc" with
            // the end string.
            if (!textCommitPending) {
                readFullText.append(beforeCs);
                textCommitPending = true;
                if (TextPatternUtils.matchesPattern(beforeCharacterCs.toString())) {
                    String spokenText = TextCodeConverter.convert(beforeCharacterCs.toString());
                    WordSpeaker.getInstance(this).speakImmediately(spokenText);
                } else if (!TextUtils.isEmpty(readFullText)) {
                    WordSpeaker.getInstance(this).speakCharacter(readFullText.toString());
                }
                return;
            } else if (textCommitPending) {
                cs = cs + getResources().getString(R.string.end, cs.length());
                readFullText.append(cs);
                String text = TextCodeConverter
                        .convert(readFullText.toString());
                WordSpeaker.getInstance(this).speakImmediately(text);
                return;
            }
        }
        // In the middle of the text a matched two-character unit before the cursor wins; otherwise
        // the previous character is spoken through speakCharacter below.
        if (!TextUtils.isEmpty(beforeCs) && (!TextUtils.isEmpty(afterCs))) {
            if (TextPatternUtils.matchesPattern(beforeCharacterCs.toString())) {
                String spokenText = TextCodeConverter.convert(beforeCharacterCs.toString());
                WordSpeaker.getInstance(this).speakImmediately(spokenText);
                return;
            } else {
                readFullText.append(beforeCs);
            }
        }
        if (!TextUtils.isEmpty(readFullText)) {
            WordSpeaker.getInstance(this).speakCharacter(readFullText.toString());
        }
    }

    /**
     * The fixed 100 ms delay lets an arrow key the framework just handled move the cursor before
     * the text is read.
     */
    public void scheduleDelayedMessage(int msgEvent) {
        dispatchHandler.sendEmptyMessageDelayed(msgEvent, 100L);
    }

    private void registerKeyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellelor.action.KEY_INJECTION");
        intentFilter.addAction("com.wellelor.action.SETTING_CHANGE");
        // Registered with a permission, so the system delivers only intents from senders that hold
        // it.
        registerReceiver(keyInjectionReceiver, intentFilter, "com.wellelor.permission.KEY_INJECTION", null);
    }

    /**
     * Tells single presses of a volume key from double presses; a single press
     * is replayed after the double-tap timeout.
     */
    public boolean handleVolumeKey(int keyCode, KeyEvent event) {
        // The first down with nothing pending is copied and a replay is scheduled after the
        // double-tap timeout. Every up increments doubleTapCount. For example, with a 300 ms
        // timeout, a down at 0, an up at 80 and a down at 200 has duration 200 and a count of 1,
        // so it counts as a double press.
        if ((pendingKeyEvent == null) && (event.getAction() != KeyEvent.ACTION_UP)) {
            pendingKeyEvent = new KeyEvent(event);
            keyDelayHandler.sendEmptyMessageDelayed(keyCode, doubleTapTimeout);
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            doubleTapCount += 1;
            return true;
        } else {
            long duration = Math.abs(event.getDownTime()
                    - pendingKeyEvent.getDownTime());
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (duration > doubleTapTimeout)) {
                // A late second down resets the count, so the test below cannot treat it as a
                // double press.
                doubleTapCount = 0; // second key down came after the double-tap timeout
            }
            if ((duration <= doubleTapTimeout)
                    && (pendingKeyEvent.getAction() == KeyEvent.ACTION_DOWN) && (doubleTapCount != 0)) {
                // On a double press the pending single replay is cancelled and the state is
                // cleared, so the key is not also delivered as a single press.
                keyDelayHandler.removeMessages(keyCode);
                pendingKeyEvent = null;
                doubleTapCount = 0;
                // Releases before JELLY_BEAN start the services directly; newer ones send the
                // double-press broadcast.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    return launchScreenLayerService(keyCode);
                } else {
                    return sendDoublePressBroadcast(keyCode);
                }
            } else {
                // A down that does not complete a double press becomes the new pending event, and
                // the key is replayed at once. The false return also lets the framework handle it.
                pendingKeyEvent = null;

                pendingKeyEvent = new KeyEvent(event);
                keyDelayHandler.removeMessages(keyCode);
                keyDelayHandler.sendEmptyMessage(keyCode);
            }
            return false;
        }
    }

    /**
     * Starts the screen layer service for volume up, or the rotor for volume down.
     */
    private boolean launchScreenLayerService(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Does nothing while the hover popup is showing, but still reports the key as
                // handled.
                if (inputViewController.hoverPopup.isShowing()) {
                    return true;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Intent intent = new Intent(
                            "com.wellelor.voiceback.screenlayer.service.BoyHoodScreenLayerService");
                    intent.putExtra("byhd_screenlayer_source", getPackageName());
                    intent.putExtra("byhd_screenlayer_type",
                            6);
                    startService(intent);
                } else {
                    Intent intent = new Intent(
                            "com.wellelor.voiceback.screenlayer.service.BoyHoodScreenLayerService");
                    intent.putExtra("byhd_screenlayer_source", getPackageName());
                    intent.putExtra("byhd_screenlayer_type",
                            4);
                    startService(intent);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Intent intent = new Intent("com.wellelor.rotor");
                intent.putExtra("rotor_key", 4);
                startService(intent);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Broadcasts a double press of the given key.
     */
    private boolean sendDoublePressBroadcast(int keyCode) {
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that are in the stopped state
        // receive the broadcast as well.
        Intent intent = new Intent("com.wellelor.action.KEY_DOUBLE_PRESSED");
        intent.putExtra("key_code", keyCode);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
        return true;
    }

    /**
     * Returns -2 when there is no editor, a TYPE_NULL editor or no extracted text, and -1 when
     * there is no connection. With text present it returns -1 at the start, 1 at the end and 0 in
     * between; empty text gives 2.
     */
    public int getTextCursorState() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (editorInfo == null || editorInfo.inputType == InputType.TYPE_NULL) {
            return -2;
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return -1;
        }
        CharSequence beforeCs = ic.getTextBeforeCursor(1, 0);
        CharSequence afterCs = ic.getTextAfterCursor(1, 0);
        String cs = getFullText();
        if (cs == null) {
            return -2;
        }
        if (cs.length() > 0) {
            if (beforeCs.length() == 0) {
                return -1;
            } else if (afterCs.length() == 0) {
                return 1;
            } else {
                return 0;
            }
        }
        return 2;
    }

    /**
     * Matches the package name by substring. Either of the two listed packages gets a new
     * EmojiConverter and the emoji option on the side bar, and any other non-empty package turns
     * the option off. An empty name leaves the side bar as it was.
     */
    private void setupEmojiForPackage(String packageName) {
        // add emoji panel for qq and wechat
        isWechatInput = false;
        isQqInput = false;
        emojiPanel = null;
        if (!TextUtils.isEmpty(packageName)) {
            if (packageName.contains("com.tencent.mobileqq")) {
                isQqInput = true;
                emojiPanel = new EmojiConverter(this);
                candidatesView.sideBar.setEmojiEnabled(true);
            } else if (packageName.contains("com.tencent.mm")) {
                isWechatInput = true;
                emojiPanel = new EmojiConverter(this);
                candidatesView.sideBar.setEmojiEnabled(true);
            } else {
                candidatesView.sideBar.setEmojiEnabled(false);
            }
        }
    }

    /**
     * Returns null when there is no connection. The editor may also return null, and callers check
     * for that.
     */
    public ExtractedText getExtractedText() {
        ExtractedTextRequest req = new ExtractedTextRequest();
        req.flags = 0;
        if (getCurrentInputConnection() == null) return null;
        return getCurrentInputConnection().getExtractedText(req, 0);
    }

    /**
     * Returns null when the editor supplies no extracted text, which getTextCursorState reports as
     * -2.
     */
    public String getFullText() {
        ExtractedText extractedText = getExtractedText();
        if (extractedText != null) {
            return extractedText.text.toString();
        } else {
            return null;
        }
    }

    @Override
    public void closeInputMethod() {
        if (inputViewActive) {
            inputViewController.setExploring(false);
            requestHideSelf(0);
            SpeechHelper.speakText(this, "输入法键盘已关闭",
                    TextToSpeech.QUEUE_FLUSH);
        }
        inputViewActive = false;

    }

    /**
     * Tells listeners whether the keyboard is editing; sent true in onWindowShown and false when
     * the window hides or input is unbound while shown.
     */
    public void sendTouchExplorationState(boolean editing) {
        Intent intent = new Intent();
        intent.setAction("com.wellelor.action.TOUCH_EXPLORATION");
        intent.putExtra("hard_keyboard_editing_state", editing);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
    }

    /**
     * Turns keypad codes into the text to speak. For example, KEYCODE_5 (12) minus KEYCODE_0 (7)
     * gives "5". Star and pound map to their symbols, and any other key gives an empty string.
     */
    private String keyCodeToChar(int keyCode) {
        if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
            return "" + (keyCode - KeyEvent.KEYCODE_0);
        } else if (keyCode == KeyEvent.KEYCODE_POUND) {
            return "#";
        } else if (keyCode == KeyEvent.KEYCODE_STAR) {
            return "*";
        }
        return "";
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        Log.i("ImeDebug", "onEvaluateInputViewShown");

        if (super.onEvaluateInputViewShown()) {
            if (isInputViewShown() && inputViewController != null && !inputViewController.isPopupShowing()) {
                inputViewController.setExploring(true);
                if (fullscreenRestorePending) {
                    fullscreenRestorePending = false;
                    // Speaks the restored-fullscreen cue 500 ms later on the main looper, after
                    // the window has settled.
                    Handler handler = new Handler(getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            SpeechHelper.speakText(SuperIMEService.this, "已恢复全屏窗口",
                                    TextToSpeech.QUEUE_FLUSH);
                        }
                    };
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 粘贴文字 方式:延时500ms粘贴
     *
     * @param text 粘贴文字
     */
    public void pasteTextDelayed(final String text) {
        // The commit runs 500 ms after the call, while the spoken cue plays at once. Empty text
        // does nothing.
        if (!TextUtils.isEmpty(text)) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    getCurrentInputConnection().commitText(text, 1);
                }
            };
            handler.sendEmptyMessageDelayed(0, 500);
            Log.i("ImeDebug", "pasteTextDelayed text= " + text);
            SpeechHelper.speakText(getApplicationContext(),
                    "已粘贴", TextToSpeech.QUEUE_FLUSH);
        }
    }

    /**
     * Reads the newest inbox message, sorted by date descending. Column 2 is "body" in the
     * requested projection. A code is extracted from it and typed through VerificationCodeHandler;
     * each failure speaks the same not-found cue.
     */
    public void readVerificationSms() {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = getContentResolver();
            cursor = contentResolver.query(Uri.parse("content://sms/inbox"),
                    new String[]{"_id", "address", "body", "date", "type"}, null, null,
                    "date desc");
            if (cursor.getCount() == 0) {
                SpeechHelper.speakText(SuperIMEService.this, "未获取到验证码",
                        TextToSpeech.QUEUE_FLUSH);
                return;
            }
            cursor.moveToPosition(0);
            String msgContent = cursor.getString(2);
            if (TextUtils.isEmpty(msgContent)) {
                SpeechHelper.speakText(SuperIMEService.this, "未获取到验证码",
                        TextToSpeech.QUEUE_FLUSH);
                return;
            }
            String verificationCode = extractVerificationCode(msgContent);
            if (TextUtils.isEmpty(verificationCode)) {
                SpeechHelper.speakText(SuperIMEService.this, "未获取到验证码",
                        TextToSpeech.QUEUE_FLUSH);
                return;
            }
            // The existing handler is reused while its service reference is alive; otherwise a new
            // one is bound to this service.
            if (smsCodeHandler == null || !smsCodeHandler.isServiceAlive())
                smsCodeHandler = new VerificationCodeHandler(this);
            smsCodeHandler.startCommit(verificationCode);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Types a code one character at a time through delayed messages. It holds the service weakly,
     * so queued messages do not keep a destroyed service alive, and each message checks that the
     * service still exists.
     */
    private static class VerificationCodeHandler extends Handler {

        private WeakReference<SuperIMEService> serviceRef;
        private String pendingText;
        private int charIndex;

        public VerificationCodeHandler(SuperIMEService imeService) {
            serviceRef = new WeakReference<>(imeService);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isServiceAlive()) return;
            SuperIMEService imeService = serviceRef.get();
            // Message 1 commits the next character. On success it speaks that character and
            // schedules the next one 500 ms later; the last one is spoken with a completion cue. A
            // failed commit speaks a failure cue and ends the chain. For "1234", commits land at
            // about 100, 600, 1100 and 1600 ms.
            if (msg.what == 1) {
                String str = String.valueOf(pendingText.charAt(charIndex));
                if (imeService.getCurrentInputConnection().commitText(String.valueOf(pendingText.charAt(charIndex)), 1)) {
                    ++charIndex;
                    if (charIndex < pendingText.length()) {
                        SpeechHelper.speakText(imeService, str, TextToSpeech.QUEUE_FLUSH);
                        sendEmptyMessageDelayed(1, 500);
                    } else {
                        SpeechHelper.speakText(imeService, str + ",验证码已粘贴", TextToSpeech.QUEUE_FLUSH);
                    }
                } else {
                    SpeechHelper.speakText(imeService, "验证码粘贴失败", TextToSpeech.QUEUE_FLUSH);
                }
            }
        }

        public boolean isServiceAlive() {
            return serviceRef != null && serviceRef.get() != null;
        }

        /**
         * Resets the index and starts after 100 ms. A null or empty code queues nothing.
         */
        public void startCommit(String verificationCode) {
            pendingText = verificationCode;
            charIndex = 0;
            if (pendingText != null && pendingText.length() > 0) {
                sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    /**
     * The lookarounds require exactly that many digits, with no digit on either side. Six digits
     * are tried first, then four. For "pin 12345678, code 4321" the eight-digit run holds no
     * separate six-digit match, so "4321" is returned.
     */
    private String extractVerificationCode(String messageContent) {
        if (TextUtils.isEmpty(messageContent)) {
            return null;
        }
        int verificationCodeLength = 6;
        Pattern pattern = Pattern.compile(String.format("(?<![0-9])([0-9]{%d})(?![0-9])", verificationCodeLength));
        Matcher matcher = pattern.matcher(messageContent);
        if (matcher.find()) {
            return matcher.group(0);
        }
        verificationCodeLength = 4;
        pattern = Pattern.compile(String.format("(?<![0-9])([0-9]{%d})(?![0-9])", verificationCodeLength));
        matcher = pattern.matcher(messageContent);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    /**
     * Copies the user record from the provider into UserSettings. With a null or empty cursor a
     * default bean is saved. Each row overwrites the last, so the final row wins; an empty JSON
     * saves a default, and JSON that parses to null saves nothing.
     */
    private void syncUserDetails() {
        Uri uri = Uri.parse("content://com.wellelor.voiceback.wellelor_user/wellelor_user.db");
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        UserDetailsBean userDetailsBean;

        if (cursor == null || cursor.getCount() == 0) {
            UserSettings.saveUserDetails(this, new UserDetailsBean());
        } else {
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("user_info_json"));
                if(!TextUtils.isEmpty(json)) {
                    userDetailsBean = JsonUtils.fromJson(json, UserDetailsBean.class);
                    if (userDetailsBean != null) {
                        UserSettings.saveUserDetails(this, userDetailsBean);
                    }
                } else {
                    UserSettings.saveUserDetails(this, new UserDetailsBean());
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Handles two actions. KEY_INJECTION sends a key event or commits text to the current editor.
     * SETTING_CHANGE with item "hot_key" turns the volume hot keys on or off from a boolean
     * string.
     */
    private class KeyInjectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wellelor.action.KEY_INJECTION")) {
                String keyCodeInfo = intent
                        .getStringExtra("key_code_info");
                String textInfo = intent
                        .getStringExtra("text_info");
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    if (!TextUtils.isEmpty(keyCodeInfo)) {
                        int keyDownCode;
                        int keyUpCode;
                        System.out.println("KeyCodeReceiver------>"
                                + keyCodeInfo);
                        // key_code_info has the form "<kind>/<code>": kind 0 sends a key-down,
                        // kind 1 a key-up, both with the current uptime. For example, "0/66" sends
                        // a down for code 66. Text is committed only when no key info was given.
                        String keyCode[] = keyCodeInfo.split("\\/");
                        long keyDownTime = SystemClock.uptimeMillis();
                        if (keyCode[0].equals("0") || keyCode[0] == "0") {
                            keyDownCode = Integer.parseInt(keyCode[1]);
                            ic.sendKeyEvent(new KeyEvent(keyDownTime,
                                    keyDownTime, KeyEvent.ACTION_DOWN,
                                    keyDownCode, 0));
                        } else if (keyCode[0].equals("1") || keyCode[0] == "1") {
                            keyUpCode = Integer.parseInt(keyCode[1]);
                            System.out.println("keyUpCode--------------->"
                                    + keyUpCode);
                            long keyUpTime = SystemClock.uptimeMillis();
                            ic.sendKeyEvent(new KeyEvent(keyDownTime, keyUpTime,
                                    KeyEvent.ACTION_UP, keyUpCode, 0));
                        }
                    } else if (!TextUtils.isEmpty(textInfo)) {
                        ic.commitText(textInfo, 1);
                    }

                }
            } else if (intent.getAction().equals("com.wellelor.action.SETTING_CHANGE")) {
                String itemName = intent.getStringExtra("setting_item");
                if (itemName != null && itemName.equals("hot_key")) {
                    String value = intent.getStringExtra("setting_value");
                    // Only a value that parses as true enables hot keys; a missing or any other
                    // value disables them.
                    if (value != null && Boolean.parseBoolean(value)) {
                        hotKeyEnabled = true;
                    } else {
                        hotKeyEnabled = false;
                    }
                }
            }
        }
    }

    @Override
    public void onImeHidden() {
    }

    @Override
    public final void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (!this.isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }

    }
}
