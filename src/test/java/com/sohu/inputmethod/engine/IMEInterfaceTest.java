/*
 * Robolectric tests that drive IMEInterface through the calls the input handlers make. setUp
 * clears the static singleton so each test gets a fresh engine with a new StringBuilderPool. type
 * sets the board and input type, resets, and feeds keys. composing and firstPage read back the
 * composing text and the first 32 candidates. The tests cover full-keyboard pinyin, keypad digits
 * with spelling choices, stroke keys, paging, and how raw word records are split into counters.
 */
package com.sohu.inputmethod.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sohu.inputmethod.core.Counters;
import com.sohu.inputmethod.shotdict.CandidateCache;
import com.sohu.inputmethod.shotdict.StringBuilderPool;
import com.wellelor.superime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Drives the engine bridge as the input handlers do (keys, code and word candidates, selection, paging). */
@RunWith(RobolectricTestRunner.class)
public class IMEInterfaceTest {
    private IMEInterface ime;
    private final List<CharSequence> words = new ArrayList<>();
    private final List<Counters> counters = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // mIMEInterface is static, so f.set(null, null) clears it and getInstance must build a new
        // engine; otherwise state would carry over between tests.
        Field f = IMEInterface.class.getDeclaredField("mIMEInterface");
        f.setAccessible(true);
        f.set(null, null);
        ime = IMEInterface.getInstance(RuntimeEnvironment.getApplication());
        ime.setPool(new StringBuilderPool());
        // Resetting after the pool is set starts each test with nothing composing.
        ime.reset();
    }

    private void type(int board, int imeType, String keys) {
        ime.setMode(IMEInterface.makeIMEMode(board, imeType));
        // The reset after setMode drops keys typed under an earlier mode in the same test.
        ime.reset();
        for (char c : keys.toCharArray())
            ime.handleInput(c, 0);
    }

    private String composing() {
        char[] buf = new char[100];
        ime.getComposingTextNativePublic(buf, 101);
        // Unused slots stay '\0', and stripping them leaves only the composed characters.
        return new String(buf).replace("\0", "");
    }

    /** CandidatePager.loadFirstPage: rewind, then one page of words. */
    private List<String> firstPage() {
        // appendCandidateWords appends, so the list is cleared first to hold only this page.
        words.clear();
        ime.handleInput(-221, 0);
        ime.appendCandidateWords(words, counters, 32);
        return texts(words);
    }

    private static List<String> texts(List<CharSequence> list) {
        List<String> out = new ArrayList<>();
        for (CharSequence cs : list)
            out.add(cs == null ? null : cs.toString());
        return out;
    }

    @Test
    public void pinyinLettersGiveWordsAndSelectingDropsTheirKeys() {
        // The latest toast must already be check_key before any key is typed, so it comes from the
        // calls in setUp.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_key),
                ShadowToast.getTextOfLatestToast());
        type(2, 2, "nihao");
        assertEquals("nihao", composing());
        List<String> page = firstPage();
        assertEquals("你好", page.get(0));
        // a word for the first syllable only leaves the rest composing
        int ni = page.indexOf("你");
        assertTrue(ni > 0);
        // The candidate index goes in the low bits with 0x10000 set. Picking 你 consumes "ni", so
        // only "hao" stays composing.
        ime.handleInput(-255, 0, 0x10000 | ni);
        assertEquals("hao", composing());
        assertEquals("好", firstPage().get(0));
        // Index 0 with the same flag takes the top word. Because it covers every remaining key,
        // the call reports IME_COMMITTED_TEXT and composing empties.
        assertEquals(IMEInterface.IME_COMMITTED_TEXT, ime.handleInput(-255, 0, 0x10000));
        assertEquals("", composing());
    }

    @Test
    public void keypadDigitsGivePinyinChoices() {
        // On a phone keypad n, i, h, a, o sit on 6, 4, 4, 2, 6, so these digits spell nihao.
        type(1, 2, "64426");
        assertEquals("nihao", composing());
        // The cache takes spellings from mCodeSource. Asking for index 0 makes it fill its
        // candidate list.
        CandidateCache codes = new CandidateCache(32);
        codes.setProvider(ime.mCodeSource);
        codes.ensureCandidateAt(0);
        List<String> choices = texts(codes.candidates);
        assertTrue(choices.contains("ni") && choices.contains("mi"));
        assertEquals("m", choices.get(choices.size() - 3));
        assertEquals("你好", firstPage().get(0));
        // choosing a spelling fixes those keys
        ime.handleInput(-255, 0x1000000 | choices.indexOf("mi"));
        assertTrue(composing().startsWith("mi"));
        // Once "mi" is fixed, 你好, which needs "ni", must drop out of the candidates.
        assertTrue(!firstPage().contains("你好"));
    }

    @Test
    public void strokeKeysGiveCharacters() {
        type(1, 3, "12");
        assertEquals("一丨", composing());
        assertTrue(firstPage().contains("十"));
        type(1, 3, "62");
        // Key 6 shows as * and the page still holds 十, whose strokes are 一丨, so * can match 一.
        assertEquals("*丨", composing());
        assertTrue(firstPage().contains("十"));
    }

    @Test
    public void secondPageFollowsTheFirst() {
        type(2, 2, "yi");
        List<String> first = firstPage();
        // "yi" has more than 32 candidates, so the first page is full.
        assertEquals(32, first.size());
        // The next page is appended to the same list, so entries from index 32 on are the second
        // page and must not repeat the first.
        ime.handlePageDown(words, counters, 32);
        List<String> all = texts(words);
        assertTrue(all.size() > 32);
        assertNotEquals(first.get(0), all.get(32));
        assertTrue(first.indexOf(all.get(32)) < 0);
        // the page-relative index plus 32 selects on the second page
        ime.handleInput(-255, 0, 0x10000 | 32);
        assertEquals("", composing());
    }

    @Test
    public void wordRecordCountsJoinTheirHighAndLowChars() throws Exception {
        Method split = IMEInterface.class.getDeclaredMethod("splitNewCandidates", char[].class, int.class,
                List.class, List.class, int.class);
        split.setAccessible(true);
        // [len][word][info][candidateCount][dictCount high, low][goodCount high, low]
        split.invoke(ime, new char[] {2, '你', '好', 0, 1, 1, 2, 3, 4}, 1, words, counters, 0);
        // A count is the high char shifted 16 bits plus the low one: 1 and 2 give 65538, and 3 and
        // 4 give 196612.
        assertEquals((1 << 16) + 2, counters.get(0).dictCount);
        assertEquals((3 << 16) + 4, counters.get(0).goodCount);
    }
}
