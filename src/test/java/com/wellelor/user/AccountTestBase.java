package com.wellelor.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.superime.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.AccountServer;

/** Shared set-up for the account screen tests: the account stand-in and a logged-in user. */
public abstract class AccountTestBase {
    static final String PHONE = "13800000001";
    static final String PW = "abc123";

    /**
     * Each test starts the account server and adds one account with this phone, password, nickname
     * and sex.
     */
    @Before
    public void startServer() throws Exception {
        AccountServer.start();
        AccountServer.addAccount(PHONE, PW, "小明", "女");
        // Cleared so that a user kept in this static field by an earlier test does not carry over
        // into this one.
        UserSettings.userInfo = null;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the login the screens read, as UserLoginActivity does. */
    static void loggedIn() {
        // The keys UserId, Passwd and Mode are what the screens read back. commit() writes before
        // returning, so the login is stored before any activity is built.
        app().getSharedPreferences("user", 0).edit()
                .putString("user_info", "{\"UserId\":\"" + PHONE + "\",\"Passwd\":\"" + PW + "\",\"Mode\":1}").commit();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void click(View v) {
        v.performClick();
        // Running the posted main-looper tasks makes the click's dialogs, toasts and screen starts
        // visible once this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the requests run on a background thread). */
    static void await(Callable<Boolean> done) throws Exception {
        // Polls at most 500 times, 20 ms apart, so a condition that never holds fails after about
        // 10 seconds.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The text of the last toast (CustomToast's own view). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Gives null when no toast has been shown. The text is read from the toast's own layout,
        // not from a standard toast view.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.custom_textview)).getText().toString();
    }

    static void awaitToast(final String text) throws Exception {
        await(() -> text.equals(toast()));
    }
}
