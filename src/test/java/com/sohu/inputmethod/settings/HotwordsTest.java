/*
 * Covers the hot-words settings screen and the code behind it: fetching and storing the page,
 * rendering it into views, links, sharing and the image popup, error texts, the upgrade prompt,
 * the dictionary download queue, theme XML parsing, bitmap decoding, the progress dialog and the
 * flow layout. Before each test the hotdict directory is deleted and ImeServer is started, and
 * after each test the server is stopped. Downloads finish on other threads and post results back,
 * so waitFor polls a condition while running the main looper. find walks a view tree, and shown
 * uses it to join every TextView's text so a test can check what the page displays.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sohu.inputmethod.data.HotDictOpenHelper;
import com.sohu.inputmethod.download.DownloadManager;
import com.sohu.inputmethod.download.DownloadManager2;
import com.sohu.inputmethod.download.DownloadTask;
import com.wellelor.superime.R;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.xml.parsers.SAXParserFactory;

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
    /**
     * Where the screen keeps the fetched page and its images; tests that want a page already in
     * place write it here themselves.
     */
    static final File DIR = new File("/data/data/com.wellelor.superime/hotdict");
    /**
     * The page ImeServer serves, read relative to the working directory; the stored copy must
     * match it byte for byte.
     */
    static final File PAGE = new File("stubs/ime-server/hotdict.xml");

    @Before
    public void setUp() throws Exception {
        // Clearing first means no page left by an earlier test is shown instead of a fresh fetch.
        BitmapFileUtil.deleteRecursive(DIR.getPath());
        ImeServer.start();
    }

    @After
    public void tearDown() {
        ImeServer.stop();
    }

    /**
     * Up to 300 rounds, each sleeping 20 ms of real time for worker threads and then advancing the
     * main looper by 100 ms, so about 6 s real and 30 s of looper time; the final assertTrue calls
     * done once more and fails the test if it still is false.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    /**
     * Depth first, parent before children; a ViewGroup that matches is added and still searched.
     * The same list is filled and returned, so callers can pass a fresh list inline.
     */
    static <T extends View> ArrayList<T> find(View v, Class<T> type, ArrayList<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * setup() runs create, start, resume and visible, so the screen starts loading as soon as this
     * returns.
     */
    static SettingHotdictXmlActivity start() {
        return Robolectric.buildActivity(SettingHotdictXmlActivity.class).setup().get();
    }

    /**
     * Each text is followed by '|', and no text looked for contains '|', so a contains check only
     * matches inside one view's text.
     */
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
        // The heading shows only once the page is fetched and rendered.
        waitFor(() -> shown(a).contains("本周热词"));
        assertEquals(a.getString(R.string.refresh_hotdict_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(PAGE.toPath()), Files.readAllBytes(new File(DIR, "hotdict.xml").toPath()));
        // The two images are saved next to the page in the same directory.
        assertTrue(new File(DIR, "big.png").exists() && new File(DIR, "share.png").exists());

        View refresh = a.findViewById(R.id.refresh);
        // All three events share one timestamp; together they drag 390 px down on the refresh
        // view, from y 10 to y 400.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        // The second fetch ends in the refresh_hotdict_vain toast rather than the success one.
        waitFor(() -> a.getString(R.string.refresh_hotdict_vain).equals(ShadowToast.getTextOfLatestToast()));

        final HotDictOpenHelper helper = new HotDictOpenHelper(a);
        waitFor(() -> {
            // group_concat joins the text column with commas, so the match needs exactly these two
            // rows in this order; any exception, such as a table not made yet, counts as not done.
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
        // One ImageButton means the page has been rendered.
        waitFor(() -> find(a.findViewById(R.id.sv), ImageButton.class, new ArrayList<ImageButton>()).size() == 1);
        ArrayList<ShapeImageView> images = find(a.findViewById(R.id.sv), ShapeImageView.class, new ArrayList<ShapeImageView>());

        // The first image opens its link in an ACTION_VIEW intent.
        images.get(0).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://ime-server.example/hotdict.html", view.getDataString());

        find(a.findViewById(R.id.sv), ImageButton.class, new ArrayList<ImageButton>()).get(0).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("本周热词：云计算、大数据", share.getStringExtra(Intent.EXTRA_TEXT));

        // The second image opens a popup whose progress bar hides once the larger image is loaded;
        // the image is 400 px wide.
        images.get(1).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        final PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> pop.getContentView().findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(400, ((ImageView) pop.getContentView().findViewById(R.id.iv)).getDrawable().getIntrinsicWidth());
        // Back with a null event dismisses the popup.
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertFalse(pop.isShowing());
    }

    @Test
    public void errorViews() throws Exception {
        // Stopping the server before the screen starts makes the fetch fail, and the page shows
        // operation_error_net_wifi.
        ImeServer.stop();
        final SettingHotdictXmlActivity down = start();
        waitFor(() -> shown(down).contains(down.getString(R.string.operation_error_net_wifi)));

        DIR.mkdirs();
        // A cut-off document, with no cached copy replaced, fails to parse and shows both
        // operation_error_xml_begin and operation_error_xml_middle.
        Files.write(new File(DIR, "hotdict.xml").toPath(), "<root><LinearLayout".getBytes());
        final SettingHotdictXmlActivity bad = start();
        waitFor(() -> shown(bad).contains(bad.getString(R.string.operation_error_xml_begin)));
        assertTrue(shown(bad).contains(bad.getString(R.string.operation_error_xml_middle)));

        BitmapFileUtil.deleteRecursive(DIR.getPath());
        // Marking both Wi-Fi and mobile as disconnected, with no page cached, gives the plain
        // operation_error_net text instead.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(type,
                    ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, State.DISCONNECTED));
        }
        final SettingHotdictXmlActivity offline = start();
        waitFor(() -> shown(offline).contains(offline.getString(R.string.operation_error_net)));
    }

    /** Opens or refreshes the hot-words screen, whose download the server answers with an upgrade prompt. */
    static AlertDialog update(Runnable open) throws Exception {
        // Remembering the last dialog lets the wait see a new one rather than one from an earlier
        // call.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        open.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the prompt is confirmed, the download's progress dialog and the prompt itself are
        // skipped; the next dialog is the one returned.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof CustomProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != ask);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateCheck() throws Exception {
        // The server then offers version 2.2 with a three-byte package.
        ImeServer.setUpdate("2.2", "SuperIME 2.2", new byte[] {1, 2, 3});
        // A one-element array lets the lambda hand the started activity back.
        final SettingHotdictXmlActivity[] a = {null};
        AlertDialog warning = update(() -> a[0] = start());
        // With installs from unknown sources off, the answer is the install warning.
        assertEquals(a[0].getString(R.string.msg_install_warning), shadowOf(warning).getMessage());

        // With them allowed, a refresh of the same screen gets as far as the new-version message.
        Settings.Secure.putInt(a[0].getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        AlertDialog install = update(() -> a[0].onRefresh(null));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomProgressDialog));
        assertEquals(a[0].getString(R.string.msg_newsw_available), shadowOf(install).getMessage());
        // The negative button of this dialog leads to the install intent for the downloaded file.
        install.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(a[0]).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The file behind the intent holds exactly the three bytes served.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(intent.getData().getPath()).toPath()));
    }

    /** A dict download (types 81-99) of url into the file, queued last. */
    static void dict(String url, File to) {
        // Created with type 82 and added under 99; a null file passes a null path.
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).addRequest(99,
                DownloadTask.DownloadTaskFactory.create(82, "secl", url, to == null ? null : to.getPath(), null, false));
    }

    @Test
    public void dictQueueGoesOnPastTasksThatCannotFinish() throws Exception {
        DIR.mkdirs();
        final File got = new File(DIR, "got.html");
        // Port 1 on loopback refuses the connection, the second task has no target path, and '^'
        // is not allowed in a URI; only the last task can finish, and it must.
        dict("http://127.0.0.1:1/hotdict.html", new File(DIR, "refused"));
        dict("http://ime-server.example/hotdict.html", null);
        dict("http://ime-server.example/^", new File(DIR, "bad"));
        dict("http://ime-server.example/hotdict.html", got);
        waitFor(() -> got.length() > 0);
        assertArrayEquals(Files.readAllBytes(new File("stubs/ime-server/hotdict.html").toPath()), Files.readAllBytes(got.toPath()));
    }

    @Test
    public void dictDownloadSavesOnlyAWholeGoodAnswer() throws Exception {
        // Port 0 lets the system pick a free port, read back later from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // /error answers 404 with a known length; every other path answers 200 with a chunked
            // body.
            boolean error = x.getRequestURI().getPath().equals("/error");
            byte[] body = (error ? "not found" : "词库").getBytes("UTF-8");
            x.sendResponseHeaders(error ? 404 : 200, error ? body.length : 0); // 0: chunked, no Content-Length
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            DIR.mkdirs();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            final File error = new File(DIR, "error"), chunked = new File(DIR, "chunked");
            dict(base + "/error", error);
            dict(base + "/chunked", chunked);
            // The error task is queued before the chunked one, so it has been handled once the
            // chunked file has bytes.
            waitFor(() -> chunked.length() > 0);
            assertEquals("词库", new String(Files.readAllBytes(chunked.toPath()), "UTF-8"));
            // A missing file also has length 0, so this holds whether the error answer left no
            // file or an empty one.
            assertEquals(0, error.length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void themeEntriesHoldOnlyTheLatestAnswer() throws Exception {
        // XmlHandler is an inner class and needs a DownloadManager2 to be built from.
        DownloadManager2.XmlHandler handler = new DownloadManager2(RuntimeEnvironment.getApplication(),
                new File(DIR, "update.xml").getPath()).new XmlHandler(0);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        String themes = "<root><themewidget showname=\"w\"/><themerecommend show_name=\"r\"/><themeadvertisement ad_name=\"a\"/></root>";
        // The same document is parsed twice with one handler; one entry each afterwards shows a
        // parse replaces the lists rather than adding to them.
        factory.newSAXParser().parse(new ByteArrayInputStream(themes.getBytes()), handler);
        factory.newSAXParser().parse(new ByteArrayInputStream(themes.getBytes()), handler);
        assertEquals(1, handler.getThemeWidgets().size());
        assertEquals(1, handler.getThemeRecommends().size());
        // A document with no advertisement then clears the one held before.
        factory.newSAXParser().parse(new ByteArrayInputStream("<root/>".getBytes()), handler);
        assertNull(handler.getAdvertisement());
    }

    @Test
    public void sampledDecodeClosesTheFile() {
        File png = new File("stubs/ime-server/img/big.png");
        // /proc/self/fd lists this process's open descriptors, one entry each; 20 decodes adding
        // fewer than 10 shows the file is not left open after each decode.
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertNotNull(SampledBitmapLoader.decodeSampledBitmap(png, 100));
        }
        assertTrue(new File("/proc/self/fd").list().length - before < 10);
    }

    @Test
    public void progressSetBeforeShowingReachesTheBar() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Max and progress are set before show, when the bar may not exist yet; the value must
        // still reach it.
        CustomProgressDialog dialog = ImeSettings.getInstance(a).createProgressDialog(a);
        dialog.setStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setProgress(30);
        dialog.show();
        assertEquals(30, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void flowRowStartsBelowTheTallestChildAbove() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        // 40 px wide children, two to a row of 100 px
        for (int height : new int[] {50, 20, 20, 50, 50, 20}) {
            flow.addView(new View(RuntimeEnvironment.getApplication()), new RelativeLayout.LayoutParams(40, height));
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Rows are [50, 20], [20, 50] and [50, 20] tall, each 50 px high; tops of 60 and 120 put
        // 10 px between rows, and 120 + 50 gives the measured height of 170 with no gap after the
        // last row.
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
        assertEquals(60, flow.getChildAt(2).getTop());
        assertEquals(120, flow.getChildAt(4).getTop());
        assertEquals(170, flow.getMeasuredHeight());
    }
}
