/*
 * Checks that the Robolectric-created application fills MyApplication's statics on start: the
 * context points at the application itself, and two sizes match the pixel values of their
 * dimension resources, the big text size being above zero.
 */
package com.wellelor.superime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startFillsStaticsFromResources() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.applicationContext);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.text_size_big), MyApplication.textSizeBig);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.margin_font), MyApplication.marginFont);
        assertTrue(MyApplication.textSizeBig > 0);
    }
}
