/*
 * Drives the input method's touch-exploration mode end to end. companion() gives this app and the
 * com.wellelor.voiceback package the same signature, marks the service in boy_service_str as
 * enabled and registers BaoyiProvider at two authorities. start binds the service to an EditText
 * as the platform would and takes the overlay's touch interceptor, so tests feed MotionEvents
 * straight to it; at, touch, fling and key build timed events. Tests then check the last spoken
 * text, the field, the clipboard, started activities and broadcasts.
 */
package com.wellelor.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.wellelor.candidate.RotorView;
import com.wellelor.emoji.BoyExpressActivity;
import com.wellelor.ifly.BoyIFlySetting;
import com.wellelor.network.client.ApiClient;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;
import com.wellelor.user.bean.UserDetailsBean;
import com.wellelor.voiceback.BaoyiProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.CloudServer;
import stubserver.Tokens;

// The JDK's TLS, which the cloud stand-in uses, breaks with Conscrypt as the first provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    // A test certificate: this app and the companion screen reader are installed signed with it.
    static final String CERT = "MIIB+jCCAWOgAwIBAgIUMhMISVAMIvpE2YBraiS5UeCqLQ8wDQYJKoZIhvcNAQELBQAwDzENMAsGA1UEAwwEdGVzdDAeFw0yNjEyMTIyMjE3NDRaFw0zNjEyMDkyMjE3NDRaMA8xDTALBgNVBAMMBHRlc3QwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAPSPLo3aIDb/op8qsZCeR0pAi0GsbbjPJXh/FDfAbcOT+B8S2es6h9Zwkz4L1jwzhOl1yYXi5GHECeNieBFXoTNYXAvTtlBr4iZOw/ypsnx8nQd9Nv+LfDirVmoohQzdD/O2cWW2jYDt+HFKr2NlSEF1DfjKClTLCrG7OCYugZqBAgMBAAGjUzBRMB0GA1UdDgQWBBRnQrJae+AscWFIMwIT0/W1Oy2/LjAfBgNVHSMEGDAWgBRnQrJae+AscWFIMwIT0/W1Oy2/LjAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4GBANOif6d/j+tlal5A/ERDp6WHhhtP3DBiDM0Ky1xIEKzNSBxVvza7fjxqQBuI2FQx4U4UTVb7hFwaI5KdPlTL7m3Fy9Cd1Vmi+kR2XI5JFlTKLqP0fnsxx36LC+NbvuvDxb/GNKOqQJx/8zM5wWlAG1SiRD8+341D1TKWDOrKdL1S";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service under test, built anew by each start call.
     */
    SuperIMEService s;
    /**
     * The service's exploration controller, read once start has let setup run.
     */
    ExplorationController c;
    EditText field;
    ShadowTextToSpeech tts;
    /**
     * The hover popup's touch interceptor, where every overlay touch in these tests goes.
     */
    View.OnTouchListener overlay;
    /**
     * Time of the last built event; at moves it forward.
     */
    long t;

    @Before
    public void companion() {
        // The certificate is decoded into one Signature shared by both packages.
        Signature sig = new Signature(Base64.decode(CERT, 0));
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // This app's own package info is changed in place to carry the signature.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {sig};
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.wellelor.voiceback";
        reader.signatures = new Signature[] {sig};
        pm.installPackage(reader);
        // Setting this to boy_service_str marks the companion's accessibility service as on; one
        // test sets it to "" to turn it off.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getString(R.string.boy_service_str));
        // One provider class is registered under both authorities.
        Robolectric.setupContentProvider(BaoyiProvider.class, "com.wellelor.voiceback.BaoyiProvider");
        Robolectric.setupContentProvider(BaoyiProvider.class, "com.wellelor.voiceback.wellelor_user");
    }

    /** Binds the service, as Android does, to a field of the app pkg and shows the keyboard. */
    void start(String pkg, int type, int board, String text) {
        // Keyboard type and board are committed before the service is created.
        app.getSharedPreferences("com.wellelor.superime_preferences", 0).edit()
                .putInt("ime_type", type).putInt("ime_board", board).commit();
        s = Robolectric.buildService(SuperIMEService.class).create().get();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(a);
        a.setContentView(field);
        field.requestFocus();
        ((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
        field.setText(text);
        // The cursor starts at the end of the text.
        field.setSelection(text.length());
        EditorInfo ei = new EditorInfo();
        ei.inputType = InputType.TYPE_CLASS_TEXT;
        ei.packageName = pkg;
        InputConnection ic = field.onCreateInputConnection(ei);
        InputMethod im = (InputMethod) s.onCreateInputMethodInterface();
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, ei);
        // An IllegalStateException for a missing window token is swallowed so setup goes on.
        try {
            s.showWindow(true);
        } catch (IllegalStateException noWindowToken) {
        }
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // 0 is TextToSpeech.SUCCESS.
        tts.getOnInitListener().onInit(0);
        idle(1000);
        c = s.inputViewController;
        // mTouchInterceptor is a private PopupWindow field; holding it lets events skip the window
        // system.
        overlay = ReflectionHelpers.getField(c.hoverPopup, "mTouchInterceptor");
        t = SystemClock.uptimeMillis();
    }

    /** The time of the next event: dt ms after the last one, never before the clock. */
    long at(int dt) {
        // With t at 1000 and dt 50: a clock at 1200 gives 1200, a clock at 1000 gives 1050.
        return t = Math.max(t + dt, SystemClock.uptimeMillis());
    }

    void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** A touch on the exploration overlay, dt ms after the last one. */
    boolean touch(View.OnTouchListener to, int action, float x, float y, int dt) {
        at(dt);
        // Down time and event time are both t, and no view is passed.
        return to.onTouch(null, MotionEvent.obtain(t, t, action, x, y, 0));
    }

    void fling(View.OnTouchListener to, float x, float y, float dx, float dy) {
        // The 500 ms before the down sets the stroke apart from earlier touches; it then covers
        // the whole distance in 20 ms.
        touch(to, MotionEvent.ACTION_DOWN, x, y, 500);
        touch(to, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 10);
        touch(to, MotionEvent.ACTION_UP, x + dx, y + dy, 10);
    }

    /** Taps the keyboard key with this code through the overlay. */
    void key(int code) {
        int i = 0;
        while (s.keyboardView.keyboard.getKeys().get(i).getKeyCode() != code) i++;
        Rect r = s.keyboardView.keyboard.getRects().get(i);
        // Key rects are in keyboard coordinates, and adding usableHeight maps them into the
        // overlay.
        touch(overlay, MotionEvent.ACTION_DOWN, r.centerX(), c.usableHeight + r.centerY(), 500);
        touch(overlay, MotionEvent.ACTION_UP, r.centerX(), c.usableHeight + r.centerY(), 50);
        idle(700);
    }

    /** A frame of the candidate bar, which marks the word strip active when it has words. */
    void frame() {
        // Drawing once into a 320 x 48 bitmap is enough for the bar to update its state.
        s.candidatesView.draw(new Canvas(Bitmap.createBitmap(320, 48, Bitmap.Config.ARGB_8888)));
    }

    String spoken() {
        return tts.getLastSpokenText();
    }

    @Test
    public void keysExploredByTouchTypedOnLift() {
        start("com.example", 1, 2, "");
        // 10 px into the keyboard: x 10 is on "q" and x 50 on "w" with this board.
        float y = c.usableHeight + 10;
        touch(overlay, MotionEvent.ACTION_DOWN, 10, y, 0);
        assertEquals("q", spoken());
        touch(overlay, MotionEvent.ACTION_MOVE, 50, y, 50);
        assertEquals("w", spoken());
        idle(1500); // resting on the key opens no rotor
        // Lifted 1.5 s later, the finger still types the key it rests on.
        touch(overlay, MotionEvent.ACTION_UP, 50, y, 1500);
        idle(100);
        assertEquals("w", field.getText().toString());
        assertNull(c.gestureHandler.popupWindow);
    }

    @Test
    public void flingsStepThroughCandidatesAndTheCursor() {
        start("com.example", 2, 2, "ab");
        key('n');
        key('i');
        frame();
        fling(overlay, 100, 100, 0, 150); // down: next word
        // After "ni" the candidates begin 你, 拟.
        assertEquals("拟", spoken());
        fling(overlay, 100, 100, 0, -150); // up: previous word
        assertEquals("你", spoken());
        fling(overlay, 100, 100, 0, 150);
        fling(overlay, 200, 100, -150, 0); // left: the cursor moves back
        idle(500);
        assertTrue(field.getSelectionStart() < 2);
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 100, 500); // double tap commits the word
        touch(overlay, MotionEvent.ACTION_UP, 100, 100, 50);
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 100, 50);
        touch(overlay, MotionEvent.ACTION_UP, 100, 100, 50);
        idle(500);
        assertEquals("ab", field.getText().toString().replace("拟", ""));
        // The field holds "ab" plus one committed character.
        assertEquals(3, field.length());
    }

    /**
     * Two pointers, ids 0 and 1, at (100, 100) and (200, 100); the action carries pointer index 1
     * so it reads as the second finger going down or up.
     */
    MotionEvent two(int action, int dt) {
        at(dt);
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] xy = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            p[i].id = i;
            xy[i].x = 100 + 100 * i;
            xy[i].y = 100;
        }
        return MotionEvent.obtain(t, t, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, p, xy, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Counts every broadcast so far that carries exploration_state.
     */
    int overlayBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.hasExtra("exploration_state")) n++;
        }
        return n;
    }

    @Test
    public void twoFingerDoubleTapLeavesFullScreenOnlyWithTheCompanionOn() {
        start("com.example", 1, 2, "");
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // The second finger goes down, up, then down again within 50 ms: a two-finger double tap.
        overlay.onTouch(null, two(MotionEvent.ACTION_POINTER_DOWN, 20));
        overlay.onTouch(null, two(MotionEvent.ACTION_POINTER_UP, 50));
        overlay.onTouch(null, two(MotionEvent.ACTION_POINTER_DOWN, 50));
        assertTrue(s.fullscreenRestorePending);
        assertEquals("已关闭全屏窗口", spoken());
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast says the overlay is on.
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("exploration_state", false));
        int n = overlayBroadcasts();
        s.onEvaluateInputViewShown(); // the window comes back: the overlay is restored
        idle(600);
        assertEquals("已恢复全屏窗口", spoken());
        assertEquals(n + 1, overlayBroadcasts());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        s.onEvaluateInputViewShown(); // the companion's service is off: no overlay
        assertEquals(n + 1, overlayBroadcasts());
    }

    ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void rotorItemsEditTheField() {
        start("com.example", 2, 2, "hello");
        touch(overlay, MotionEvent.ACTION_DOWN, 160, 100, 0); // a long press opens the rotor
        idle(1000);
        assertEquals("转子", spoken());
        // Dropping from y 100 to 200 reaches item 3.
        touch(overlay, MotionEvent.ACTION_MOVE, 160, 200, 50); // down to item 3, copy
        touch(overlay, MotionEvent.ACTION_UP, 160, 200, 50);
        idle(200);
        assertEquals("已复制", spoken());
        assertEquals("hello", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        // Item 1 selects the whole field, 0 to 5.
        c.selectItem(1); // the keypad's way to an item
        assertEquals(0, field.getSelectionStart());
        assertEquals(5, field.getSelectionEnd());
        c.selectItem(13);
        assertEquals("行尾", spoken());
        assertEquals(5, field.getSelectionStart());
        c.selectItem(7);
        assertEquals("行首", spoken());
        assertEquals(0, field.getSelectionEnd());
        // Item 4 empties the field, and item 5 pastes "hello" back from the clipboard.
        c.selectItem(4);
        assertEquals("", field.getText().toString());
        c.selectItem(5);
        assertEquals("已粘贴", spoken());
        assertEquals("hello", field.getText().toString());
        c.selectItem(9);
        assertEquals("开始选字", spoken());
        key('n');
        key('i');
        frame();
        fling(overlay, 200, 100, -150, 0); // with words shown, flings extend the selection
        fling(overlay, 200, 100, -150, 0);
        // Each left fling moves the selection start back by one: 5, 4, 3.
        assertEquals(3, field.getSelectionStart());
        c.selectItem(10);
        // Item 10 copies the selection, 3 to 5.
        assertEquals("lo", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        c.selectItem(9);
        fling(overlay, 200, 100, -150, 0);
        // A new selection of one character is deleted by item 11, leaving "hell".
        c.selectItem(11);
        assertEquals("已删除", spoken());
        assertEquals("hell", field.getText().toString());
        c.selectItem(6);
        assertEquals(BoyIFlySetting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cloudItemsNeedTheCompanionsSignedInUser() throws Exception {
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null); // one client per process
        start("com.example", 1, 2, "note");
        c.selectItem(0); // nobody signed in: the companion's login screen
        assertEquals("com.wellelor.voiceback.user.UserLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        UserDetailsBean user = new UserDetailsBean();
        user.setUserId("13900000000");
        // Tokens.issue makes a token the cloud server accepts for this user id.
        user.setToken(Tokens.issue("13900000000"));
        ContentValues row = new ContentValues();
        row.put("user_info_json", new Gson().toJson(user));
        // The user row is written through the companion's provider.
        app.getContentResolver().insert(Uri.parse("content://com.wellelor.voiceback.wellelor_user/wellelor_user.db"), row);
        s.onStartInputView(s.getCurrentInputEditorInfo(), true); // reads the companion's user
        c.selectItem(0);
        // With a user signed in, item 0 starts a screen with type 1.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));
        // CloudServer listens on 443 for the cloud copy (item 2) and paste (item 8).
        CloudServer.start(443);
        try {
            c.selectItem(2);
            awaitSpoken("云复制成功");
            field.setText("");
            c.selectItem(8);
            awaitSpoken("已粘贴");
            assertEquals("note", field.getText().toString());
        } finally {
            CloudServer.stop();
        }
    }

    void awaitSpoken(String text) throws InterruptedException {
        // Up to 500 rounds of 10 ms; idle(0) runs only tasks already due.
        for (int i = 0; i < 500 && !text.equals(spoken()); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(text, spoken());
    }

    View.OnTouchListener voiceWindow() {
        // The voice popup's private touch interceptor, reached the same way as the overlay's.
        return ReflectionHelpers.getField(c.voicePopup, "mTouchInterceptor");
    }

    void say(String text) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text)));
        // Sends the text as the latest recognizer's result, then gives 400 ms for it to be
        // handled.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
        idle(400);
    }

    @Test
    public void voiceResultCommittedAndEachSwipe() {
        start("com.example", 1, 2, "");
        float x = 300, y = c.bottomOffset + 5; // the voice button at the bar's right end
        touch(overlay, MotionEvent.ACTION_DOWN, x, y, 0);
        assertEquals("语音输入", spoken());
        touch(overlay, MotionEvent.ACTION_UP, x, y, 50);
        idle(700);
        ShadowSpeechRecognizer listening = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // Without RECORD_AUDIO the same error asks for the permission; once it is granted, the
        // generic text is spoken.
        listening.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("识别失败，请授予示例输入法录音权限。", spoken());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        listening.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("语音异常", spoken());
        say("你好");
        assertEquals("你好", field.getText().toString());
        assertEquals("你好" + app.getString(R.string.text_2), spoken()); // the hint, the first time only
        fling(voiceWindow(), 100, 300, 150, 0); // right: read again
        assertEquals("你好", spoken());
        fling(voiceWindow(), 250, 300, -150, 0); // left: take the result back
        idle(100);
        assertEquals("", field.getText().toString());
        assertEquals("已删除", spoken());
        BoyIFlySetting accent = Robolectric.buildActivity(BoyIFlySetting.class).setup().get();
        ((RadioButton) accent.findViewById(R.id.ifly_setting_2)).setChecked(true);
        accent.findViewById(R.id.ifly_setting_button).performClick();
        fling(voiceWindow(), 160, 350, 0, -150); // up: listen again, now in Cantonese
        assertEquals("zh-HK", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                .getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        say("再见");
        assertEquals("再见", field.getText().toString());
        assertEquals("再见", spoken());
        fling(voiceWindow(), 160, 200, 0, 150); // down: close
        // Closing drops the controller's voice popup.
        assertNull(c.voicePopup);
        assertEquals(app.getString(R.string.colse_voice_window), spoken());
    }

    @Test
    public void emojiPickedIntoAWeChatField() {
        // Started in the com.tencent.mm package, so picks are typed as that package's codes.
        start("com.tencent.mm", 1, 2, "");
        float x = 240, y = c.bottomOffset + 5; // the emoji button, left of the voice button
        touch(overlay, MotionEvent.ACTION_DOWN, x, y, 0);
        assertEquals("表情输入", spoken());
        touch(overlay, MotionEvent.ACTION_UP, x, y, 50);
        Intent picker = shadowOf(app).getNextStartedActivity();
        // The picker is built from the intent the emoji button started.
        BoyExpressActivity a = Robolectric.buildActivity(BoyExpressActivity.class, picker).setup().get();
        ListView list = (ListView) a.findViewById(R.id.express_list);
        assertEquals("微笑", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        // Picking "微笑" types its code "/::)" and speaks the name.
        assertEquals("/::)", field.getText().toString());
        assertEquals("微笑", spoken());
        assertTrue(a.isFinishing());
    }

    /** The phone's SMS inbox, newest first. */
    public static class Inbox extends ContentProvider {
        static String body;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String sel, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {1, "10690000", body, 2, 1});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void smsCodeTypedIn() {
        // Registered at the "sms" authority.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        start("com.example", 1, 2, "");
        Inbox.body = "您的快递已到，取件码请见短信";
        c.selectItem(12); // the rotor's SMS code item
        assertEquals("未获取到验证码", spoken());
        Inbox.body = "您的验证码是482913，5分钟内有效";
        c.selectItem(12);
        // Three seconds of looper time for the code to be found and typed.
        idle(3000);
        assertEquals("482913", field.getText().toString());
        assertEquals("3,验证码已粘贴", spoken());
    }

    @Test
    public void rotorOpenedWithoutAFingerFollowsATouchOnItsWindow() {
        start("com.example", 1, 2, "hello");
        c.forwardHover(null); // a long press of the menu key opens the rotor
        idle(200);
        View window = c.getRotorView().getRootView();
        // Touches go to the rotor window's root view.
        View.OnTouchListener rotor = (v, e) -> window.dispatchTouchEvent(e);
        touch(rotor, MotionEvent.ACTION_DOWN, 160, 100, 0);
        touch(rotor, MotionEvent.ACTION_MOVE, 160, 200, 50); // down to item 3, copy
        touch(rotor, MotionEvent.ACTION_UP, 160, 200, 50);
        idle(200);
        assertEquals("已复制", spoken());
    }

    @Test
    public void rotorForgetsAFiredSelection() {
        RotorView view = new RotorView(app);
        ArrayList<Integer> fired = new ArrayList<Integer>();
        view.setOnRotorUpListener(new RotorView.RotorListener() {
            @Override public void onRotorSelect(int index) { fired.add(index); }
            @Override public void onRotorCancel() { fired.add(-1); }
        });
        View.OnTouchListener rotor = (v, e) -> view.onTouchEvent(e);
        touch(rotor, MotionEvent.ACTION_DOWN, 160, 100, 0);
        touch(rotor, MotionEvent.ACTION_MOVE, 160, 200, 50);
        touch(rotor, MotionEvent.ACTION_UP, 160, 200, 50);
        idle(200);
        touch(rotor, MotionEvent.ACTION_DOWN, 160, 200, 50); // a touch lifted in the hub cancels
        touch(rotor, MotionEvent.ACTION_UP, 160, 200, 50);
        idle(200);
        // The first gesture fires item 3 once; the second touch, in the hub, fires a cancel
        // instead of item 3 again.
        assertEquals(Arrays.asList(3, -1), fired);
    }

    @Test
    public void weChatTextWithoutKnownCodesConvertedWhole() {
        start("com.tencent.mm", 1, 2, "hello");
        // Text with no codes comes back unchanged.
        assertEquals("hello", s.emojiPanel.convertInputText());
        field.setText("hi /:? a/:b");
        // "/:?" becomes 疑问, while "/:b" is not a known code and stays.
        assertEquals("hi 疑问 a/:b", s.emojiPanel.convertInputText());
    }

    @Test
    public void qqTextEndingInAMarkerConverted() {
        start("com.tencent.mobileqq", 1, 2, "ok\u0014");
        assertEquals("ok", s.emojiPanel.convertInputText());
    }

    /** Stands in for Android below API 16, where touch exploration is read from the secure setting. */
    int api(int sdk) {
        int was = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection; the old value is returned so a finally block can
        // restore it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        return was;
    }

    @Test
    public void touchExplorationSettingReadBelowApi16() {
        int was = api(15);
        try {
            assertFalse(AccessibilityUtils.isTouchExplorationEnabled(app)); // the setting is absent
            // Once the secure setting is 1, touch exploration reads as on.
            Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.TOUCH_EXPLORATION_ENABLED, 1);
            assertTrue(AccessibilityUtils.isTouchExplorationEnabled(app));
        } finally {
            api(was);
        }
    }

    @Test
    public void eachNewOverlayListensForHover() {
        start("com.example", 1, 2, "");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.TOUCH_EXPLORATION_ENABLED, 1);
        int was = api(15);
        try {
            c.setExploring(false);
            c.setExploring(true);
            // 300 ms lets the first overlay show before it is torn down.
            idle(300);
            c.setExploring(false);
            c.setExploring(true); // a fresh overlay
            // Reads View's private listener info of the second overlay and checks its hover
            // listener is the controller's.
            Object listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(c, "overlayView"), "mListenerInfo");
            assertTrue(listeners != null && ReflectionHelpers.getField(listeners, "mOnHoverListener") == c.hoverListener);
        } finally {
            api(was);
        }
    }

    @Test
    public void exploringOffBeforeTheOverlayShowsStopsShakeDetection() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the shake detector has a sensor to register with.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start("com.example", 1, 2, "");
        c.setExploring(true);
        idle(100);
        c.setExploring(false); // before the overlay's 200 ms show
        idle(300);
        // Turning exploring off before the overlay shows must still unregister the detector.
        assertFalse(shadowOf(sensors).hasListener(c.shakeDetector));
    }

    /** A slow drag by dy from (200, y): past the slop, then 3 px a scroll. */
    void drag(float y, int dy, int scrolls) {
        touch(overlay, MotionEvent.ACTION_DOWN, 200, y, 500);
        // scrolls + 5 moves: the first 5 pass the slop and each later one is a scroll; for 21
        // scrolls of 3 px that is 26 moves, 78 px.
        for (int i = 1; i <= scrolls + 5; i++) touch(overlay, MotionEvent.ACTION_MOVE, 200, y + dy * i, 10);
        touch(overlay, MotionEvent.ACTION_UP, 200, y + dy * (scrolls + 5), 10);
    }

    @Test
    public void upwardScrollInSelectionMovesItsMovingEnd() {
        // select_index is turned on before the service starts.
        app.getSharedPreferences("com.wellelor.superime_preferences", 0).edit().putBoolean("select_index", true).commit();
        start("com.example", 2, 2, "abcdefghijklmnopqrstuvwxyz0123456789");
        field.setSelection(10);
        c.selectItem(9); // both ends at 10
        key('n');
        key('i');
        frame();
        drag(100, 3, 21); // down: the moving end goes 21 on, to 31
        drag(200, -3, 21); // up: it comes 21 back, to 10
        // The moving end is tracked in gestureHandler.selectionCursor, and the field's selection
        // end follows it.
        assertEquals(10, c.gestureHandler.selectionCursor);
        assertEquals(10, field.getSelectionEnd());
    }
}
