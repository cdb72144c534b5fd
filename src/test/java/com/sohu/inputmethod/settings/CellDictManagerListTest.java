/*
 * Robolectric test for CellDictManagerList. Files written into its scel folder before launch are
 * listed by name without extension, and only .scel files count. A broadcast naming a scel file
 * elsewhere gets that file copied into the folder and added to the list. The copy runs off the
 * main thread, so awaitCount polls for it.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CellDictManagerListTest {

    static File write(File file) throws Exception {
        // mkdirs lets the file be written even when the folder does not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("scel".getBytes());
        out.close();
        return file;
    }

    /** Waits for the list to reach the count, the copy running off the main thread. */
    static ListAdapter awaitCount(CellDictManagerList list, int count) throws Exception {
        // This allows up to 100 tries of 20 ms, about two seconds. Each try idles the main looper
        // so results posted back from the worker are delivered.
        for (int i = 0; i < 100 && list.getListAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The adapter is returned even on timeout, so the caller's asserts report the failure.
        return list.getListAdapter();
    }

    @Test
    public void listsTheFolderAndAddsTheBroadcastOne() throws Exception {
        write(new File(CellDictManagerList.getScelDir(), "b.scel"));
        write(new File(CellDictManagerList.getScelDir(), "notes.txt"));
        CellDictManagerList list = Robolectric.setupActivity(CellDictManagerList.class);
        // Of b.scel and notes.txt, only the .scel file is listed, and its name drops the
        // extension.
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("b", list.getListAdapter().getItem(0));

        // The file is written in the cache folder, outside the scel folder, so finding it there
        // later proves it was copied.
        File outside = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.scel"));
        list.sendBroadcast(new Intent(CellDictManagerList.ACTION_CELLDICT)
                .putExtra("uri_celldict", Uri.fromFile(outside).toString()));
        ListAdapter adapter = awaitCount(list, 2);
        // The added file sits at position 0, ahead of b.
        assertEquals("a", adapter.getItem(0));
        assertTrue(new File(CellDictManagerList.getScelDir(), "a.scel").isFile());
    }
}
