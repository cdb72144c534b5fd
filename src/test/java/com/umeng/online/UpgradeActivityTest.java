/*
 * Clicking intent_market must start com.wellelor.shop's BaoYiShopActivity with ACTION_MAIN and
 * finish the screen.
 */
package com.umeng.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellelor.superime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Test
    public void buttonStartsTheShopAppAndCloses() {
        UpgradeActivity a = Robolectric.setupActivity(UpgradeActivity.class);
        a.findViewById(R.id.intent_market).performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        // flattenToShortString writes the class as ".BaoYiShopActivity" because it lies in the
        // component's package.
        assertEquals("com.wellelor.shop/.BaoYiShopActivity", shop.getComponent().flattenToShortString());
        assertEquals(Intent.ACTION_MAIN, shop.getAction());
        assertTrue(a.isFinishing());
    }
}
