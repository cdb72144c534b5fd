/*
 * Turns a key code into an index for a named input mode and keeps per-mode lists of candidate
 * keys. Callers pass mode names from BaseKeyHandler.getInputModeName or the literals "num" and
 * "zhuhe". mapKeyToIndex returns -1 for keys a mode does not map; CandidateKeyHandler runs indices
 * above 1000 as actions and looks smaller ones up as keys. The instance is a lazily created
 * singleton shared by all handlers.
 */
package com.wellelor.keyhandling;

import android.view.KeyEvent;

import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard2.KeyboardLayouts;
import com.wellelor.superime.SuperIMEService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Class that manages key code to index mappings.
 */
public class KeyCodeMapper {
    /**
     * Bound only on the first getInstance call; later calls return the same instance with the
     * first service, whatever they pass.
     */
    SuperIMEService service;

    private KeyCodeMapper() {

    }

    /**
     * Lists stored by mode name, checked before the "num" fallback in getCandidates.
     */
    Map<String, LinkedList<KeyData>> candidateLists = new HashMap<String, LinkedList<KeyData>>();

    private static KeyCodeMapper instance;

    public static KeyCodeMapper getInstance(SuperIMEService service) {
        if (instance == null) {
            instance = new KeyCodeMapper();
            instance.service = service;
        }
        return instance;
    }

    /**
     * A stored list wins. Otherwise "num" in any letter case gets the numpad keys from
     * KeyboardLayouts, fetched again on each call, and any other mode gets null.
     */
    public LinkedList<KeyData> getCandidates(String mode) {
        LinkedList<KeyData> candidateList = null;
        if (candidateLists.containsKey(mode)) {
            candidateList = candidateLists.get(mode);
        }
        if (candidateList == null) {
            if (mode.equalsIgnoreCase("num")) {
                candidateList = KeyboardLayouts.getNumpadKeys();
            }
        }
        return candidateList;
    }

    /**
     * A null mode gives -1.
     */
    public int mapKeyToIndex(String mode, int keyCode) {
        if (mode == null) {
            return -1;
        }
        // "zhuhe" uses only its own table and returns before the shared steps, so digit keys give
        // -1 here; for example Q gives 49 and P gives 48.
        if (mode.equals("zhuhe")) {
            // the top letter row stands for the digit characters
            int index = -1;
            switch (keyCode) {
                case KeyEvent.KEYCODE_Q:
                    index = 49;
                    break;
                case KeyEvent.KEYCODE_W:
                    index = 50;
                    break;
                case KeyEvent.KEYCODE_E:
                    index = 51;
                    break;
                case KeyEvent.KEYCODE_R:
                    index = 52;
                    break;
                case KeyEvent.KEYCODE_T:
                    index = 53;
                    break;
                case KeyEvent.KEYCODE_Y:
                    index = 54;
                    break;
                case KeyEvent.KEYCODE_U:
                    index = 55;
                    break;
                case KeyEvent.KEYCODE_I:
                    index = 56;
                    break;
                case KeyEvent.KEYCODE_O:
                    index = 57;
                    break;
                case KeyEvent.KEYCODE_P:
                    index = 48;
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    index = 1002;
                    break;
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                    index = 1003;
                    break;
                case KeyEvent.KEYCODE_L:
                    index = 1008;
                    break;
            }
            return index;
        }
        // For every other mode, L, left shift and ENTER are mapped first and the mode blocks below
        // add digit keys; mode names matched by no block, such as "NO", map only these three.
        int index = -1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_L:
                index = 1008;
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                index = 1003;
                break;
            case KeyEvent.KEYCODE_ENTER:
                index = 1002;
                break;
        }

        // "num" matches in any letter case; KEYCODE_5 (12) gives 12 - 7 + 48 = 53.
        if (mode.equalsIgnoreCase("num")) {
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                index = keyCode - KeyEvent.KEYCODE_0 + 48;  // digit characters '0'..'9'
            }
        }

        // "pyphone" matches in any letter case but "enphone" only exactly. KEYCODE_2 (9) gives 9 +
        // 49 - 8 = 50 and KEYCODE_0 (7) gives 48, while KEYCODE_1 returns 1008 at once.
        if (mode.equals("enphone") || mode.equalsIgnoreCase("pyphone")) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    index = keyCode + 49 - KeyEvent.KEYCODE_1;
                    break;
                case KeyEvent.KEYCODE_1:
                    return 1008;
            }
        }

        // half_qb and bihua map keys 0 to 7 and 9 the same way, with key 1 returning 49 at once;
        // they differ only on key 8, which gives 2000 here and 1007 in bihua.
        if (mode.equals("half_qb")) {
            //HALF
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    index = 1009;
                    break;
                case KeyEvent.KEYCODE_1:
                    return 49;
                case KeyEvent.KEYCODE_2:
                    index = 50;
                    break;
                case KeyEvent.KEYCODE_3:
                    index = 51;
                    break;
                case KeyEvent.KEYCODE_4:
                    index = 52;
                    break;
                case KeyEvent.KEYCODE_5:
                    index = 53;
                    break;
                case KeyEvent.KEYCODE_6:
                    index = 54;
                    break;
                case KeyEvent.KEYCODE_7:
                    index = 55;
                    break;
                case KeyEvent.KEYCODE_8:
                    index = 2000;
                    break;
                case KeyEvent.KEYCODE_9:
                    index = 1008;
                    break;
            }
        }

        if (mode.equals("bihua")) {
            //BIHUA
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    index = 1009;
                    break;
                case KeyEvent.KEYCODE_1:
                    return 49;
                case KeyEvent.KEYCODE_2:
                    index = 50;
                    break;
                case KeyEvent.KEYCODE_3:
                    index = 51;
                    break;
                case KeyEvent.KEYCODE_4:
                    index = 52;
                    break;
                case KeyEvent.KEYCODE_5:
                    index = 53;
                    break;
                case KeyEvent.KEYCODE_6:
                    index = 54;
                    break;
                case KeyEvent.KEYCODE_7:
                    index = 55;
                    break;
                case KeyEvent.KEYCODE_8:
                    index = 1007;
                    break;
                case KeyEvent.KEYCODE_9:
                    index = 1008;
                    break;
            }
        }

        // In "qb", keys 1, 4 and 7 give 49, 50 and 51, keys 2, 5 and 8 give 52, 53 and 54, and
        // keys 0, 3, 6 and 9 give indices of 1000 or more.
        if (mode.equals("qb")) {
            //QUANQING
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    index = 1009;
                    break;
                case KeyEvent.KEYCODE_1:
                    index = 49;
                    break;
                case KeyEvent.KEYCODE_2:
                    index = 52;
                    break;
                case KeyEvent.KEYCODE_3:
                    index = 2000;
                    break;
                case KeyEvent.KEYCODE_4:
                    index = 50;
                    break;
                case KeyEvent.KEYCODE_5:
                    index = 53;
                    break;
                case KeyEvent.KEYCODE_6:
                    index = 1007;
                    break;
                case KeyEvent.KEYCODE_7:
                    index = 51;
                    break;
                case KeyEvent.KEYCODE_8:
                    index = 54;
                    break;
                case KeyEvent.KEYCODE_9:
                    index = 1008;
                    break;
            }
        }
        // Keys that no table matched stay at -1.
        return index;
    }
}
