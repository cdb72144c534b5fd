/*
 * Tests the user centre screen. Each test starts from the base class's set-up, in which
 * AccountServer holds the account (PHONE, PW, 小明, 女) and UserSettings.userInfo is cleared, and
 * most also store that login first with loggedIn. It checks the profile the screen fetches, the
 * cloud clipboard count menu, the screen each button opens, the log-off dialog, and TextDialog
 * with styled text. Clicks go through click, which idles the main looper so that posted work has
 * run before each assert.
 */
package com.wellelor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.clip.ClipActivity;
import com.wellelor.lib.dialog.TextDialog;
import com.wellelor.superime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest extends AccountTestBase {

    private static String text(UserCenterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String next(UserCenterActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsInfoSetsCloudCountAndLogsOff() throws Exception {
        loggedIn();
        final UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The profile arrives from a background request, so await polls: up to 500 rounds of 20
        // ms, about ten seconds, before failing.
        await(() -> text(a, R.id.account).equals("昵称：小明"));
        assertEquals("性别：女", text(a, R.id.user_sex));
        // Ten is the count shown before any choice has been stored.
        assertEquals("云剪贴板显示条数：10条", text(a, R.id.btn_cloud_setting_count));

        click(a, R.id.btn_cloud_setting_count);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_gv);
        // Position 1 of the menu is 20, which is stored under cloud_clip_count in the default
        // preferences file (package name plus "_preferences"), and the button label is redrawn to
        // match.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        assertEquals(20, app().getSharedPreferences(app().getPackageName() + "_preferences", 0).getInt("cloud_clip_count", 0));
        assertEquals("云剪贴板显示条数：20条", text(a, R.id.btn_cloud_setting_count));

        click(a, R.id.user_centre_edit);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(UserEditInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("data").contains("小明"));
        click(a, R.id.user_centre_modify_pwd);
        assertEquals(UserPasswordModifyActivity.class.getName(), next(a));
        click(a, R.id.cloud_text);
        assertEquals(ClipActivity.class.getName(), next(a));
        click(a, R.id.user_centre_modify_phone);
        ShadowActivity.IntentForResult phone = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ChangePhoneActivity.class.getName(), phone.intent.getComponent().getClassName());
        // Result code 100 is what ChangePhoneActivity sets after a successful change (see
        // UserScreensTest.changePhone), and the centre answers it by opening UserLoginActivity.
        shadowOf(a).receiveResult(phone.intent, 100, null);
        assertEquals(UserLoginActivity.class.getName(), next(a));
    }

    @Test
    public void logOff() throws Exception {
        loggedIn();
        final UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        click(a, R.id.user_centre_log_off);
        // Confirming in the log-off dialog must both finish the screen and empty the "user"
        // preferences that loggedIn filled.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_confirm));
        assertTrue(a.isFinishing());
        assertTrue(app().getSharedPreferences("user", 0).getAll().isEmpty());
    }

    @Test
    public void textDialogTakesAStyledMessage() {
        // No login is stored here; the activity only serves as the dialog's context.
        UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        TextDialog d = new TextDialog(a, "提示", Html.fromHtml("是否要<b>注销</b>登陆"));
        // Html.fromHtml turns the b tag into styling, so the plain text of the root view carries
        // no markup.
        assertEquals("是否要注销登陆", ((TextView) d.findViewById(R.id.root)).getText().toString());
    }
}
