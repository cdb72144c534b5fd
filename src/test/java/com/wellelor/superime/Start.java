package com.wellelor.superime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.InputType;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.wellelor.voiceback.BaoyiProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

/**
 * Starts the program in Robolectric, its host here (README: the start command). Not a test:
 * surefire runs it only when named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Robolectric has already created the application from the manifest.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        // The device's state: a system keyboard, enabled and chosen, as on a phone.
        InputMethodInfo keyboard = new InputMethodInfo("com.example.keyboard", "com.example.keyboard.Keyboard", "Keyboard", null);
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        // The info's id in package/.Class form, written as default so the setup screen finds
        // another keyboard chosen.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
        SelectInputActivity setup = Robolectric.setupActivity(SelectInputActivity.class);
        // Prints each setup button with its text and whether it is enabled.
        for (int id : new int[] {R.id.active_input_button, R.id.select_input_button, R.id.setting}) {
            Button b = (Button) setup.findViewById(id);
            System.out.println("Setup screen: " + b.getText() + (b.isEnabled() ? "" : " (disabled)"));
        }
        // The companion screen reader: installed, signed alike, its service on, its providers.
        SuperIMEServiceTest.signApp();
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.wellelor.voiceback";
        // The reader gets this app's signatures, so a signature comparison between the two
        // packages matches.
        reader.signatures = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures;
        Shadows.shadowOf(app.getPackageManager()).installPackage(reader);
        // Enables the accessibility service named by the string resource.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, app.getString(R.string.boy_service_str));
        // One provider class is registered under both authorities.
        Robolectric.setupContentProvider(BaoyiProvider.class, "com.wellelor.voiceback.BaoyiProvider");
        Robolectric.setupContentProvider(BaoyiProvider.class, "com.wellelor.voiceback.wellelor_user");
        // The input method, as Android binds it to a text field and shows its keyboard.
        SuperIMEServiceTest host = new SuperIMEServiceTest();
        host.resetProcessState();
        SuperIMEService ime = host.start(InputType.TYPE_CLASS_TEXT);
        // Reports whether the keyboard is shown, its key count, whether touch exploration is on,
        // and the last speech.
        System.out.println("SuperIMEService started for a text field: keyboard " + (ime.isInputViewShown() ? "shown" : "hidden")
                + " with " + ime.keyboardView.keyboard.getKeys().size() + " keys, touch exploration "
                + (ime.inputViewController.hoverPopup != null ? "on" : "off") + "; it said: " + host.said());
    }
}
