/*
 * Tests the login, register, forgotten-password, profile edit, password change and phone change
 * screens against AccountServer, and also the JSON parsers and ApiRequestTask's reply handling.
 * Each screen test types into fields and clicks, then awaits a toast or the activity finishing,
 * because the requests end on a background thread. Results are checked in AccountServer's record
 * for a number (per the asserts, index 0 is the password, 1 the nickname and 2 the sex) and in the
 * "user" preferences. Sent codes are read back with AccountServer.code, so a test waits until one
 * exists before typing it.
 */
package com.wellelor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.wellelor.superime.R;
import com.wellelor.user.bean.BaseHttpResponse;
import com.wellelor.user.bean.UserAccountBean;
import com.wellelor.user.parser.BaseHttpParser;
import com.wellelor.user.parser.UserAccountParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest extends AccountTestBase {

    private static SharedPreferences user() {
        return app().getSharedPreferences("user", 0);
    }

    @Test
    public void login() throws Exception {
        final UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // With no phone typed, the check fails before any request, so the toast can be read
        // straight after the click.
        click(a, R.id.user_login_login);
        assertEquals("请输入正确的手机号码", toast());
        type(a, R.id.user_login_name, PHONE);
        type(a, R.id.user_login_password, "abc999");
        click(a, R.id.user_login_login);
        // The server turns down the wrong password "abc999"; the toast comes back after the
        // request and the screen stays open.
        awaitToast("用户名或密码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.user_login_password, PW);
        // Ticking automatic login before the successful attempt is what stores
        // USER_LOGIN_AUTOMATIC as true.
        click(a, R.id.user_login_automatic);
        click(a, R.id.user_login_login);
        await(a::isFinishing);
        assertEquals("登录成功", toast());
        assertTrue(user().getBoolean("USER_LOGIN_AUTOMATIC", false));
        // The stored login now holds the password that was accepted.
        assertEquals(PW, UserSettings.getUserInfo(a).getPasswd());
        click(a, R.id.user_login_forget);
        assertEquals(UserPasswordForgetActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerWithCode() throws Exception {
        final String phone = "13900000002";
        final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.register_phone, phone);
        click(a, R.id.register_get_code);
        // The code request reaches the server on a background thread; until then no code exists
        // for the number.
        await(() -> AccountServer.code(phone) != null);
        Button get = (Button) a.findViewById(R.id.register_get_code);
        assertFalse(get.isEnabled());
        // While the countdown runs, the button is disabled and its label ends in 秒.
        assertTrue(get.getText().toString().endsWith("秒"));
        // Advancing the main looper's clock by 60 seconds runs the countdown out, after which the
        // button is enabled again and reads 重新获取.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(get.isEnabled());
        assertEquals("重新获取", get.getText().toString());
        // Thirteen characters is over the 12-character limit, so the check rejects it before any
        // request and the toast is read at once.
        type(a, R.id.register_password, "abcdef1234567");
        type(a, R.id.register_password_again, "abcdef1234567");
        click(a, R.id.register_action);
        assertEquals("密码为6至12位的数字或者英文字母组成", toast());
        type(a, R.id.register_password, "abc456");
        type(a, R.id.register_password_again, "abc456");
        // The "x" prefix makes the code wrong, so the server refuses the registration and creates
        // no account (checked below).
        type(a, R.id.register_msg_code, "x" + AccountServer.code(phone));
        click(a, R.id.register_action);
        awaitToast("验证码错误");
        assertNull(AccountServer.account(phone));
        type(a, R.id.register_msg_code, AccountServer.code(phone));
        click(a, R.id.register_action);
        await(a::isFinishing);
        // On success the screen finishes with result code 100, the server holds the new password,
        // and the login is stored in the "user" preferences.
        assertEquals(100, shadowOf(a).getResultCode());
        assertEquals("abc456", AccountServer.account(phone)[0]);
        assertTrue(user().getString("user_info", "").contains(phone));
    }

    @Test
    public void forgottenPassword() throws Exception {
        final UserPasswordForgetActivity a = Robolectric.buildActivity(UserPasswordForgetActivity.class).setup().get();
        type(a, R.id.user_forget_id, PHONE);
        click(a, R.id.register_get_code);
        await(() -> AccountServer.code(PHONE) != null);
        type(a, R.id.user_forget_password, "new123");
        type(a, R.id.user_forget_password_copy, "new123");
        type(a, R.id.register_msg_code, AccountServer.code(PHONE));
        // After a valid code, the new password replaces the old one on the server.
        click(a, R.id.user_find_pw_bt);
        await(a::isFinishing);
        assertEquals("new123", AccountServer.account(PHONE)[0]);
    }

    @Test
    public void editProfile() throws Exception {
        loggedIn();
        // The edit screen reads the current profile as JSON from the "data" extra, the form
        // UserCenterActivity sends, and fills the name field and the sex buttons from it.
        Intent in = new Intent(app(), UserEditInfoActivity.class).putExtra("data", "{\"NickName\":\"小明\",\"Sex\":\"女\"}");
        final UserEditInfoActivity a = Robolectric.buildActivity(UserEditInfoActivity.class, in).setup().get();
        assertEquals("小明", ((EditText) a.findViewById(R.id.user_edit_name)).getText().toString());
        assertTrue(((RadioButton) a.findViewById(R.id.user_sex_woman)).isChecked());
        type(a, R.id.user_edit_name, "小红");
        // Switching to the boy button makes the screen send 男 as the sex.
        click(a, R.id.user_sex_boy);
        click(a, R.id.user_bottom_confirm);
        await(a::isFinishing);
        assertEquals("小红", AccountServer.account(PHONE)[1]);
        assertEquals("男", AccountServer.account(PHONE)[2]);
    }

    @Test
    public void changePassword() throws Exception {
        loggedIn();
        final UserPasswordModifyActivity a = Robolectric.buildActivity(UserPasswordModifyActivity.class).setup().get();
        type(a, R.id.user_modify_old, PW);
        type(a, R.id.user_modify_new, "xyz789");
        type(a, R.id.user_modify_new_copy, "xyz789");
        click(a, R.id.user_bottom_confirm);
        await(a::isFinishing);
        assertEquals("xyz789", AccountServer.account(PHONE)[0]);
        // The new password is written both to the server and to the stored local login.
        assertEquals("xyz789", UserSettings.getUserInfo(a).getPasswd());
    }

    @Test
    public void changePhone() throws Exception {
        loggedIn();
        final String phone = "13700000003";
        final ChangePhoneActivity a = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        type(a, R.id.user_change_phone_new_phone, phone);
        click(a, R.id.user_change_phone_get_code);
        await(() -> AccountServer.code(phone) != null);
        type(a, R.id.user_change_phone_pw, PW);
        click(a, R.id.user_change_phone_btn);
        // An empty code is rejected at once with a toast, before any request.
        assertEquals("验证码不可为空", toast());
        type(a, R.id.user_change_phone_msg_code, AccountServer.code(phone));
        click(a, R.id.user_change_phone_btn);
        await(a::isFinishing);
        assertEquals(100, shadowOf(a).getResultCode());
        // The account moves to the new number with the same password, and the old number has no
        // record left.
        assertNull(AccountServer.account(PHONE));
        assertEquals(PW, AccountServer.account(phone)[0]);
        // The local login is cleared, which is why UserCenterActivity sends the user to log in
        // again when it gets result code 100.
        assertTrue(user().getAll().isEmpty());
    }

    @Test
    public void parsers() throws Exception {
        // BaseHttpParser reads State, Data and Msg, and keeps Data as the raw string.
        BaseHttpResponse r = new BaseHttpParser().parser(new JSONObject("{\"State\":true,\"Data\":\"{}\",\"Msg\":\"ok\"}"));
        assertTrue(r.isState());
        assertEquals("{}", r.getData());
        assertEquals("ok", r.getMsg());
        UserAccountBean b = new UserAccountParser().parser(new JSONObject("{\"NickName\":\"小明\",\"Sex\":\"女\"}"));
        assertEquals("小明", b.getNickName());
        assertEquals("女", b.getSex());
        // A field missing from the JSON, here Token, comes back as null.
        assertNull(b.getToken());
        // An empty string or text that is not JSON gives null rather than an exception.
        assertNull(new UserInfoParser().parseUserInfo(""));
        assertNull(new UserInfoParser().parseUserInfo("not json"));
        // A one-element array lets the anonymous callback pass out which method ran and with what
        // message.
        String[] error = {null};
        new ApiRequestTask(app(), new ApiRequestTask.ResponseCallback() {
            @Override public void onSuccess(String data, String msg) { error[0] = "success"; }
            @Override public void onError(String message) { error[0] = message; }
        }).handleResponse("<html>Bad Gateway</html>");
        // An HTML error page is not a JSON reply, so handleResponse calls onError with the generic
        // retry message instead of onSuccess.
        assertEquals("请求失败，请重试", error[0]);
    }
}
