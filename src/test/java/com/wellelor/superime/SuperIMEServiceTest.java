/*
 * Runs SuperIMEService in Robolectric as Android would host it: start() signs the package, creates
 * the service, completes text-to-speech init, binds the service to an EditText in a plain activity
 * and shows the keyboard window. Tests drive it with hardware key events (key, press), touches at
 * the centres of key rectangles (tap) or direct handler calls, then check the field's text, the
 * last spoken text, the candidate strip and static mode fields. The mode and board come from the
 * default preferences file, which saveMode writes before start. Static state outlives a test in
 * this JVM, so resetProcessState runs before each test and also where other test classes reuse
 * start().
 */
package com.wellelor.superime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.wellelor.candidate.ModeSwitchBar;
import com.wellelor.candidate.SymbolPanel;
import com.wellelor.input.BaseInputHandler;
import com.wellelor.input.ImeModeManager;
import com.wellelor.keyboard2.KeyboardLayouts;
import com.wellelor.keyboard2.WordSpeaker;
import com.wellelor.keyhandling.ImeKeyHandler;
import com.wellelor.keyboard.KeyboardState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.List;

/**
 * The 12key qualifier sets up a keypad device for every test; tests that need a full hardware
 * keyboard override it with qwerty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "12key")
public class SuperIMEServiceTest {
    /**
     * The service, field and speech shadow from the most recent start(); calling start() again
     * replaces all three.
     */
    SuperIMEService ime;
    EditText field;
    ShadowTextToSpeech tts;

    @Before
    public void resetProcessState() {
        // These singletons are cleared so the next getInstance builds them afresh for the new
        // service.
        ReflectionHelpers.setStaticField(KeyboardLayouts.class, "instance", null);
        ReflectionHelpers.setStaticField(WordSpeaker.class, "instance", null);
        // Mode flags and the mode index are static and would otherwise carry one test's mode into
        // the next.
        ImeModeManager.switching = false;
        ImeKeyHandler.modeIndex = 0;
        BaseInputHandler.selecting = false;
    }

    /** Creates the service and binds it to a field of the given input type, keyboard shown. */
    SuperIMEService start(int inputType) {
        // The package's signature is set before the service is created.
        signApp();
        ime = Robolectric.buildService(SuperIMEService.class).create().get();
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init listener is called with SUCCESS by hand, as the engine would on a device, so
        // the service can speak and said() can return text.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(a);
        field.setInputType(inputType);
        a.setContentView(field);
        field.requestFocus();
        EditorInfo ei = new EditorInfo();
        InputConnection ic = new InputConnectionWrapper(field.onCreateInputConnection(ei), true) {
            // Key events the service sends through the connection are dispatched to the field
            // itself, so keys such as delete edit its text.
            @Override public boolean sendKeyEvent(KeyEvent e) { return field.dispatchKeyEvent(e); }
        };
        // 1 is Configuration.HARDKEYBOARDHIDDEN_NO, a hardware keyboard present and exposed, set
        // before the input method is bound.
        ime.getResources().getConfiguration().hardKeyboardHidden = 1;
        InputMethod im = (InputMethod) ime.onCreateInputMethodInterface();
        // the system hands the keyboard window its token
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mWindow"), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        // Binding, starting input, starting the input view and showing the window follow the order
        // in which the framework calls them.
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, ei);
        ime.onStartInputView(ei, false);
        ime.onWindowShown();
        // Two seconds of looper time let the work posted during start, such as speech, run before
        // the test goes on.
        idle();
        return ime;
    }

    /** The device gives every installed package its signing certificate. */
    public static void signApp() {
        try {
            // Both system properties must be set; if either is missing, the call throws, and the
            // catch below rethrows it wrapped in a RuntimeException.
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), pw);
            // The certificate under the trust store's first alias becomes the package's only
            // signature.
            Signature sig = new Signature(ks.getCertificate(ks.aliases().nextElement()).getEncoded());
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo("com.wellelor.superime").signatures = new Signature[] {sig};
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void idle() { ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); }

    /**
     * One key press and release, followed by an idle; press() sends several keys and idles once at
     * the end.
     */
    void key(int code) {
        ime.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ime.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    void tap(int code) {
        com.wellelor.keyboard.KeyboardLayout kb = ime.keyboardView.keyboard;
        int i = 0;
        while ((kb.getKeys().get(i).getKeyCode() | (code >= 'a' && code <= 'z' ? 32 : 0)) != code) i++;
        android.graphics.Rect r = kb.getRects().get(i);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            ime.keyboardView.onTouchEvent(android.view.MotionEvent.obtain(0, 0, action, r.exactCenterX(), r.exactCenterY(), 0));
        idle();
    }

    void saveMode(int type, int board) {
        // commit() writes synchronously, so a start() right afterwards reads the saved mode.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.wellelor.superime_preferences", 0).edit()
                .putInt("ime_type", type).putInt("ime_board", board).commit();
    }


    void draw() {
        // Lays out and draws the candidate view at keyboard width and candidate-bar height; the
        // tests call it after candidates appear and before paging or choosing among them.
        ime.candidatesView.layout(0, 0, KeyboardState.keyboardWidth, KeyboardState.candidateViewHeight);
        ime.candidatesView.draw(new Canvas(Bitmap.createBitmap(KeyboardState.keyboardWidth,
                KeyboardState.candidateViewHeight, Bitmap.Config.ARGB_8888)));
    }

    void press(int... codes) {
        for (int c : codes) {
            ime.onKeyDown(c, new KeyEvent(KeyEvent.ACTION_DOWN, c));
            ime.onKeyUp(c, new KeyEvent(KeyEvent.ACTION_UP, c));
        }
        idle();
    }

    String said() { return tts.getLastSpokenText(); }

    @Test
    public void startBuildsKeyboardCandidateBarControllerAndSpeech() {
        start(InputType.TYPE_CLASS_TEXT);
        // The default mode builds a 35-key keyboard and speaks its own mode name.
        assertEquals(35, ime.keyboardView.keyboard.getKeys().size());
        assertTrue(ime.isInputViewShown());
        assertNotNull(ime.inputViewController.gestureHandler);
        assertEquals("拼音全键", said());
    }

    @Test
    public void fieldPicksModeByInputType() {
        start(InputType.TYPE_CLASS_PHONE);
        // A phone field switches to the number pad (the switching flag, 20 keys) without changing
        // the saved mode.
        assertTrue(ImeModeManager.switching);
        assertEquals(20, ime.keyboardView.keyboard.getKeys().size());
        assertEquals("数字键盘", said());
        start(InputType.TYPE_CLASS_DATETIME);
        // Date and time fields get type 1; password fields get the English full keyboard, board 2.
        assertEquals(1, ImeModeManager.imeType);
        start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertEquals("英文全键", said());
        assertEquals(2, ImeModeManager.imeBoard);
        saveMode(3, 1);
        // A plain text field keeps the saved mode, here 3 with board 1.
        start(InputType.TYPE_CLASS_TEXT);
        assertEquals("笔画", said());
    }

    @Test
    public void englishKeypadMultiTapAndFullKeyboardShift() {
        saveMode(1, 1);
        start(InputType.TYPE_CLASS_TEXT);
        // Multi-tap: two presses of 4 land on its second letter, h; pressing 2 commits h and
        // starts a.
        press(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4);
        press(KeyEvent.KEYCODE_2);
        assertEquals("ha", field.getText().toString());
        // Switches to type 1, board 2 for the on-screen taps.
        ime.imeTypeManager.setMode(1, 2);
        idle();
        tap(1003);
        tap('b');
        tap('c');
        // Only the letter right after key 1003 came out upper case; "c" is lower case and is
        // spoken.
        assertEquals("haBc", field.getText().toString());
        assertEquals("c", said());
    }

    @Test
    public void pinyinKeypadWordsPagedAndChosen() {
        saveMode(2, 1);
        start(InputType.TYPE_CLASS_TEXT);
        // Keys 6 and 4 spell "ni" on the keypad, and the strip's first word is shown.
        press(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_4);
        assertEquals("你", ime.candidatesView.wordStrip.getWords().get(0).toString());
        draw();
        // DPAD_RIGHT moves to the next candidate and speaks it; DPAD_CENTER commits it and empties
        // the strip.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("嗯", said());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("嗯", field.getText().toString());
        assertFalse(ime.candidatesView.hasCandidates());
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void pinyinFullKeyboardSpaceCommitsWord() {
        start(InputType.TYPE_CLASS_TEXT);
        press(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I);
        assertEquals("你", said());
        draw();
        // On the qwerty board, space commits the first candidate for the typed letters.
        press(KeyEvent.KEYCODE_SPACE);
        assertEquals("你", field.getText().toString());
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void chineseAssociationAfterCommit() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.wellelor.superime_preferences", 0).edit()
                .putBoolean("sogou_ime_chinese_association", true).commit();
        start(InputType.TYPE_CLASS_TEXT);
        press(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I);
        draw();
        press(KeyEvent.KEYCODE_SPACE);
        List<CharSequence> words = ime.candidatesView.wordStrip.getWords();
        // With association on, committing a word fills the strip with words that follow it, and
        // the next space commits the first of them, giving two characters in the field.
        assertEquals("[们, 的, 好]", words.subList(0, 3).toString());
        draw();
        press(KeyEvent.KEYCODE_SPACE);
        assertEquals("你们", field.getText().toString());
    }

    @Test
    public void strokeInput() {
        saveMode(3, 1);
        start(InputType.TYPE_CLASS_TEXT);
        // Strokes 1 then 2 give a single character, spoken and then committed with DPAD_CENTER.
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        assertEquals("十", said());
        draw();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("十", field.getText().toString());
        // Three strokes and a delete leave strokes 1 and 2 again, so the same character is
        // committed a second time.
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_DEL);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("十十", field.getText().toString());
    }

    @Test
    public void brailleSixDotAndHalf() {
        saveMode(108, 1);
        start(InputType.TYPE_CLASS_TEXT);
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        assertEquals("也", said());
        draw();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("也", field.getText().toString());
        // Switches the mode directly, without saving it, and idles so the new board is in place
        // before keys arrive.
        ime.imeTypeManager.setMode(107, 1);
        idle();
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_4);
        assertEquals("次", said());
        press(KeyEvent.KEYCODE_3);
        assertEquals("分隔", said());
    }

    @Test
    public void starCyclesModesAndToggles() {
        start(InputType.TYPE_CLASS_TEXT);
        // Each star press moves to the next entry in the mode cycle and speaks it.
        press(KeyEvent.KEYCODE_STAR);
        assertEquals("英文拇指", said());
        press(KeyEvent.KEYCODE_STAR);
        assertEquals("大写锁定", said());
        press(KeyEvent.KEYCODE_STAR);
        assertEquals("拼音拇指", said());
        tap(1002);
        assertEquals(1, ImeModeManager.imeType);
        // After tap 1002 the mode bar's selection follows the new mode, type 1 board 1.
        assertEquals(ime.candidatesView.modeBar.indexOf(1, 1), ime.candidatesView.modeBar.getSelectedIndex());
        tap(1001);
        assertEquals("数字键盘", said());
        assertTrue(ImeModeManager.switching);
        tap(1005);
        assertEquals("英文拇指", said());
    }

    @Test
    public void sidePanelDrawsTheIconOfTheModeItSelected() {
        start(InputType.TYPE_CLASS_TEXT);
        press(KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_STAR);
        assertEquals("拼音拇指", said());
        Canvas canvas = new Canvas(Bitmap.createBitmap(KeyboardState.keyboardWidth,
                KeyboardState.candidateViewHeight, Bitmap.Config.ARGB_8888));
        ime.candidatesView.sideBar.draw(canvas);
        // The shadow canvas records what was drawn; the description ends with the icon resource of
        // the mode that was selected.
        assertTrue(shadowOf(canvas).getDescription().endsWith("drawable/mode_py_keypad"));
    }

    @Test
    public void keypadShiftHoldsForTheComposedLetter() {
        saveMode(1, 1);
        start(InputType.TYPE_CLASS_TEXT);
        // Shift before the first tap makes the whole composed letter upper case: 4, 4 gives H, and
        // the next letter, a, is lower case again.
        press(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4);
        press(KeyEvent.KEYCODE_2);
        assertEquals("Ha", field.getText().toString());
    }

    @Test
    public void englishAssociationOffersWordsForKeypadDigits() {
        saveMode(1, 1);
        RuntimeEnvironment.getApplication().getSharedPreferences("com.wellelor.superime_preferences", 0).edit()
                .putBoolean("sogou_ime_english_association", true).commit();
        start(InputType.TYPE_CLASS_TEXT);
        // Keys 4, 3, 5, 5, 6 carry h, e, l, l, o, so "hello" is among the words offered for these
        // digits.
        press(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6);
        List<CharSequence> words = ime.candidatesView.wordStrip.getWords();
        ime.keyboardView.mHandleInput.selectCandidate(words.indexOf("hello"));
        idle();
        assertEquals("hello", field.getText().toString());
    }

    @Test
    public void keyZeroTypesOneSpace() {
        saveMode(3, 1);
        start(InputType.TYPE_CLASS_TEXT);
        // In stroke mode, key 0 types a single space and nothing else.
        press(KeyEvent.KEYCODE_0);
        assertEquals(" ", field.getText().toString());
    }

    @Test
    public void pastedTextLeavesTheCursorAfterIt() {
        saveMode(1, 1);
        start(InputType.TYPE_CLASS_TEXT);
        // The paste is posted, so the idle is what inserts it; the next keypad letter then lands
        // after it.
        ime.pasteTextDelayed("xy");
        idle();
        press(KeyEvent.KEYCODE_2);
        assertEquals("xya", field.getText().toString());
    }

    @Test
    public void symbolPanelPicksSymbolAndActions() {
        start(InputType.TYPE_CLASS_TEXT);
        // The keyboard view is laid out so the symbol panel opened by the tap has a size to draw
        // and hit-test in.
        ime.keyboardView.layout(0, 0, KeyboardState.keyboardWidth, KeyboardState.keyboardViewHeight);
        tap(1000);
        assertTrue(ime.keyboardView.symbolPanel.isShowing());
        assertEquals("符号", said());
        // The rectangle of the first symbol in the first page of the common category; a touch at
        // its centre types it and closes the panel.
        Rect r = KeyboardLayouts.getInstance(ime).buildCandidateLayout(SymbolPanel.SymbolCategory.常用, 1).getRects().get(0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            ime.keyboardView.symbolPanel.onTouchEvent(MotionEvent.obtain(0, 0, action, r.exactCenterX(), r.exactCenterY(), 0));
        assertEquals("，", field.getText().toString());
        assertFalse(ime.keyboardView.symbolPanel.isShowing());
        BaseInputHandler handler = ime.keyboardView.mHandleInput;
        // Actions 1009, 1008 and 1007 then take the field from "，" through "， 。" to empty, with
        // the first action spoken and the second turning on selecting.
        handler.handleAction(1009);
        assertEquals("空格", said());
        handler.handleAction(1008);
        assertTrue(BaseInputHandler.selecting);
        handler.selectCandidate(1);
        assertEquals("， 。", field.getText().toString());
        handler.handleAction(1007);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void deleteEnterAndBackAsDelete() {
        // The device model is set before start; with it, BACK deletes text like DEL does.
        ShadowBuild.setModel("lephone k19");
        start(InputType.TYPE_CLASS_TEXT);
        field.getText().append("ab");
        press(KeyEvent.KEYCODE_DEL);
        assertEquals("a", field.getText().toString());
        assertEquals("a", said());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals("", field.getText().toString());
        assertEquals("删除", said());
        int[] action = {0};
        // Records the editor action id; the listener reports the action handled only when the id
        // is above 0.
        field.setOnEditorActionListener((v, id, e) -> (action[0] = id) > 0);
        press(KeyEvent.KEYCODE_POUND);
        assertEquals(EditorInfo.IME_ACTION_DONE, action[0]);
        assertEquals("完成", said());
    }

    @Test
    public void dpadReadsAroundCursorVolumeDoublePressBroadcast() {
        start(InputType.TYPE_CLASS_TEXT);
        field.getText().append("xyz");
        // The cursor sits after "x" in "xyz"; DPAD_RIGHT speaks the character it passes together
        // with its place in the alphabet.
        field.setSelection(1);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("x，第24个字母", said());
        // Volume down is pressed and released between times 0 and 10 and pressed again at 100; the
        // second press counts as a double press and sends the broadcast checked below.
        ime.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        ime.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(0, 10, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        ime.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(100, 100, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.wellelor.action.KEY_DOUBLE_PRESSED", sent.get(sent.size() - 1).getAction());
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void hardwareQwertyTypesThroughCandidateKeyHandler() {
        // Type 1 with board 2 on a hardware qwerty device types the letters straight into the
        // field.
        saveMode(1, 2);
        start(InputType.TYPE_CLASS_TEXT);
        press(KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_K);
        assertEquals("ok", field.getText().toString());
    }

    @Test
    public void keyInjectionAndHotKeySetting() {
        String permission = "com.wellelor.permission.KEY_INJECTION";
        start(InputType.TYPE_CLASS_TEXT);
        Context app = RuntimeEnvironment.getApplication();
        // Only a sender holding the companion's permission is heard.
        app.sendBroadcast(new Intent("com.wellelor.action.KEY_INJECTION").putExtra("text_info", "no"));
        idle();
        assertEquals("", field.getText().toString());
        // With the permission, "hi" is typed; key code 67, KEYCODE_DEL, then removes the "i".
        app.sendBroadcast(new Intent("com.wellelor.action.KEY_INJECTION").putExtra("text_info", "hi"), permission);
        idle();
        app.sendBroadcast(new Intent("com.wellelor.action.KEY_INJECTION").putExtra("key_code_info", "0/67"), permission);
        idle();
        assertEquals("h", field.getText().toString());
        // With hot keys off, the service no longer consumes volume up and returns false.
        app.sendBroadcast(new Intent("com.wellelor.action.SETTING_CHANGE").putExtra("setting_item", "hot_key").putExtra("setting_value", "false"), permission);
        idle();
        assertFalse(ime.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void eachNewClipRecorded() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        ClipboardManager cm = (ClipboardManager) ime.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("l", "copied text"));
        idle();
        Cursor c = null;
        // Polls up to 50 times, 20 ms apart, until the clips table has a row; a query that runs
        // before the database or table exists throws SQLiteException and is retried.
        for (int i = 0; i < 50 && (c == null || c.getCount() == 0); i++, Thread.sleep(20)) {
            try {
                c = ime.openOrCreateDatabase("clip_history.db", 0, null).rawQuery("SELECT text FROM clips", null);
            } catch (SQLiteException notYet) {
            }
        }
        assertTrue(c.moveToFirst());
        assertEquals("copied text", c.getString(0));
    }

    @Test
    public void poundAndEnterCommitComposingLettersStarWrapsShortenedList() {
        saveMode(2, 1);
        start(InputType.TYPE_CLASS_TEXT);
        // Pound commits the typed letters as they are, "ni", and clears the candidates.
        press(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_POUND);
        assertEquals("ni", field.getText().toString());
        assertFalse(ime.candidatesView.hasCandidates());
        // An index past the end of this mode's shorter list makes the next star press wrap to 0
        // and switch modes.
        ImeKeyHandler.modeIndex = 9;
        press(KeyEvent.KEYCODE_STAR);
        assertTrue(ImeModeManager.switching);
        assertEquals(0, ImeKeyHandler.modeIndex);
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void hardwareEnterCommitsPinyinLetters() {
        start(InputType.TYPE_CLASS_TEXT);
        press(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_ENTER);
        assertEquals("ni", field.getText().toString());
    }

    @Test
    public void pagingNumberPadAndHiding() {
        saveMode(2, 1);
        start(InputType.TYPE_CLASS_TEXT);
        press(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_4);
        draw();
        CharSequence first = ime.candidatesView.wordStrip.getWords().get(0);
        // 32 presses of DPAD_RIGHT move past the first page, so the first word shown changes.
        for (int i = 0; i < 32; i++) press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(first.equals(ime.candidatesView.wordStrip.getWords().get(0)));
        ime.englishAssociation = true;
        // Hiding the window is spoken and saves the English association flag to preferences.
        ime.onWindowHidden();
        assertEquals("输入法已隐藏", said());
        assertTrue(ime.getSharedPreferences("com.wellelor.superime_preferences", 0).getBoolean("sogou_ime_english_association", false));
        // A number field speaks the digit typed.
        start(InputType.TYPE_CLASS_NUMBER);
        press(KeyEvent.KEYCODE_7);
        assertEquals("7", said());
    }

    @Test
    public void modeSwitchBarButtonSwitchesOnRelease() {
        start(InputType.TYPE_CLASS_TEXT);
        ime.keyboardView.layout(0, 0, KeyboardState.keyboardWidth, KeyboardState.keyboardViewHeight);
        ModeSwitchBar bar = new ModeSwitchBar(ime, 2);
        int[] switched = {0};
        bar.setOnSwitchIMELisenter((mode, to) -> switched[0] = to);
        FrameLayout frame = new FrameLayout(ime);
        frame.addView(bar);
        // measure(0, 0) passes UNSPECIFIED both ways, so the bar takes its own size, and the frame
        // is laid out to exactly that size.
        frame.measure(0, 0);
        frame.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // A touch three quarters across and half way down, down then up, reports a switch to 2 on
        // release.
        float x = bar.getWidth() * 3 / 4f, y = bar.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        assertEquals(2, switched[0]);
    }

    @Test
    public void deleteWhileComposingRefreshesKeypadPinyinChoices() {
        saveMode(2, 1);
        start(InputType.TYPE_CLASS_TEXT);
        // Keys 16 to 20 hold the pinyin choices on the keypad board; their text is compared
        // before, during and after composing.
        String none = ime.keyboardView.keyboard.getKeys().subList(16, 21).toString();
        press(KeyEvent.KEYCODE_6);
        String choices = ime.keyboardView.keyboard.getKeys().subList(16, 21).toString();
        // Deleting the second digit restores the choices shown after the first, and deleting the
        // first restores the empty state.
        press(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_DEL);
        assertEquals(choices, ime.keyboardView.keyboard.getKeys().subList(16, 21).toString());
        press(KeyEvent.KEYCODE_DEL);
        assertEquals(none, ime.keyboardView.keyboard.getKeys().subList(16, 21).toString());
    }

    @Test
    public void keypadLetterAfterPunctuationStartsAtItsFirstLetter() {
        saveMode(1, 1);
        start(InputType.TYPE_CLASS_TEXT);
        // No idle after this key, so its multi-tap letter is still pending when the comma key is
        // tapped.
        ime.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        ime.onKeyUp(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2));
        tap(',');
        press(KeyEvent.KEYCODE_2);
        // The comma ends the pending letter, and the next press of 2 starts again at its first
        // letter, a.
        assertEquals("a,a", field.getText().toString());
    }

    @Test
    public void nothingSelectedKeepsTheFullSymbolList() {
        start(InputType.TYPE_CLASS_TEXT);
        BaseInputHandler handler = ime.keyboardView.mHandleInput;
        handler.handleAction(1008);
        // Selecting -1 leaves selecting on with the full symbol list, so index 1 still picks from
        // that list.
        handler.selectCandidate(-1);
        assertTrue(BaseInputHandler.selecting);
        handler.selectCandidate(1);
        assertEquals("。", field.getText().toString());
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void releasedLongPressedShiftLeavesLettersTyping() {
        start(InputType.TYPE_CLASS_TEXT);
        ime.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        // Idling two seconds between down and up turns the shift press into a long press before it
        // is released.
        idle();
        ime.onKeyUp(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        press(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_ENTER);
        assertEquals("ni", field.getText().toString());
    }
}
