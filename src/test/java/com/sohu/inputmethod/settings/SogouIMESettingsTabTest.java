/*
 * Checks the main tab screen: each of the three tabs opens its own screen, and a .scel file opened
 * from outside selects the third tab and ends up in the dictionary list. openCurrentTab rebuilds
 * the activity that the current tab's spec names, from the tab's own intent, so a test can inspect
 * the screen a tab shows. The second test also checks that an https link delivered to the running
 * screen leaves the current tab alone.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SogouIMESettingsTabTest {

    /** Opens the current tab's screen as the tab host does, from the tab's intent. */
    @SuppressWarnings("unchecked")
    private static Activity openCurrentTab(TabHost host) throws Exception {
        Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
        // The class comes from the intent's component name; the cast is unchecked.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void opensEachTab() throws Exception {
        TabHost host = Robolectric.setupActivity(SogouIMESettingsTab.class).getTabHost();
        // Indexed in tab order, so tab i must open screens[i].
        Class<?>[] screens = {SogouIMESettings.class, SettingHotdictXmlActivity.class, CellDictManagerList.class};
        for (int i = 0; i < screens.length; i++) {
            host.setCurrentTab(i);
            assertEquals(screens[i], openCurrentTab(host).getClass());
        }
    }

    @Test
    public void aScelOpenedFromOutsideLandsOnTheThirdTabAndInTheList() throws Exception {
        // A dictionary file is written into the app's cache directory and viewed through a file
        // Uri.
        File scel = CellDictManagerListTest.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "词库.scel"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(scel));
        // The manifest routes such a file here.
        assertEquals(SogouIMESettingsTab.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);

        // The view intent is the launch intent, so the tab choice happens during setup.
        ActivityController<SogouIMESettingsTab> c = Robolectric.buildActivity(SogouIMESettingsTab.class, view).setup();
        TabHost host = c.get().getTabHost();
        assertEquals(2, host.getCurrentTab());
        CellDictManagerList list = (CellDictManagerList) openCurrentTab(host);
        // Half a second of looper time for the list to take in the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The list shows the file's name without its .scel ending.
        assertEquals("词库", CellDictManagerListTest.awaitCount(list, 1).getItem(0));
        // The file is also copied into the list's scel directory.
        assertTrue(new File(CellDictManagerList.getScelDir(), "词库.scel").isFile());

        // An https link is not taken: the tab stays where the user is.
        host.setCurrentTab(0);
        // newIntent delivers a second intent to the running screen, and it leaves tab 0 selected.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x.scel")));
        assertEquals(0, host.getCurrentTab());
    }
}
