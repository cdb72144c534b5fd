package com.sohu.inputmethod.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sohu.inputmethod.data.HotDictOpenHelper;
import com.wellelor.superime.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ImeServer;

@RunWith(RobolectricTestRunner.class)
public class HotwordsTest {
    static final File DIR = new File("/data/data/com.wellelor.superime/hotdict");
    static final File PAGE = new File("stubs/ime-server/hotdict.xml");

    @Before
    public void setUp() throws Exception {
        BitmapFileUtil.deleteRecursive(DIR.getPath());
        ImeServer.start();
    }

    @After
    public void tearDown() {
        ImeServer.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    static <T extends View> ArrayList<T> find(View v, Class<T> type, ArrayList<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    static SettingHotdictXmlActivity start() {
        return Robolectric.buildActivity(SettingHotdictXmlActivity.class).setup().get();
    }

    static String shown(SettingHotdictXmlActivity a) {
        StringBuilder b = new StringBuilder();
        for (TextView t : find(a.findViewById(R.id.sv), TextView.class, new ArrayList<TextView>())) {
            b.append(t.getText()).append('|');
        }
        return b.toString();
    }

    @Test
    public void pageFetchedStoredShownRefreshedAndWordsImported() throws Exception {
        final SettingHotdictXmlActivity a = start();
        waitFor(() -> shown(a).contains("本周热词"));
        assertEquals(a.getString(R.string.refresh_hotdict_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(PAGE.toPath()), Files.readAllBytes(new File(DIR, "hotdict.xml").toPath()));
        assertTrue(new File(DIR, "big.png").exists() && new File(DIR, "share.png").exists());

        View refresh = a.findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        waitFor(() -> a.getString(R.string.refresh_hotdict_vain).equals(ShadowToast.getTextOfLatestToast()));

        final HotDictOpenHelper helper = new HotDictOpenHelper(a);
        waitFor(() -> {
            try (Cursor c = helper.getReadableDatabase().rawQuery("select group_concat(text) from hotdict", null)) {
                return c.moveToFirst() && "云计算,大数据".equals(c.getString(0));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void linkShareAndBigImage() throws Exception {
        DIR.mkdirs();
        Files.copy(PAGE.toPath(), new File(DIR, "hotdict.xml").toPath());
        final SettingHotdictXmlActivity a = start();
        waitFor(() -> find(a.findViewById(R.id.sv), ImageButton.class, new ArrayList<ImageButton>()).size() == 1);
        ArrayList<ShapeImageView> images = find(a.findViewById(R.id.sv), ShapeImageView.class, new ArrayList<ShapeImageView>());

        images.get(0).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://ime-server.example/hotdict.html", view.getDataString());

        find(a.findViewById(R.id.sv), ImageButton.class, new ArrayList<ImageButton>()).get(0).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("本周热词：云计算、大数据", share.getStringExtra(Intent.EXTRA_TEXT));

        images.get(1).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        final PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> pop.getContentView().findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(400, ((ImageView) pop.getContentView().findViewById(R.id.iv)).getDrawable().getIntrinsicWidth());
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertFalse(pop.isShowing());
    }

    @Test
    public void errorViews() throws Exception {
        ImeServer.stop();
        final SettingHotdictXmlActivity down = start();
        waitFor(() -> shown(down).contains(down.getString(R.string.operation_error_net_wifi)));

        DIR.mkdirs();
        Files.write(new File(DIR, "hotdict.xml").toPath(), "<root><LinearLayout".getBytes());
        final SettingHotdictXmlActivity bad = start();
        waitFor(() -> shown(bad).contains(bad.getString(R.string.operation_error_xml_begin)));
        assertTrue(shown(bad).contains(bad.getString(R.string.operation_error_xml_middle)));

        BitmapFileUtil.deleteRecursive(DIR.getPath());
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(type,
                    ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, State.DISCONNECTED));
        }
        final SettingHotdictXmlActivity offline = start();
        waitFor(() -> shown(offline).contains(offline.getString(R.string.operation_error_net)));
    }

    /** Opens or refreshes the hot-words screen, whose download the server answers with an upgrade prompt. */
    static AlertDialog update(Runnable open) throws Exception {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        open.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof CustomProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != ask);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateCheck() throws Exception {
        ImeServer.setUpdate("2.2", "SuperIME 2.2", new byte[] {1, 2, 3});
        final SettingHotdictXmlActivity[] a = {null};
        AlertDialog warning = update(() -> a[0] = start());
        assertEquals(a[0].getString(R.string.msg_install_warning), shadowOf(warning).getMessage());

        Settings.Secure.putInt(a[0].getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        AlertDialog install = update(() -> a[0].onRefresh(null));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomProgressDialog));
        assertEquals(a[0].getString(R.string.msg_newsw_available), shadowOf(install).getMessage());
        install.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(a[0]).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(intent.getData().getPath()).toPath()));
    }
}
