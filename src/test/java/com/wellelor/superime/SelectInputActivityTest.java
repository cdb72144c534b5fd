/*
 * Exercises SelectInputActivity, the screen with one button each to enable this input method, to
 * choose it, and to open its settings. setIme() sets the system's state, the enabled input methods
 * and the default one, then notifies the observer on the default-method setting and idles the main
 * looper so the screen reacts. The tests check which buttons are enabled after each change, which
 * activity each click starts, that the observer is removed on destroy, and how a missing runtime
 * permission holds clicks back. Each test starts with every requested permission granted except
 * the overlay one, and another keyboard as the only enabled and default method.
 */
package com.wellelor.superime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.sohu.inputmethod.settings.CellDictManagerList;
import com.sohu.inputmethod.settings.SogouIMESettingsTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectInputActivityTest {
    /**
     * Ids in the short "package/.Class" form that setIme splits and that the default-method
     * setting stores.
     */
    private static final String OTHER = "com.example.keyboard/.Keyboard";
    private static final String OURS = "com.wellelor.superime/.SuperIMEService";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every requested permission but the overlay one, which the buttons do not wait for.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app).denyPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        // Starting state: only the other keyboard is enabled and it is the default, so this input
        // method is neither enabled nor chosen.
        setIme(OTHER, OTHER);
    }

    private void setIme(String defaultId, String... enabled) {
        InputMethodInfo[] infos = new InputMethodInfo[enabled.length];
        for (int i = 0; i < enabled.length; i++) {
            String[] parts = enabled[i].split("/");
            // From "com.example.keyboard/.Keyboard" this builds package "com.example.keyboard" and
            // service "com.example.keyboard.Keyboard", whose id in short form is again the string
            // that goes into the default-method setting, so ids and defaults compare equal.
            infos[i] = new InputMethodInfo(parts[0], parts[0] + parts[1], "ime", null);
        }
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Arrays.asList(infos));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, defaultId);
        // notifyChange fires the ContentObservers registered for the default-method URI, and the
        // idle on the next line delivers their callbacks.
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button button(SelectInputActivity a, int id) {
        return (Button) a.findViewById(id);
    }

    @Test
    public void buttonsFollowTheImeStateAndCopyTheBundledDictionaries() {
        ActivityController<SelectInputActivity> c = Robolectric.buildActivity(SelectInputActivity.class).setup();
        SelectInputActivity a = c.get();
        // setup() has already copied the bundled dictionary file into the dictionary directory.
        assertTrue(new File(CellDictManagerList.getScelDir(), "common.scel").isFile());
        assertTrue(button(a, R.id.active_input_button).isEnabled());
        assertTrue(button(a, R.id.select_input_button).isEnabled());
        // Settings stays disabled until this input method is both enabled and chosen.
        assertFalse(button(a, R.id.setting).isEnabled());
        button(a, R.id.active_input_button).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Enabled in the system settings, back on this screen.
        setIme(OTHER, OTHER, OURS);
        // Only the default-method setting is observed, so a change to the enabled list shows up
        // after pause and resume.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button(a, R.id.active_input_button).isEnabled());
        assertEquals(a.getString(R.string.actived), button(a, R.id.active_input_button).getText());
        assertTrue(button(a, R.id.select_input_button).isEnabled());

        // Chosen in the picker: the observer unlocks settings; the next resume goes there and closes.
        setIme(OURS, OTHER, OURS);
        // No resume here: the observer's callback alone disabled choosing and enabled settings.
        assertFalse(button(a, R.id.select_input_button).isEnabled());
        assertTrue(button(a, R.id.setting).isEnabled());
        button(a, R.id.setting).performClick();
        assertEquals(SogouIMESettingsTab.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The click starts the settings tab but leaves this screen open.
        assertFalse(a.isFinishing());
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // With this input method enabled and the default, the resume starts the settings tab again
        // on its own and then finishes the screen.
        assertEquals(SogouIMESettingsTab.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aDefaultImeNotEnabledLeavesChoosingOpenAndTheObserverGoesWithTheScreen() {
        // A default id that matches none of the enabled methods, so this input method still counts
        // as not chosen.
        setIme("com.example.gone/.Keyboard", OTHER, OURS);
        ActivityController<SelectInputActivity> c = Robolectric.buildActivity(SelectInputActivity.class).setup();
        assertTrue(button(c.get(), R.id.select_input_button).isEnabled());
        c.destroy();
        // Destroying the screen removes its observer, so no observer for the default-method URI
        // remains.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(
                Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD)).isEmpty());
    }

    @Test
    public void aMissingPermissionBlocksTheButtons() {
        // RECORD_AUDIO was granted in setUp; denying it here leaves exactly one dangerous
        // permission missing.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The platform's definitions: one dangerous, one not asked for at run time.
        for (String name : new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.SYSTEM_ALERT_WINDOW}) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            // The protection level decides what is asked at run time: audio is dangerous and gets
            // asked for, while the overlay permission, signature plus appop, does not.
            info.protectionLevel = name.endsWith("AUDIO") ? PermissionInfo.PROTECTION_DANGEROUS
                    : PermissionInfo.PROTECTION_SIGNATURE | PermissionInfo.PROTECTION_FLAG_APPOP;
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
        }
        SelectInputActivity a = Robolectric.setupActivity(SelectInputActivity.class);
        // Asked on the first resume, for the missing dangerous one only.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked);
        // The request is answered as denied, and the screen responds with a toast.
        a.onRequestPermissionsResult(1236, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝权限可能导致输入法使用不正常", ShadowToast.getTextOfLatestToast());

        // A click is held back and asks again.
        Object first = shadowOf(a).getLastRequestedPermission();
        shadowOf(app).clearNextStartedActivities();
        button(a, R.id.active_input_button).performClick();
        // No activity was started: the click only asked for the permission again.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the permission is granted, the same click goes through to the input method
        // settings.
        button(a, R.id.active_input_button).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
