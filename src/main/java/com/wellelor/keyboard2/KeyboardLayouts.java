/*
 * Builds the input method's keyboard layouts. Each build method computes a list of Rect cells in
 * pixels from the screen width and KeyboardState.keyboardViewHeight, pairs it with a KeyData list
 * so that rect i is the area of key i, and caches the result in a field. Grids fill row by row
 * with a 1 px margin at the left and top and a 1 px gap between cells, and each new cell is
 * usually placed from the previous cell's right or bottom edge. The symbol panel is built in a
 * fixed order: the category tab column, then the candidate grid beside it, whose last cell places
 * the pager row. Candidate strings come from string-array resources chosen by symbol category and
 * page, and one shared instance holds the service and the cached layouts until clearLayouts drops
 * them.
 */
package com.wellelor.keyboard2;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.wellelor.candidate.SymbolPanel;
import com.wellelor.candidate.SymbolPanel.SymbolCategory;
import com.wellelor.g.log.AppLogger;
import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard.KeyboardLayout;
import com.wellelor.keyboard.KeyboardState;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

import java.util.LinkedList;
import java.util.List;

/**
 * Every build method replaces its cached field with a new KeyboardLayout on each call, so a layout
 * returned earlier is not changed afterwards. A change of screen width or keyboard height only
 * shows in layouts built after that change.
 */
public class KeyboardLayouts {

    /**
     * The shared instance, created on the first getInstance call and kept from then on.
     */
    private static KeyboardLayouts instance;

    private int screenWidth;

    private int screenHeight;

    /**
     * Source of the Resources for the candidate string arrays, of the keyboard and candidate views
     * measured by buildCategoryTabLayout, and of the context passed to DisplayUtils.
     */
    private SuperIMEService service;

    /**
     * Records the display size once. The build methods do not read these fields: they ask
     * DisplayUtils for the width and KeyboardState for the height on every call.
     */
    private KeyboardLayouts(SuperIMEService service) {
        DisplayMetrics dm = service.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        this.service = service;
    }

    /**
     * Creates the instance lazily from the first service passed in. Later calls return that same
     * instance and ignore their argument, even when it is a different service.
     */
    public static KeyboardLayouts getInstance(final SuperIMEService service) {
        if (instance == null) {
            instance = new KeyboardLayouts(service);
        }
        return instance;
    }

    /**
     * 生成qwenty键盘
     */
    private KeyboardLayout qwertyLayout;

    /**
     * Builds the 35-cell QWERTY grid in four rows. Row one has ten keys. Row two has nine keys
     * shifted right by half a key. Row three has a 1.5-wide key, seven keys and a last key
     * stretched to the right edge. Row four has three narrow keys, one double-width key and three
     * narrow keys. The list from getQwertyKeys must follow this cell order, since key i is drawn
     * in rect i.
     */
    public KeyboardLayout buildQwertyLayout() {
        LinkedList<KeyData> keys = getQwertyKeys();
        qwertyLayout = new KeyboardLayout();

        int widthPixels = DisplayUtils.getScreenWidth(service);
        // The keyboard height comes from KeyboardState.keyboardViewHeight. Four rows plus five 1 px
        // gaps make buttonHeight (h - 5) / 4.
        int heightPixels = KeyboardState.keyboardViewHeight;

        // Ten keys and eleven 1 px margins share the width. On a 1080 px screen buttonWidth = 1069
        // / 10 = 106, and the tenth key ends at 1 + 10 * 106 + 9 = 1070, so the remainder of the
        // integer division stays unused on the right.
        int buttonWidth = (widthPixels - 11) / 10;
        int buttonHeight = (heightPixels - 5) / 4;

        LinkedList<Rect> rects = qwertyLayout.getRects();
        // Each later cell in a row starts 1 px right of the previous cell's right edge and copies
        // its top and bottom, so the nine appended cells follow at steps of buttonWidth + 1.
        rects.add(new Rect(1, 1, 1 + buttonWidth, 1 + buttonHeight));
        for (int i = 0; i < 9; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
        }
        // The second row is indented by half a key, to 106 / 2 + 1 = 54 for 106 px keys, and
        // starts one row lower: its top is the previous bottom plus 1.
        rects.add(new Rect((buttonWidth / 2) + 1, rects.getLast().bottom + 1, (buttonWidth / 2) + 1 + buttonWidth, rects.getLast().bottom + buttonHeight + 1));
        for (int i = 0; i < 8; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
        }
        // The third row's first key is 1.5 keys wide, and the double product is truncated to int.
        // With 106 px keys the right edge is (int) (1 + 159.0) = 160, and the next seven keys end
        // at 160 + 7 * 107 = 909.
        rects.add(new Rect(1, rects.getLast().bottom + 1, (int) (1 + buttonWidth * 1.5), rects.getLast().bottom + 1 + buttonHeight));
        for (int i = 0; i < 7; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
        }
        // The last key of the third row ends 1 px before the screen's right edge, so it takes up
        // the remaining width. It holds delete at index 27.
        rects.add(new Rect(rects.getLast().right + 1, rects.getLast().top, widthPixels - 1, rects.getLast().bottom));

        // The fourth row holds six narrow keys and one key two buttonWidths wide, with eight 1 px
        // margins. For a 1080 px screen and 106 px keys this gives (1080 - 8 - 212) / 6 = 143.
        int narrowButtonWidth = (widthPixels - 8 - buttonWidth * 2) / 6;

        // The three narrow keys that open the fourth row span 1..144, 145..288 and 289..432 with
        // the numbers above.
        rects.add(new Rect(1, rects.getLast().bottom + 1, 1 + narrowButtonWidth, rects.getLast().bottom + 1 + buttonHeight));
        for (int i = 0; i < 2; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(last.right + 1, last.top, last.right + narrowButtonWidth + 1, last.bottom));
        }
        // The double-width cell is index 31, which holds the space key in getQwertyKeys. In the
        // example it spans 433..645.
        rects.add(new Rect(rects.getLast().right + 1, rects.getLast().top, rects.getLast().right + 1 + buttonWidth * 2, rects.getLast().bottom));

