/*
 * Covers the hot-word web page and the voice screen. Online the page loads hotdict_web_url and
 * records a nonzero load time under pref_last_load_hotdict_webview_time in the default
 * preferences; its client claims every link and opens it in an ACTION_VIEW intent. With Wi-Fi and
 * mobile both disconnected, a new page loads hotdict_static_url instead, and the voice screen must
 * set FLAG_KEEP_SCREEN_ON.
 */
package com.sohu.inputmethod.shotdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.wellelor.ifly.BoyIFlyActivity;
import com.wellelor.superime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** The hot-word web page, online and offline, and the voice screen that keeps the display on. */
@RunWith(RobolectricTestRunner.class)
public class HotDictWebAndVoiceScreensTest {

    private static ShadowWebView web(SHotDictWebActivity a) {
        // Loading may be posted to the main looper, so it is run before the WebView is read.
        ShadowLooper.idleMainLooper();
        return shadowOf((WebView) a.findViewById(R.id.hotdict_webview));
    }

    @Test
    public void hotDictPageOnlineThenOfflineAndLinksLeaveThePage() {
        SHotDictWebActivity online = Robolectric.setupActivity(SHotDictWebActivity.class);
        ShadowWebView page = web(online);
        assertEquals(online.getString(R.string.hotdict_web_url), page.getLastLoadedUrl());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(online)
                .getLong(online.getString(R.string.pref_last_load_hotdict_webview_time), 0L) > 0L);

        // A true return means the WebView does not load the link itself.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(null, "http://ime-server.example/word"));
        Intent link = shadowOf(online).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://ime-server.example/word"), link.getData());

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Both types are marked disconnected, so the next screen sees no network.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, State.DISCONNECTED));
        }
        SHotDictWebActivity offline = Robolectric.setupActivity(SHotDictWebActivity.class);
        assertEquals(offline.getString(R.string.hotdict_static_url), web(offline).getLastLoadedUrl());
    }

    @Test
    public void voiceScreenKeepsTheDisplayOn() {
        BoyIFlyActivity a = Robolectric.setupActivity(BoyIFlyActivity.class);
        // Only the keep-screen-on bit of the window flags is checked.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
