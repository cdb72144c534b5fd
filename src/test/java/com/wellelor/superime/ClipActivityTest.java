/*
 * Drives ClipActivity in Robolectric against clips recorded by a running SuperIMEService and
 * against a CloudServer started once on port 443 for the whole class. Each test first fills the
 * local store through record(), which reuses the service test's harness, then builds the activity
 * and polls with await() for list and toast changes that arrive from background work and
 * main-looper callbacks. The pick, click and tab helpers act on rows, buttons and tabs, and click
 * and tab idle the looper so each action's effects land before the next assertion. The ApiClient
 * singleton is cleared after each test so a client configured in one test is not reused by the
 * next.
 */
package com.wellelor.superime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.clip.ClipActivity;
import com.wellelor.clip.beans.ClipRecordInterface;
import com.wellelor.clip.beans.LocalClipBean;
import com.wellelor.clip.local.ClipboardHistory;
import com.wellelor.clip.widget.SwitchButton;
import com.wellelor.network.client.ApiClient;
import com.wellelor.network.client.HeaderInterceptor;
import com.wellelor.user.UserSettings;
import com.wellelor.user.bean.UserDetailsBean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import stubserver.CloudServer;
import stubserver.Tokens;

/** ClipActivity over clips the service records and over the cloud storage stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ClipActivityTest {
    final SuperIMEServiceTest s = new SuperIMEServiceTest();
    /**
     * Rebuilt by each test, and rebuilt again within a test; list() and the helpers always read
     * from the activity built last.
     */
    ClipActivity a;

    /**
     * Started once for the whole class and stopped in down(), so all tests talk to the same server
     * instance.
     */
    @BeforeClass public static void up() throws Exception { CloudServer.start(443); }

    @AfterClass public static void down() { CloudServer.stop(); }

    /**
     * Nulling the static field makes the next ApiClient.getInstance() build a new client instead
     * of returning the one configured in the previous test.
     */
    @After public void forgetClient() { ReflectionHelpers.setStaticField(ApiClient.class, "instance", null); }

    /** The service records each clip; a load on its store answers once they are written. */
    void record(String... clips) throws Exception {
        // The service's static mode state and singletons outlive a test in this JVM, so they are
        // cleared before the service is started again.
        s.resetProcessState();
        s.start(InputType.TYPE_CLASS_TEXT);
        ClipboardManager cm = (ClipboardManager) s.ime.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each setPrimaryClip changes the primary clip once, so three arguments give three
        // records; the last one set is the newest.
        for (String c : clips) cm.setPrimaryClip(ClipData.newPlainText("l", c));
        // A one-slot array lets the callback lambda store its result, which await() then checks
        // for non-null.
        final List<?>[] got = {null};
        ((ClipboardHistory) ReflectionHelpers.getField(s.ime, "clipboardHistory")).loadRecords(9, r -> got[0] = r);
        await(() -> got[0] != null);
    }

    /**
     * Polls up to 300 times, each time sleeping 10 ms of real time and advancing the main looper
     * 100 ms, so background threads and posted callbacks both make progress. A condition that is
     * already true returns at once; one that never holds fails the final assertTrue after about 3
     * s.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    ListView list() { return a.findViewById(R.id.clip_list); }

    /** Checks the row holding text. */
    void pick(String text) {
        // Scans every row and clicks each one whose text matches exactly; the position doubles as
        // the item id, and no view is passed.
        for (int i = 0; i < list().getCount(); i++)
            if (((ClipRecordInterface) list().getItemAtPosition(i)).getText().equals(text)) list().performItemClick(null, i, i);
    }

    void click(int id) {
        // Idling the main looper afterwards runs the work the click posted before the caller
        // asserts on it.
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Tabs are the SwitchButton's children in order; the tests use index 0 for the local list, 1
     * for favourites and 2 for the cloud list.
     */
    void tab(int i) {
        ((SwitchButton) a.findViewById(R.id.switch_buttons)).getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void awaitToast(String text) throws Exception {
        await(() -> {
            Toast t = ShadowToast.getLatestToast();
            // Reads the text from the toast's custom view by its custom_textview id and compares
            // it with the expected text; a missing toast counts as not yet shown.
            return t != null && text.equals(((TextView) t.getView().findViewById(R.id.custom_textview)).getText().toString());
        });
    }

    @Test
    public void recordedClipsListedSearchedCopiedDeletedPastedThenCleared() throws Exception {
        // Three clips are recorded in order, so "gamma", set last, is expected first in the list.
        record("alpha one", "beta two", "gamma");
        a = Robolectric.buildActivity(ClipActivity.class, new Intent().putExtra("type", 1)).setup().get();
        await(() -> list().getCount() == 3);
        assertEquals("gamma", ((ClipRecordInterface) list().getItemAtPosition(0)).getText());
        ((EditText) a.findViewById(R.id.et_search)).setText("two");
        await(() -> list().getCount() == 1);
        pick("beta two");
        click(R.id.btn_copy);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("beta two", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // After the copy the search no longer filters, and the copied clip has moved to the top of
        // all three.
        await(() -> list().getCount() == 3 && "beta two".equals(((ClipRecordInterface) list().getItemAtPosition(0)).getText()));
        pick("alpha one");
        click(R.id.btn_delete);
        await(() -> list().getCount() == 2);
        pick("gamma");
        // Pasting writes into the harness's bound field and closes the activity, which the next
        // two lines check.
        click(R.id.btn_paste);
        await(() -> "gamma".equals(s.field.getText().toString()));
        assertTrue(a.isFinishing());

        // A second activity without the type extra still sees the two clips left after the delete,
        // so the deletion was stored and not only shown.
        a = Robolectric.buildActivity(ClipActivity.class).setup().get();
        await(() -> list().getCount() == 2);
        click(R.id.btn_clear);
        // The clear button asks for confirmation; the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list().getCount() == 0 && list().getEmptyView().isShown());
        assertEquals("已清除", s.said());
    }

    @Test
    public void cloudCopyFavouriteDeleteDeleteAllThenRefusalShown() throws Exception {
        UserDetailsBean user = new UserDetailsBean();
        user.setUserId("13800000002");
        user.setToken(Tokens.issue("13800000002"));
        record("to the cloud");
        // The saved details supply the user id and token that the HeaderInterceptor below reads
        // when building requests.
        UserSettings.saveUserDetails(s.ime, user);
        // On a device Retrofit answers on the main thread; on this JVM on OkHttp's: give it Android's executor.
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
        ApiClient c = ApiClient.getInstance().configure(s.ime, new HeaderInterceptor(s.ime));
        Retrofit r = ReflectionHelpers.getField(c, "retrofit");
        // newBuilder keeps the base URL, converters and HTTP client and replaces only the callback
        // executor, which now posts to the main looper so await()'s idling delivers the responses.
        ReflectionHelpers.setField(c, "retrofit", r.newBuilder().callbackExecutor(new Handler(Looper.getMainLooper())::post).build());
        a = Robolectric.buildActivity(ClipActivity.class).setup().get();
        // Only the one clip recorded above is listed.
        await(() -> list().getCount() == 1);
        pick("to the cloud");
        click(R.id.btn_copy_to_cloud);
        awaitToast("云复制成功");
        pick("to the cloud");
        click(R.id.btn_add_favorite);
        awaitToast("收藏成功");

        // Tab 1 shows the favourite added just before.
        tab(1);
        await(() -> list().getCount() == 1 && "to the cloud".equals(((ClipRecordInterface) list().getItemAtPosition(0)).getText()));
        pick("to the cloud");
        click(R.id.btn_delete);
        awaitToast("删除成功");
        await(() -> list().getCount() == 0);

        // Tab 2 shows the cloud copy made above.
        tab(2);
        await(() -> list().getCount() == 1);
        click(R.id.btn_clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("已清空");
        // Leaving tab 2 and returning reloads it, and the now empty cloud list is reported by a
        // toast.
        tab(0);
        tab(2);
        awaitToast("暂无数据");

        Tokens.issue("13800000002"); // signed in elsewhere: the stored token is stale
        // With a newer token issued for the same user, the stored one is refused and the
        // favourites list stays empty.
        tab(1);
        awaitToast("登录已失效，请重新登录");
        assertEquals(0, list().getCount());
    }

    @Test
    public void equalLocalClipsHashAlike() {
        HashSet<LocalClipBean> clips = new HashSet<>();
        clips.add(new LocalClipBean("alpha", 1000));
        clips.add(new LocalClipBean(3, "alpha", 1000)); // the same clip as the store gives it back
        // One element means both beans are equal and hash alike even though the second constructor
        // also takes an id.
        assertEquals(1, clips.size());
    }
}