        // Three more narrow cells close the row. In the example the last one ends at 1077, a
        // little short of the screen edge because of the rounding in narrowButtonWidth.
        for (int i = 0; i < 3; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(last.right + 1, last.top, last.right + narrowButtonWidth + 1, last.bottom));
        }

        for (int i = 0; i < rects.size(); i++) {
            keys.set(i, keys.get(i));
        }
        // Rects and keys are stored side by side. Their counts agree only because getQwertyKeys
        // returns 35 entries in this same row order.
        qwertyLayout.setRects(rects);
        qwertyLayout.setKeys(keys);
        return qwertyLayout;
    }

    /**
     * Holds the layout from either buildHalfLayout or buildSplitLayout, whichever ran last.
     */
    private KeyboardLayout halfLayout;

    /**
     * The side chosen by the most recent buildHalfLayout call. It stays null until that method has
     * run once.
     */
    public Boolean leftHalf;

    /**
     * Builds a uniform 4 x 4 grid across the full screen width and fills it with the left or the
     * right half's key list. Both lists have 16 entries, one per cell.
     */
    public KeyboardLayout buildHalfLayout(boolean isLeftHalf) {
        AppLogger.debug(this, " isLeftHalf" + isLeftHalf);
        leftHalf = isLeftHalf;
        halfLayout = new KeyboardLayout();

        int widthPixels = DisplayUtils.getScreenWidth(service);

        int heightPixels = KeyboardState.keyboardViewHeight;

        // Four columns and five 1 px margins share the width. On a 1080 px screen (1080 - 5) / 4 =
        // 268, which gives columns 1..269, 270..538, 539..807 and 808..1076.
        int buttonWidth = (widthPixels - 5 - 0) / 4;
        int buttonHeight = (heightPixels - 5) / 4;

        LinkedList<KeyData> keys;
        if (isLeftHalf) {
            keys = getLeftHalfKeys();
        } else {
            keys = getRightHalfKeys();
        }

        LinkedList<Rect> rects = halfLayout.getRects();
        for (int i = 0; i < 4; i++) {
            // Row i starts at 1 + i * (buttonHeight + 1) and ends at (i + 1) * (buttonHeight + 1),
            // so each row is buttonHeight tall with a 1 px gap between rows. For buttonHeight 160
            // the second row spans 162..322.
            rects.add(new Rect(1, 1 + i * buttonHeight + i * 1, 1 + buttonWidth + 0, (i + 1) * (1 + buttonHeight)));
            for (int j = 0; j < 3; j++) {
                Rect last = rects.getLast();
                rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
            }
        }

        for (int i = 0; i < rects.size(); i++) {
            keys.set(i, keys.get(i));
        }
        halfLayout.setRects(rects);
        halfLayout.setKeys(keys);
        return halfLayout;
    }

    /**
     * Right-half key list in grid order: three single keys, delete, three combination keys, enter,
     * then the shared lower rows. Each entry carries the same code as the entry at the same index
     * of getLeftHalfKeys ((int) '1' equals 49, and so on), so the two lists differ only in their
     * labels.
     */
    public LinkedList<KeyData> getRightHalfKeys() {
        LinkedList<KeyData> rightHalfKeys = new LinkedList<KeyData>();
        rightHalfKeys.add(KeyData.keyForTextType("4", 49, 0));
        rightHalfKeys.add(KeyData.keyForTextType("5", 50, 0));
        rightHalfKeys.add(KeyData.keyForTextType("6", 51, 0));
        rightHalfKeys.add(KeyData.keyForCodeLabel(R.drawable.by_keyboard_delete, KeyEvent.KEYCODE_DEL, 102, "删除"));
        rightHalfKeys.add(KeyData.keyForTextType("45", 52, 0));
        rightHalfKeys.add(KeyData.keyForTextType("46", 53, 0));
        rightHalfKeys.add(KeyData.keyForTextType("56", 54, 0));
        rightHalfKeys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_return, KeyEvent.KEYCODE_ENTER, 102));

        rightHalfKeys.add(KeyData.keyForTextType("456", 55, 0));
        rightHalfKeys.add(KeyData.keyForTextType("空半方", 2000, 0));
        rightHalfKeys.add(KeyData.keyForText("符号", 1000));

        // Index 11 ends the third row. The codes 1000, 1001 and 1002 for 符号, 123 and 中/En are the
        // same ones used by the other key lists in this class.
        rightHalfKeys.add(KeyData.keyForText("123", 1001));

        rightHalfKeys.add(KeyData.keyForText("，", (int) '，'));
        rightHalfKeys.add(KeyData.keyForCodeLabel(R.drawable.by_keyboard_space, KeyEvent.KEYCODE_SPACE, 102, "空格"));
        rightHalfKeys.add(KeyData.keyForText("。", (int) '。'));
        rightHalfKeys.add(KeyData.keyForUpDown("中", "En", 1002));
        return rightHalfKeys;
    }

    /**
     * Left-half key list with 16 entries in the same positions and with the same codes as
     * getRightHalfKeys.
     */
    public LinkedList<KeyData> getLeftHalfKeys() {
        LinkedList<KeyData> leftHalfKeys = new LinkedList<KeyData>();
        leftHalfKeys.add(KeyData.keyForTextType("1", (int) '1', 0));
        leftHalfKeys.add(KeyData.keyForTextType("2", (int) '2', 0));
        leftHalfKeys.add(KeyData.keyForTextType("3", (int) '3', 0));
        leftHalfKeys.add(KeyData.keyForCodeLabel(R.drawable.by_keyboard_delete, KeyEvent.KEYCODE_DEL, 102, "删除"));

        leftHalfKeys.add(KeyData.keyForTextType("12", 52, 0));
        leftHalfKeys.add(KeyData.keyForTextType("13", 53, 0));
        leftHalfKeys.add(KeyData.keyForTextType("23", 54, 0));
        leftHalfKeys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_return, KeyEvent.KEYCODE_ENTER, 102));

        leftHalfKeys.add(KeyData.keyForTextType("123", 55, 0));
        leftHalfKeys.add(KeyData.keyForTextType("空半方", 2000, 0));
        leftHalfKeys.add(KeyData.keyForText("符号", 1000));

        leftHalfKeys.add(KeyData.keyForText("123", 1001));

        leftHalfKeys.add(KeyData.keyForText("，", (int) '，'));
        leftHalfKeys.add(KeyData.keyForCodeLabel(R.drawable.by_keyboard_space, KeyEvent.KEYCODE_SPACE, 102, "空格"));
        leftHalfKeys.add(KeyData.keyForText("。", (int) '。'));
        leftHalfKeys.add(KeyData.keyForUpDown("中", "En", 1002));
        return leftHalfKeys;
    }

    /**
     * Builds the same full-width 4 x 4 grid as buildHalfLayout, filled from getSplitKeys. The
     * result is stored in halfLayout, so it replaces any half layout cached before, and leftHalf
     * is left unchanged.
     */
    public KeyboardLayout buildSplitLayout() {
        halfLayout = new KeyboardLayout();

        int widthPixels = DisplayUtils.getScreenWidth(service);

        int heightPixels = KeyboardState.keyboardViewHeight;

        int buttonWidth = (widthPixels - 5 - 0) / 4;
        int buttonHeight = (heightPixels - 5) / 4;

        LinkedList<KeyData> keys = getSplitKeys();

        LinkedList<Rect> rects = halfLayout.getRects();
        for (int i = 0; i < 4; i++) {
            rects.add(new Rect(1, 1 + i * buttonHeight + i * 1, 1 + buttonWidth + 0, (i + 1) * (1 + buttonHeight)));
            for (int j = 0; j < 3; j++) {
                Rect last = rects.getLast();
                rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
            }
        }
        for (int i = 0; i < rects.size(); i++) {
            keys.set(i, keys.get(i));
        }
        halfLayout.setRects(rects);
        halfLayout.setKeys(keys);
        return halfLayout;
    }

    /**
     * Split key list with 16 entries. The first two columns of the top three rows hold the digits
     * 1-3 and 4-6, reading down each column. The third column holds 分隔, 清空 and 符号, and the last
     * row matches the half layouts.
     */
    public LinkedList<KeyData> getSplitKeys() {
        LinkedList<KeyData> splitKeys = new LinkedList<KeyData>();
        splitKeys.add(KeyData.keyForTextType("1", (int) '1', 0));
        splitKeys.add(KeyData.keyForTextType("4", (int) '4', 0));
        splitKeys.add(KeyData.keyForTextType("分隔", 2000, 0));
        splitKeys.add(KeyData.keyForCodeLabel(R.drawable.by_keyboard_delete, KeyEvent.KEYCODE_DEL, 102, "删除"));

        splitKeys.add(KeyData.keyForTextType("2", (int) '2', 0));
        splitKeys.add(KeyData.keyForTextType("5", (int) '5', 0));
        splitKeys.add(KeyData.keyForText("清空", 1007));
        splitKeys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_return, KeyEvent.KEYCODE_ENTER, 102));

        splitKeys.add(KeyData.keyForTextType("3", (int) '3', 0));
        splitKeys.add(KeyData.keyForTextType("6", (int) '6', 0));
        splitKeys.add(KeyData.keyForText("符号", 1000));

        splitKeys.add(KeyData.keyForText("123", 1001));

        splitKeys.add(KeyData.keyForText("，", (int) '，'));
        splitKeys.add(KeyData.keyForCodeLabel(R.drawable.by_keyboard_space, KeyEvent.KEYCODE_SPACE, 102, "空格"));
        splitKeys.add(KeyData.keyForText("。", (int) '。'));
        splitKeys.add(KeyData.keyForUpDown("中", "En", 1002));
        return splitKeys;
    }

    private KeyboardLayout strokeLayout;

    /**
     * Builds a 4 x 4 grid shifted right by the pixel value dpToPx returns for 48, then a five-key
     * column filling that left strip. The 16 grid cells come first and the 5 column cells after
     * them, matching the 21 entries of getStrokeKeys.
     */
    public KeyboardLayout buildStrokeLayout() {
        strokeLayout = new KeyboardLayout();
        int widthPixels = DisplayUtils.getScreenWidth(service);

        int heightPixels = KeyboardState.keyboardViewHeight;

        // The left strip and five margins come off the width before it is divided by four. If
        // dpToPx(service, 48) returns 144 on a 1080 px screen, buttonWidth = (1080 - 5 - 144) / 4
        // = 232 and the first grid column spans 145..377.
        int buttonWidth = (widthPixels - 5 - DisplayUtils.dpToPx(service, 48)) / 4;
        int buttonHeight = (heightPixels - 5) / 4;

        LinkedList<KeyData> keys = getStrokeKeys();

        LinkedList<Rect> rects = strokeLayout.getRects();
        for (int i = 0; i < 4; i++) {
            rects.add(new Rect(1 + DisplayUtils.dpToPx(service, 48), 1 + i * buttonHeight + i * 1, 1 + buttonWidth + DisplayUtils.dpToPx(service, 48), (i + 1) * (1 + buttonHeight)));
            for (int j = 0; j < 3; j++) {
                Rect last = rects.getLast();
                rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
            }
        }

        // 左侧一列五个按钮
        int leftButtonWidth = DisplayUtils.dpToPx(service, 48) - 1;
        // Two px come off the height before it is split into five keys with four 1 px gaps. For a
        // 645 px keyboard this gives (643 - 4) / 5 = 127.
        heightPixels -= 2;
        int leftButtonHeight = (heightPixels - 4) / 5;

        // The left column starts 1 px from the left edge and ends 1 px before the grid. With the
        // numbers above its keys start at tops 1, 129, 257, 385 and 513, and the last ends at 640.
        rects.add(new Rect(1, 1, leftButtonWidth + 1, 1 + leftButtonHeight));
        for (int i = 0; i < 4; i++) {
            Rect last = rects.getLast();
            // Each left-column key sits leftButtonHeight + 1 below the one before it, at the same
            // x range.
            rects.add(new Rect(1, last.top + leftButtonHeight + 1, leftButtonWidth + 1, last.bottom + leftButtonHeight + 1));
        }

        for (int i = 0; i < rects.size(); i++) {
            keys.set(i, keys.get(i));
        }
        strokeLayout.setRects(rects);
        strokeLayout.setKeys(keys);
        return strokeLayout;
    }

    /**
     * Stroke key list. Entries 0-15 fill the 4 x 4 grid row by row, and entries 16-20 (the comma,
     * full stop, question mark, exclamation mark and 符号) fill the left column from top to bottom.
     */
    public LinkedList<KeyData> getStrokeKeys() {
        LinkedList<KeyData> strokeKeys = new LinkedList<KeyData>();
        strokeKeys.add(KeyData.keyForUpDownType("1", "一", (int) '1', 3));
        strokeKeys.add(KeyData.keyForUpDownType("2", "|", (int) '2', 3));
        strokeKeys.add(KeyData.keyForUpDownType("3", "\u4e3f ", (int) '3', 3));
        strokeKeys.add(KeyData.keyForCodeLabel(R.drawable.by_keyboard_delete, KeyEvent.KEYCODE_DEL, 102, "删除"));

        strokeKeys.add(KeyData.keyForUpDownType("4", "\u4e36", (int) '4', 3));
        strokeKeys.add(KeyData.keyForUpDownType("5", "\u3125 ", (int) '5', 3));

        strokeKeys.add(KeyData.keyForUpDownType("6", "通配", (int) '6', 3));
        strokeKeys.add(KeyData.keyForText("0", (int) '0'));

        strokeKeys.add(KeyData.keyForUpDownType("7", "分词", (int) '7', 3));
        strokeKeys.add(KeyData.keyForUpDownType("8", ":", (int) ':', 3));

        strokeKeys.add(KeyData.keyForUpDownType("9", ";", (int) ';', 3));
        strokeKeys.add(KeyData.keyForText("清空", 1007));

        strokeKeys.add(KeyData.keyForText("123", 1001));
        strokeKeys.add(KeyData.keyForCodeLabel(R.drawable.by_keyboard_space, KeyEvent.KEYCODE_SPACE, 102, "空格"));
        strokeKeys.add(KeyData.keyForUpDown("中", "En", 1002));

        strokeKeys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_return, KeyEvent.KEYCODE_ENTER, 102));

        strokeKeys.add(KeyData.keyForText(",", (int) ','));
        strokeKeys.add(KeyData.keyForText(".", (int) '.'));
        strokeKeys.add(KeyData.keyForText("?", (int) '?'));
        strokeKeys.add(KeyData.keyForText("!", (int) '!'));
        strokeKeys.add(KeyData.keyForText("符号", 1000));
        return strokeKeys;
    }

    private KeyboardLayout alphabetLayout;

    /**
     * Builds the alphabet grid: three full rows of four, a fourth row whose first cell is split
     * into two narrower keys, and the same five-key left column as the stroke layout. That makes
     * 22 cells for the 22 entries of getAlphabetKeys.
     */
    public KeyboardLayout buildAlphabetLayout() {
        alphabetLayout = new KeyboardLayout();
        int widthPixels = DisplayUtils.getScreenWidth(service);

        int heightPixels = KeyboardState.keyboardViewHeight;

        int buttonWidth = (widthPixels - 5 - DisplayUtils.dpToPx(service, 48)) / 4;
        int buttonHeight = (heightPixels - 5) / 4;

        LinkedList<KeyData> keys = getAlphabetKeys();

        LinkedList<Rect> rects = alphabetLayout.getRects();
        for (int i = 0; i < 3; i++) {
            rects.add(new Rect(1 + DisplayUtils.dpToPx(service, 48), 1 + i * buttonHeight + i * 1, 1 + buttonWidth + DisplayUtils.dpToPx(service, 48), (i + 1) * (1 + buttonHeight)));
            for (int j = 0; j < 3; j++) {
                Rect last = rects.getLast();
                rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
            }
        }

        // The first half of the split cell runs from the grid's left edge to (1 + buttonWidth) / 2
        // past the strip. With 232 px keys and a 144 px strip it spans 145..260.
        rects.add(new Rect(1 + DisplayUtils.dpToPx(service, 48), rects.getLast().bottom + 1, (1 + buttonWidth) / 2 + DisplayUtils.dpToPx(service, 48), rects.getLast().bottom + 1 + buttonHeight));

        // The second half ends where a full first-column cell ends, at buttonWidth + 1 + strip =
        // 377. This keeps the three remaining cells in line with the rows above, starting at 378.
        rects.add(new Rect(rects.getLast().right + 1, rects.getLast().top, buttonWidth + 1 + DisplayUtils.dpToPx(service, 48), rects.getLast().bottom));

        for (int i = 0; i < 3; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
        }

        // 左侧一列五个按钮
        int leftButtonWidth = DisplayUtils.dpToPx(service, 48) - 1;
        // Sizes the left column the same way as buildStrokeLayout.
        heightPixels -= 2;
        int leftButtonHeight = (heightPixels - 4) / 5;

        rects.add(new Rect(1, 1, leftButtonWidth + 1, 1 + leftButtonHeight));
        for (int i = 0; i < 4; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(1, last.top + leftButtonHeight + 1, leftButtonWidth + 1, last.bottom + leftButtonHeight + 1));
        }

        for (int i = 0; i < rects.size(); i++) {
            keys.set(i, keys.get(i));
        }
        alphabetLayout.setRects(rects);
        alphabetLayout.setKeys(keys);
        return alphabetLayout;
    }

    private KeyboardLayout qwertyPunctLayout;

    /**
     * Uses the same cell layout as buildQwertyLayout except for the last cell of the third row.
     * Here that cell is sized from the previous cell's right edge as 2 * buttonWidth - 2 px wide,
     * instead of stretching to the screen edge.
     */
    public KeyboardLayout buildQwertyPunctLayout() {
        // The key list from getQwertyPunctKeys has the apostrophe at index 19, so it lands in the
        // wide first cell of the third row.
        LinkedList<KeyData> keys = getQwertyPunctKeys();
        qwertyPunctLayout = new KeyboardLayout();

        int widthPixels = DisplayUtils.getScreenWidth(service);
        int heightPixels = KeyboardState.keyboardViewHeight;

        int buttonWidth = (widthPixels - 11) / 10;
        int buttonHeight = (heightPixels - 5) / 4;

        LinkedList<Rect> rects = qwertyPunctLayout.getRects();
        rects.add(new Rect(1, 1, 1 + buttonWidth, 1 + buttonHeight));
        for (int i = 0; i < 9; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
        }
        rects.add(new Rect((buttonWidth / 2) + 1, rects.getLast().bottom + 1, (buttonWidth / 2) + 1 + buttonWidth, rects.getLast().bottom + buttonHeight + 1));
        for (int i = 0; i < 8; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
        }
        rects.add(new Rect(1, rects.getLast().bottom + 1, (int) (1 + buttonWidth * 1.5), rects.getLast().bottom + 1 + buttonHeight));
        for (int i = 0; i < 7; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
        }
        rects.add(new Rect(rects.getLast().right + 1, rects.getLast().top, rects.getLast().right + buttonWidth * 2 - 1, rects.getLast().bottom));

        // Sizes the fourth row the same way as buildQwertyLayout: six narrow keys plus one
        // double-width key.
        int narrowButtonWidth = (widthPixels - 8 - buttonWidth * 2) / 6;

        rects.add(new Rect(1, rects.getLast().bottom + 1, 1 + narrowButtonWidth, rects.getLast().bottom + 1 + buttonHeight));
        for (int i = 0; i < 2; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(last.right + 1, last.top, last.right + narrowButtonWidth + 1, last.bottom));
        }
        rects.add(new Rect(rects.getLast().right + 1, rects.getLast().top, rects.getLast().right + 1 + buttonWidth * 2, rects.getLast().bottom));

        for (int i = 0; i < 3; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(last.right + 1, last.top, last.right + narrowButtonWidth + 1, last.bottom));
        }

        for (int i = 0; i < rects.size(); i++) {
            keys.set(i, keys.get(i));
        }
        qwertyPunctLayout.setRects(rects);
        qwertyPunctLayout.setKeys(keys);
        return qwertyPunctLayout;
    }

    private KeyboardLayout numpadLayout;

    /**
     * Builds a 5 x 4 grid across the screen, with five columns and six 1 px margins, filled row by
     * row from the 20 entries of getNumpadKeys. On a 1080 px screen each key is (1080 - 6) / 5 =
     * 214 px wide.
     */
    public KeyboardLayout buildNumpadLayout() {
        numpadLayout = new KeyboardLayout();

        LinkedList<KeyData> keys = getNumpadKeys();
        LinkedList<Rect> rects = numpadLayout.getRects();

        int buttonWidth = (DisplayUtils.getScreenWidth(service) - 6) / 5;
        int buttonHeight = (KeyboardState.keyboardViewHeight - 5) / 4;

        for (int i = 0; i < 4; i++) {
            rects.add(new Rect(1, 1 + i * buttonHeight + i * 1, 1 + buttonWidth, (i + 1) * (1 + buttonHeight)));
            for (int j = 0; j < 4; j++) {
                Rect last = rects.getLast();
                rects.add(new Rect(last.right + 1, last.top, last.right + 1 + buttonWidth, last.bottom));

            }
        }
        numpadLayout.setKeys(keys);
        numpadLayout.setRects(rects);
        return numpadLayout;
    }

    /**
     * Builds the stroke geometry (a 4 x 4 grid plus the five-key left column) filled from
     * getEmojiKeys. The result goes into strokeLayout, so it replaces a cached stroke layout, and
     * a later buildStrokeLayout replaces it in turn.
     */
    public KeyboardLayout buildEmojiLayout() {
        strokeLayout = new KeyboardLayout();
        int widthPixels = DisplayUtils.getScreenWidth(service);

        int heightPixels = KeyboardState.keyboardViewHeight;

        int buttonWidth = (widthPixels - 5 - DisplayUtils.dpToPx(service, 48)) / 4;
        int buttonHeight = (heightPixels - 5) / 4;

        LinkedList<KeyData> keys = getEmojiKeys();

        LinkedList<Rect> rects = strokeLayout.getRects();
        for (int i = 0; i < 4; i++) {
            rects.add(new Rect(1 + DisplayUtils.dpToPx(service, 48), 1 + i * buttonHeight + i * 1, 1 + buttonWidth + DisplayUtils.dpToPx(service, 48), (i + 1) * (1 + buttonHeight)));
            for (int j = 0; j < 3; j++) {
                Rect last = rects.getLast();
                rects.add(new Rect(last.right + 1, last.top, last.right + buttonWidth + 1, last.bottom));
            }
        }

        // 左侧一列五个按钮
        int leftButtonWidth = DisplayUtils.dpToPx(service, 48) - 1;
        heightPixels -= 2;
        int leftButtonHeight = (heightPixels - 4) / 5;

        rects.add(new Rect(1, 1, leftButtonWidth + 1, 1 + leftButtonHeight));
        for (int i = 0; i < 4; i++) {
            Rect last = rects.getLast();
            rects.add(new Rect(1, last.top + leftButtonHeight + 1, leftButtonWidth + 1, last.bottom + leftButtonHeight + 1));
        }

        for (int i = 0; i < rects.size(); i++) {
            keys.set(i, keys.get(i));
        }
        strokeLayout.setRects(rects);
        strokeLayout.setKeys(keys);
        return strokeLayout;
    }

    private KeyboardLayout categoryTabLayout;

    /**
     * Builds a column of five square tabs at the left edge, one per entry of getCategoryTabKeys.
     * The size comes from the live heights of the keyboard and candidate views, which
     * View.getHeight reports as 0 before layout, so the tabs have real size only once both views
     * are laid out.
     */
    public KeyboardLayout buildCategoryTabLayout() {
        categoryTabLayout = new KeyboardLayout();

        LinkedList<Rect> rects = new LinkedList<Rect>();
        LinkedList<KeyData> keys = getCategoryTabKeys();
        int totalHeight = service.keyboardView.getHeight() + service.candidatesView.getHeight();
        // The height of one candidate row, (total - 6) / 5, is subtracted, and the rest holds five
        // squares with six 1 px margins. For a total of 800: 794 / 5 = 158, then (800 - 158 - 6) /
        // 5 = 127, so the tabs start at tops 1, 129, 257, 385 and 513.
        int buttonWidth = (totalHeight - (totalHeight - 6) / 5 - 6) / 5;

        rects.add(new Rect(1, 1, 1 + buttonWidth, 1 + buttonWidth));
        for (int i = 0; i < 4; i++) {
            Rect last = rects.getLast();
            // Each tab keeps the previous tab's left and right edges and moves down by one side
            // length plus 1 px.
            rects.add(new Rect(last.left, last.top + buttonWidth + 1, last.right, last.bottom + buttonWidth + 1));
        }

        categoryTabLayout.setRects(rects);
        categoryTabLayout.setKeys(keys);
        return categoryTabLayout;
    }

    /**
     * Each tab's code equals its position, 0 to 4. The labels use the same names as the five
     * categories checked in getCandidatesForType.
     */
    private LinkedList<KeyData> getCategoryTabKeys() {
        LinkedList<KeyData> list = new LinkedList<KeyData>();
        list.add(KeyData.keyForText("常用", 0));
        list.add(KeyData.keyForText("中文", 1));
        list.add(KeyData.keyForText("英文", 2));
        list.add(KeyData.keyForText("表情", 3));
        list.add(KeyData.keyForText("网络", 4));
        return list;
    }

    private KeyboardLayout candidateLayout;

    /**
     * Builds the 4 x 4 candidate grid to the right of the category tab column. It builds that
     * column first if none is cached, because cell positions depend on the first tab's width. The
     * combined keyboard and candidate heights from KeyboardState are split into five rows: the
     * grid takes four, and buildPagerLayout places the fifth below it.
     */
    public KeyboardLayout buildCandidateLayout(SymbolPanel.SymbolCategory category, int page) {
        candidateLayout = new KeyboardLayout();
        if (categoryTabLayout == null) {
            categoryTabLayout = buildCategoryTabLayout();
        }
        LinkedList<KeyData> keys = getCandidateKeys(category, page);
        LinkedList<Rect> rects = new LinkedList<Rect>();

        int widthPixels = DisplayUtils.getScreenWidth(service);
        int heightPixels = KeyboardState.keyboardViewHeight + KeyboardState.candidateViewHeight;

        // Five rows and six 1 px margins share the combined height. Each grid row starts at 1 + i
        // * (buttonHeight + 1).
        int buttonHeight = (heightPixels - 6) / 5;

        // Four columns share the width left after the tab column and six 1 px margins. With a 1080
        // px screen and 127 px tabs this gives (1080 - 6 - 127) / 4 = 236.
        int buttonWidth = (widthPixels - 6 - categoryTabLayout.getRects().get(0).width()) / 4;

        for (int i = 0; i < 4; i++) {
            int top = 1 + i * buttonHeight + i * 1;
            int bottom = top + buttonHeight;

            for (int j = 0; j < 4; j++) {
                // Column j starts after the tab and j + 2 margins. With the numbers above the
                // columns start at 129, 366, 603 and 840, and the last ends at 1076.
                int left = (j + 2) * 1 + categoryTabLayout.getRects().get(0).width() + j * buttonWidth;
                rects.add(new Rect(left, top, left + buttonWidth, bottom));
            }
        }
        candidateLayout.setRects(rects);
        // Keys come from one resource array for the chosen category and page, and each string
        // takes the cell at its own index.
        candidateLayout.setKeys(keys);
        return candidateLayout;
    }

    /**
     * Joins the candidates of every category in the order SymbolCategory.values() returns them.
     */
    public List<CharSequence> getAllCandidates() {
        return getCandidatesForTypes(SymbolPanel.SymbolCategory.values());
    }

    /**
     * Joins the candidates of the given categories in array order. The first non-empty result
     * becomes the list itself and later results are appended to it, so categories with no
     * candidates add nothing. An empty array returns the initial empty list.
     */
    public List<CharSequence> getCandidatesForTypes(SymbolPanel.SymbolCategory[] symbolTypes) {
        List<CharSequence> symbols = new LinkedList<CharSequence>();
        for (SymbolPanel.SymbolCategory symbolType : symbolTypes) {
            if (symbols == null || symbols.size() == 0) {
                symbols = getCandidatesForType(symbolType);
            } else {
                symbols.addAll(getCandidatesForType(symbolType));
            }
        }
        return symbols;
    }

    /**
     * Collects both pages of strings for one category from its two string-array resources, first
     * page first. A category matching none of the five checks keeps the zero-filled array, which
     * the != 0 test skips, so the result is an empty list.
     */
    public List<CharSequence> getCandidatesForType(SymbolPanel.SymbolCategory symbolType) {
        LinkedList<CharSequence> symbols = new LinkedList<CharSequence>();
        int[] symbolIds = new int[2];
        if (symbolType == SymbolCategory.常用) {
            symbolIds = new int[]{R.array.changyong_first, R.array.changyong_second};
        }
        if (symbolType == SymbolCategory.中文) {
            symbolIds = new int[]{R.array.zhongwen_first, R.array.zhongwen_second};
        }
        if (symbolType == SymbolCategory.英文) {
            symbolIds = new int[]{R.array.yingwen_first, R.array.yingwen_second};
        }
        if (symbolType == SymbolCategory.表情) {
            symbolIds = new int[]{R.array.biaoqing_first, R.array.biaoqing_second};
        }
        if (symbolType == SymbolCategory.网络) {
            symbolIds = new int[]{R.array.wangluo_first, R.array.wangluo_second};
        }
        for (int symbolId : symbolIds) {
            if (symbolId != 0) {
                addStrings(symbols, getResourceStrings(symbolId));
            }
        }
        return symbols;
    }

    /**
     * Reads a string-array resource through the service's Resources. An id that does not exist
     * makes Resources throw NotFoundException.
     */
    private String[] getResourceStrings(int resourceId) {
        return service.getResources().getStringArray(resourceId);
    }

    private void addStrings(LinkedList<CharSequence> list, String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            list.add(strings[i]);
        }
    }

    /**
     * Turns one page of a category's strings into text keys that all carry code 0. Page 1 selects
     * the category's first array, and any other page number, including 0 or a negative one,
     * selects the second.
     */
    public LinkedList<KeyData> getCandidateKeys(SymbolPanel.SymbolCategory type, int page) {
        LinkedList<KeyData> list = new LinkedList<KeyData>();
        String[] strings = null;
        if (type == SymbolCategory.常用) {
            if (page == 1) {
                strings = service.getResources().getStringArray(R.array.changyong_first);
            } else {
                strings = service.getResources().getStringArray(R.array.changyong_second);
            }
        }
        if (type == SymbolCategory.中文) {
            if (page == 1) {
                strings = service.getResources().getStringArray(R.array.zhongwen_first);
            } else {
                strings = service.getResources().getStringArray(R.array.zhongwen_second);
            }
        }
        if (type == SymbolCategory.英文) {
            if (page == 1) {
                strings = service.getResources().getStringArray(R.array.yingwen_first);
            } else {
                strings = service.getResources().getStringArray(R.array.yingwen_second);
            }
        }
        if (type == SymbolCategory.表情) {
            if (page == 1) {
                strings = service.getResources().getStringArray(R.array.biaoqing_first);
            } else {
                strings = service.getResources().getStringArray(R.array.biaoqing_second);
            }
        }
        if (type == SymbolCategory.网络) {
            if (page == 1) {
                strings = service.getResources().getStringArray(R.array.wangluo_first);
            } else {
                strings = service.getResources().getStringArray(R.array.wangluo_second);
            }
        }
        for (int i = 0; i < strings.length; i++) {
            list.add(KeyData.keyForText(strings[i], 0));
        }

        return list;
    }

    private KeyboardLayout pagerLayout;

    /**
     * Builds a row of five equal keys just below the candidate grid. It reads the last cell of
     * candidateLayout, so buildCandidateLayout must have run first, and again after each
     * clearLayouts.
     */
    public KeyboardLayout buildPagerLayout() {
        pagerLayout = new KeyboardLayout();

        LinkedList<Rect> rects = new LinkedList<Rect>();
        LinkedList<KeyData> keys = getPagerKeys();
        // Five keys and six 1 px margins share the full screen width. On a 1080 px screen this
        // gives (1080 - 6) / 5 = 214.
        int buttonWidth = (DisplayUtils.getScreenWidth(service) - 6) / 5;

        Rect last = candidateLayout.getRects().getLast();
        int top = last.bottom + 1;
        // The row starts 1 px below the grid's last cell and copies that cell's height.
        int bottom = top + last.height();
        for (int i = 0; i < 5; i++) {
            // Key i runs from 1 + i * (buttonWidth + 1) to that value plus buttonWidth, and the
            // right-edge expression expands to the same sum. With 214 px keys, key 4 spans
            // 861..1075.
            rects.add(new Rect(1 + i * buttonWidth + i * 1, top, 1 + i + buttonWidth + i * buttonWidth, bottom));
        }
        pagerLayout.setRects(rects);
        pagerLayout.setKeys(keys);
        return pagerLayout;
    }

    /**
     * Each pager code equals its position, 0 to 4, as with the category tabs.
     */
    public LinkedList<KeyData> getPagerKeys() {
        LinkedList<KeyData> list = new LinkedList<KeyData>();
        list.add(KeyData.keyForText("锁定", 0));
        list.add(KeyData.keyForText("上一页", 1));
        list.add(KeyData.keyForText("下一页", 2));
        list.add(KeyData.keyForText("删除", 3));
        list.add(KeyData.keyForText("返回", 4));
        return list;
    }

    /**
     * Drops the cached layouts so the next build computes them again, while leftHalf keeps its
     * value. Afterwards buildCandidateLayout rebuilds the tab column itself, and buildPagerLayout
     * needs a new candidate layout first.
     */
    public void clearLayouts() {
        qwertyLayout = null;
        strokeLayout = null;
        qwertyPunctLayout = null;
        alphabetLayout = null;
        numpadLayout = null;
        categoryTabLayout = null;
        candidateLayout = null;
        pagerLayout = null;
        halfLayout = null;
    }

    /**
     * Lowercase QWERTY key list with 35 entries in the order buildQwertyLayout lays out its cells.
     * Index 19 is shift in the 1.5-wide cell, 27 is delete in the stretched cell, and 31 is space
     * in the double-width cell.
     */
    public static LinkedList<KeyData> getQwertyKeys() {
        LinkedList<KeyData> keys = new LinkedList<KeyData>();
        keys.add(KeyData.keyForUpDown("1", "q", (int) 'q'));
        keys.add(KeyData.keyForUpDown("2", "w", (int) 'w'));
        keys.add(KeyData.keyForUpDown("3", "e", (int) 'e'));
        keys.add(KeyData.keyForUpDown("4", "r", (int) 'r'));
        keys.add(KeyData.keyForUpDown("5", "t", (int) 't'));
        keys.add(KeyData.keyForUpDown("6", "y", (int) 'y'));
        keys.add(KeyData.keyForUpDown("7", "u", (int) 'u'));
        keys.add(KeyData.keyForUpDown("8", "i", (int) 'i'));
        keys.add(KeyData.keyForUpDown("9", "o", (int) 'o'));
        keys.add(KeyData.keyForUpDown("0", "p", (int) 'p'));

        keys.add(KeyData.keyForUpDown("~", "a", (int) 'a'));
        keys.add(KeyData.keyForUpDown("!", "s", (int) 's'));
        keys.add(KeyData.keyForUpDown("@", "d", (int) 'd'));
        keys.add(KeyData.keyForUpDown("#", "f", (int) 'f'));
        keys.add(KeyData.keyForUpDown("$", "g", (int) 'g'));
        keys.add(KeyData.keyForUpDown("%", "h", (int) 'h'));
        keys.add(KeyData.keyForUpDown("&", "j", (int) 'j'));
        keys.add(KeyData.keyForUpDown("*", "k", (int) 'k'));
        keys.add(KeyData.keyForUpDown("?", "l", (int) 'l'));

        keys.add(KeyData.keyForCode(R.drawable.by_keyboard_shift, 1003));
        keys.add(KeyData.keyForUpDown("(", "z", (int) 'z'));
        keys.add(KeyData.keyForUpDown(")", "x", (int) 'x'));
        keys.add(KeyData.keyForUpDown("-", "c", (int) 'c'));
        keys.add(KeyData.keyForUpDown("_", "v", (int) 'v'));
        keys.add(KeyData.keyForUpDown(":", "b", (int) 'b'));
        keys.add(KeyData.keyForUpDown(";", "n", (int) 'n'));
        keys.add(KeyData.keyForUpDown("/", "m", (int) 'm'));
        keys.add(KeyData.keyForCodeLabel(R.drawable.by_keyboard_delete, KeyEvent.KEYCODE_DEL, 102, "删除"));

        keys.add(KeyData.keyForText("符", 1000));
        keys.add(KeyData.keyForText("123", 1001));
        keys.add(KeyData.keyForText("abc", 1006));
        keys.add(KeyData.keyForCodeLabel(R.drawable.by_keyboard_space, KeyEvent.KEYCODE_SPACE, 102, "空格"));
        keys.add(KeyData.keyForUpDown(",", ".", (int) '.'));

        keys.add(KeyData.keyForUpDown("中", "En", 1002));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_return, KeyEvent.KEYCODE_ENTER, 102));
        return keys;
    }

    /**
     * Returns the lowercase list when shift is 0 and an uppercase list for any other value. The
     * uppercase list keeps every index of getQwertyKeys, so it fits the same rects.
     */
    public static LinkedList<KeyData> getQwertyKeysByCase(int shift) {
        if (shift == 0) {
            return getQwertyKeys();
        }
        LinkedList<KeyData> keys = new LinkedList<KeyData>();
        keys.add(KeyData.keyForUpDown("1", "Q", (int) 'Q'));
        keys.add(KeyData.keyForUpDown("2", "W", (int) 'W'));
        keys.add(KeyData.keyForUpDown("3", "E", (int) 'E'));
        keys.add(KeyData.keyForUpDown("4", "R", (int) 'R'));
        keys.add(KeyData.keyForUpDown("5", "T", (int) 'T'));
        keys.add(KeyData.keyForUpDown("6", "Y", (int) 'Y'));
        keys.add(KeyData.keyForUpDown("7", "U", (int) 'U'));
        keys.add(KeyData.keyForUpDown("8", "I", (int) 'I'));
        keys.add(KeyData.keyForUpDown("9", "O", (int) 'O'));
        keys.add(KeyData.keyForUpDown("0", "P", (int) 'P'));

        keys.add(KeyData.keyForUpDown("~", "A", (int) 'A'));
        keys.add(KeyData.keyForUpDown("!", "S", (int) 'S'));
        keys.add(KeyData.keyForUpDown("@", "D", (int) 'D'));
        keys.add(KeyData.keyForUpDown("#", "F", (int) 'F'));
        keys.add(KeyData.keyForUpDown("$", "G", (int) 'G'));
        keys.add(KeyData.keyForUpDown("%", "H", (int) 'H'));
        keys.add(KeyData.keyForUpDown("&", "J", (int) 'J'));
        keys.add(KeyData.keyForUpDown("*", "K", (int) 'K'));
        keys.add(KeyData.keyForUpDown("?", "L", (int) 'L'));
        keys.add(KeyData.keyForCode(R.drawable.by_keyboard_shift, 1003));

        keys.add(KeyData.keyForUpDown("(", "Z", (int) 'Z'));
        keys.add(KeyData.keyForUpDown(")", "X", (int) 'X'));
        keys.add(KeyData.keyForUpDown("-", "C", (int) 'C'));
        keys.add(KeyData.keyForUpDown("_", "V", (int) 'V'));
        keys.add(KeyData.keyForUpDown(":", "B", (int) 'B'));
        keys.add(KeyData.keyForUpDown(";", "N", (int) 'N'));
        keys.add(KeyData.keyForUpDown("/", "M", (int) 'M'));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_delete, KeyEvent.KEYCODE_DEL, 102));

        keys.add(KeyData.keyForText("符", 1000));
        keys.add(KeyData.keyForText("123", 1001));
        keys.add(KeyData.keyForText("abc", 1006));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_space, KeyEvent.KEYCODE_SPACE, 102));
        keys.add(KeyData.keyForUpDown(",", ".", (int) '.'));
        keys.add(KeyData.keyForUpDown("中", "En", 1002));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_return, KeyEvent.KEYCODE_ENTER, 102));
        return keys;
    }

    /**
     * Alphabet key list with 22 entries. Entries 0-11 fill the three full grid rows, 12-13 (中/En
     * and abc) the split cell, 14-16 the rest of the fourth row, and 17-21 the left column from
     * top to bottom.
     */
    public static LinkedList<KeyData> getAlphabetKeys() {
        LinkedList<KeyData> keys = new LinkedList<KeyData>();
        keys.add(KeyData.keyForUpDownType("1", "@;/", (int) '@', 3));
        keys.add(KeyData.keyForUpDownType("2", "abc", (int) '2', 3));
        keys.add(KeyData.keyForUpDownType("3", "def", (int) '3', 3));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_delete, KeyEvent.KEYCODE_DEL, 102));

        keys.add(KeyData.keyForUpDownType("4", "ghi", (int) '4', 3));
        keys.add(KeyData.keyForUpDownType("5", "jkl", (int) '5', 3));
        keys.add(KeyData.keyForUpDownType("6", "mno", (int) '6', 3));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_return, KeyEvent.KEYCODE_ENTER, 102));

        keys.add(KeyData.keyForUpDownType("7", "pqrs", (int) '7', 3));
        keys.add(KeyData.keyForUpDownType("8", "tuv", (int) '8', 3));
        keys.add(KeyData.keyForUpDownType("9", "wxyz", (int) '9', 3));
        keys.add(KeyData.keyForCode(R.drawable.by_keyboard_shift, 1003));

        keys.add(KeyData.keyForUpDown("中", "En", 1002));
        keys.add(KeyData.keyForText("abc", 1006));

        keys.add(KeyData.keyForUpDownType("0", "空格", KeyEvent.KEYCODE_SPACE, 101));

        keys.add(KeyData.keyForText("符号", 1000));
        keys.add(KeyData.keyForText("123", 1001));

        keys.add(KeyData.keyForText(",", (int) ','));
        keys.add(KeyData.keyForText(".", (int) '.'));
        keys.add(KeyData.keyForText("?", (int) '?'));
        keys.add(KeyData.keyForText("!", (int) '!'));
        keys.add(KeyData.keyForText("~", (int) '~'));
        return keys;
    }

    /**
     * qwenty键盘 带标点的qwenty键盘
     */
    public static LinkedList<KeyData> getQwertyPunctKeys() {
        // Key list with 35 entries for buildQwertyPunctLayout. The apostrophe is at 19, and the
        // Chinese comma, space and Chinese full stop are at 30-32, so space sits in the
        // double-width cell at 31.
        LinkedList<KeyData> keys = new LinkedList<KeyData>();
        keys.add(KeyData.keyForUpDown("1", "q", (int) 'q'));
        keys.add(KeyData.keyForUpDown("2", "w", (int) 'w'));
        keys.add(KeyData.keyForUpDown("3", "e", (int) 'e'));
        keys.add(KeyData.keyForUpDown("4", "r", (int) 'r'));
        keys.add(KeyData.keyForUpDown("5", "t", (int) 't'));
        keys.add(KeyData.keyForUpDown("6", "y", (int) 'y'));
        keys.add(KeyData.keyForUpDown("7", "u", (int) 'u'));
        keys.add(KeyData.keyForUpDown("8", "i", (int) 'i'));
        keys.add(KeyData.keyForUpDown("9", "o", (int) 'o'));
        keys.add(KeyData.keyForUpDown("0", "p", (int) 'p'));

        keys.add(KeyData.keyForUpDown("~", "a", (int) 'a'));
        keys.add(KeyData.keyForUpDown("!", "s", (int) 's'));
        keys.add(KeyData.keyForUpDown("@", "d", (int) 'd'));
        keys.add(KeyData.keyForUpDown("#", "f", (int) 'f'));
        keys.add(KeyData.keyForUpDown("$", "g", (int) 'g'));
        keys.add(KeyData.keyForUpDown("%", "h", (int) 'h'));
        keys.add(KeyData.keyForUpDown("&", "j", (int) 'j'));
        keys.add(KeyData.keyForUpDown("*", "k", (int) 'k'));
        keys.add(KeyData.keyForUpDown("?", "l", (int) 'l'));
        keys.add(KeyData.keyForText("'", (int) '\''));

        keys.add(KeyData.keyForUpDown("(", "z", (int) 'z'));
        keys.add(KeyData.keyForUpDown(")", "x", (int) 'x'));
        keys.add(KeyData.keyForUpDown("-", "c", (int) 'c'));
        keys.add(KeyData.keyForUpDown("_", "v", (int) 'v'));
        keys.add(KeyData.keyForUpDown(":", "b", (int) 'b'));
        keys.add(KeyData.keyForUpDown(";", "n", (int) 'n'));
        keys.add(KeyData.keyForUpDown("/", "m", (int) 'm'));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_delete, KeyEvent.KEYCODE_DEL, 102));

        keys.add(KeyData.keyForText("符", 1000));
        keys.add(KeyData.keyForText("123", 1001));
        keys.add(KeyData.keyForText("，", (int) '，'));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_space, KeyEvent.KEYCODE_SPACE, 102));
        keys.add(KeyData.keyForText("。", (int) '。'));

        // The labels here come in the order En then 中, the reverse of the other lists, under the
        // same code 1002.
        keys.add(KeyData.keyForUpDown("En", "中", 1002));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_return, KeyEvent.KEYCODE_ENTER, 102));
        return keys;
    }

    /**
     * 表情数字键盘
     */
    public LinkedList<KeyData> getEmojiKeys() {
        // Key list with 21 entries for buildEmojiLayout. Entries 0-15 fill the grid row by row,
        // ending with En/中, 0/空格, 符号 and 123, and entries 16-20 fill the left column with
        // full-width punctuation and the tilde.
        LinkedList<KeyData> keys = new LinkedList<KeyData>();
        keys.add(KeyData.keyForUpDownType("1", "';/", (int) '\'', 3));
        keys.add(KeyData.keyForUpDownType("2", "abc", (int) '2', 3));
        keys.add(KeyData.keyForUpDownType("3", "def", (int) '3', 3));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_delete, KeyEvent.KEYCODE_DEL, 102));

        keys.add(KeyData.keyForUpDownType("4", "ghi", (int) '4', 3));
        keys.add(KeyData.keyForUpDownType("5", "jkl", (int) '5', 3));
        keys.add(KeyData.keyForUpDownType("6", "mno", (int) '6', 3));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_return, KeyEvent.KEYCODE_ENTER, 102));

        keys.add(KeyData.keyForUpDownType("7", "pqrs", (int) '7', 3));
        keys.add(KeyData.keyForUpDownType("8", "tuv", (int) '8', 3));
        keys.add(KeyData.keyForUpDownType("9", "wxyz", (int) '9', 3));
        keys.add(KeyData.keyForText("表情", 1004));
        keys.add(KeyData.keyForUpDown("En", "中", 1002));

        keys.add(KeyData.keyForUpDownType("0", "空格", KeyEvent.KEYCODE_SPACE, 101));
        keys.add(KeyData.keyForText("符号", 1000));
        keys.add(KeyData.keyForText("123", 1001));

        keys.add(KeyData.keyForText("，", (int) '，'));
        keys.add(KeyData.keyForText("。", (int) '。'));
        keys.add(KeyData.keyForText("？", (int) '？'));
        keys.add(KeyData.keyForText("！", (int) '！'));
        keys.add(KeyData.keyForText("~", (int) '~'));
        return keys;
    }

    /**
     * 数字键盘
     */
    public static LinkedList<KeyData> getNumpadKeys() {

        // Numpad key list with 20 entries, five per row, for buildNumpadLayout. Each row's first
        // column holds a symbol, the last column holds delete, enter, 0/空格 and 返回 in turn, and the
        // bottom row has +, -, 0 and the full stop.
        LinkedList<KeyData> keys = new LinkedList<KeyData>();
        keys.add(KeyData.keyForTextType("@", (int) '@', 0));
        keys.add(KeyData.keyForTextType("1", (int) '1', 0));
        keys.add(KeyData.keyForTextType("2", (int) '2', 0));
        keys.add(KeyData.keyForTextType("3", (int) '3', 0));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_delete, KeyEvent.KEYCODE_DEL, 102));

        keys.add(KeyData.keyForTextType("%", (int) '%', 0));
        keys.add(KeyData.keyForTextType("4", (int) '4', 0));
        keys.add(KeyData.keyForTextType("5", (int) '5', 0));
        keys.add(KeyData.keyForTextType("6", (int) '6', 0));
        keys.add(KeyData.keyForCodeType(R.drawable.by_keyboard_return, KeyEvent.KEYCODE_ENTER, 102));

        keys.add(KeyData.keyForTextType("*", (int) '*', 0));
        keys.add(KeyData.keyForTextType("7", (int) '7', 0));
        keys.add(KeyData.keyForTextType("8", (int) '8', 0));
        keys.add(KeyData.keyForTextType("9", (int) '9', 0));

        keys.add(KeyData.keyForUpDownType("0", "空格", KeyEvent.KEYCODE_SPACE, 101));

        keys.add(KeyData.keyForText("+", (int) '+'));
        keys.add(KeyData.keyForTextLabel("-", (int) '-', 0, "减号"));
        keys.add(KeyData.keyForText("0", (int) '0'));
        keys.add(KeyData.keyForText(".", (int) '.'));

        keys.add(KeyData.keyForText("返回", 1005));
        return keys;
    }
}
