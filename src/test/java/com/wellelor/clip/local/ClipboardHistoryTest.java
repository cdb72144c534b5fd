/*
 * ClipboardHistory answers loads, deletes and clears through callbacks. Each answer is appended to
 * answers, and next polls the main looper until the oldest answer can be taken. The one test adds
 * texts, loads them, deletes one record, clears all and then releases the store.
 */
package com.wellelor.clip.local;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellelor.clip.beans.LocalClipBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHistoryTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own store and answer list.
     */
    private final ClipboardHistory store = new ClipboardHistory(RuntimeEnvironment.getApplication());
    private final List<Object> answers = new ArrayList<>();

    private Object next() throws InterruptedException {
        // Up to 500 rounds of 10 ms; if still nothing arrived, remove(0) throws and the test
        // fails.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.remove(0);
    }

    private List<String> load(int limit) throws InterruptedException {
        store.loadRecords(limit, answers::add);
        List<String> texts = new ArrayList<>();
        for (Object record : (List<?>) next()) texts.add(((LocalClipBean) record).getText());
        return texts;
    }

    /**
     * Records "ok" or "error" as the next answer.
     */
    private final ClipStoreChange.ResultListener done = new ClipStoreChange.ResultListener() {
        @Override public void onSuccess(ClipOperationResult result) { answers.add("ok"); }
        @Override public void onError(ClipOperationResult result) { answers.add("error"); }
    };

    @Test
    public void recordsListNewestFirstDeleteAndClear() throws Exception {
        for (String text : new String[]{"a", "b", "c", "a"}) store.addText(text);
        // "a" was added twice but shows once, first: a repeated text moves to the front rather
        // than adding a row, giving a, c, b.
        assertEquals(Arrays.asList("a", "c", "b"), load(10));
        store.loadRecords(2, answers::add);
        // A limit of 2 gives the two newest, a and c.
        List<?> two = (List<?>) next();
        assertEquals(2, two.size());
        // Deleting the second of them, c, leaves a and b.
        store.deleteRecords(Arrays.asList(((LocalClipBean) two.get(1)).getId()), done);
        assertEquals("ok", next());
        assertEquals(Arrays.asList("a", "b"), load(10));
        store.clearAll(done);
        assertEquals("ok", next());
        assertEquals(0, load(10).size());
        store.release();
    }
}
