/*
 * Shows a symbol-picking panel in a PopupWindow sized to cover the keyboard and candidate views,
 * drawn from three KeyboardLayouts: category tabs (mainRows), the symbols of one category and page
 * (activeRows), and a control row (bottomRows). setPanelVisible(true) or show() creates the popup
 * and loads the rows, and onDraw relies on them being loaded. Each touch picks the key that most
 * overlaps a small box around the finger; on release, a tab switches category, a symbol is
 * committed and spoken, and a control key toggles the lock, changes page, deletes or closes.
 */
package com.wellelor.candidate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.wellelor.input.ImeModeManager;
import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard.KeyboardLayout;
import com.wellelor.keyboard2.KeyboardLayouts;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

import java.util.LinkedList;

public class SymbolPanel extends View {
    /**
     * Symbols of currentCategory at the page last loaded, 1 or 2.
     */
    private KeyboardLayout activeRows;
    /**
     * Set by selectKey and read on release by switchCategory, commitKey or runKeyAction; show also
     * stores a tab code here to pick the opening category.
     */
    private KeyData pressedKey;
    private KeyboardLayout mainRows;
    private boolean showing = false;

    private Paint paint;
    private PopupWindow popup;
    private Rect pressedRect;
    /**
     * These tab codes are the key codes of the tab keys and also their indexes into mainRows'
     * rects.
     */
    private final int tabCommon = 0;
    private final int tabChinese = 1;
    private final int tabEnglish = 2;
    private final int tabEmoji = 3;
    private final int tabNetwork = 4;
    /**
     * Half the side of the square touch box, so 5 gives a 10x10 box around the finger.
     */
    private int touchSlop = 5;
    private Rect selectedTabRect;
    private SymbolPanelListener symbolPanelListener;
    private KeyboardLayout bottomRows;

    private SuperIMEService ime;

    public enum SymbolCategory {
        常用, 中文, 英文, 表情, 网络
    }

    /**
     * While true, committing a symbol leaves the panel open; bottom-row key 0 toggles it and
     * resetRows clears it.
     */
    private boolean locked = false;

    private SymbolCategory currentCategory = SymbolCategory.常用;

    public SymbolPanel(SuperIMEService ime) {
        super(ime);
        this.ime = ime;
        setBackgroundColor(Color.DKGRAY);
        this.paint = new Paint();
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLock(boolean b) {
        this.locked = b;
    }

    public KeyData getPressedKey() {
        return this.pressedKey;
    }

    public void setPressedKey(KeyData k) {
        this.pressedKey = k;
    }

    private void createPopup() {
        // The popup height is the keyboard plus the candidate strip, so the panel covers both.
        int h = this.ime.keyboardView.getHeight() + this.ime.candidatesView.getHeight();
        int w = this.ime.keyboardView.getWidth();
        this.popup = new PopupWindow(this, w, h);
    }

    /**
     * Unlocks, reloads all three layouts, shows page 1 of the common category and highlights the
     * first tab.
     */
    private void resetRows() {
        this.locked = false;
        this.mainRows = loadMainRows();
        this.selectedTabRect = this.mainRows.getRects().getFirst();
        this.activeRows = loadRows(SymbolCategory.常用, 1);
        this.bottomRows = loadBottomRows();
    }

    private KeyboardLayout loadMainRows() {
        return KeyboardLayouts.getInstance(this.ime).buildCategoryTabLayout();
    }

    private KeyboardLayout loadRows(SymbolCategory category, int page) {
        return KeyboardLayouts.getInstance(this.ime).buildCandidateLayout(category, page);
    }

    private KeyboardLayout loadBottomRows() {
        return KeyboardLayouts.getInstance(this.ime).buildPagerLayout();
    }

    public void setPanelVisible(boolean visible) {
        // Hiding dismisses and notifies only if the popup is showing, and the input mode is
        // restored only when a listener is set; showing becomes false whenever a popup exists.
        if (!visible) {
            if (this.popup != null) {
                if (this.popup.isShowing()) {
                    this.popup.dismiss();
                    if (this.symbolPanelListener != null) {
                        this.symbolPanelListener.onHide();
                        ImeModeManager.getOrCreate(ime).setMode(ImeModeManager.imeType, ImeModeManager.imeBoard);
                    }
                }
                this.showing = false;
                return;
            }
            return;
        }

        // Every show builds a new PopupWindow and reloads the rows, so isShowing below is checked
        // on the fresh popup.
        createPopup();
        resetRows();
        if (!this.popup.isShowing()) {
            popup.showAtLocation(ime.keyboardView, Gravity.BOTTOM, ime.keyboardView.getLeft(), ime.keyboardView.getTop());
            // Touches on the popup are routed to the input view's touch handler, and its result
            // decides whether the event is consumed.
            this.popup.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return SymbolPanel.this.ime.inputViewController.touchHandler.onTouchEvent(event);
                }
            });
            if (this.symbolPanelListener != null) {
                this.mainRows = loadMainRows();
                this.symbolPanelListener.onRowsChanged(this.mainRows);
            }
            this.showing = true;
            // Flushes any queued speech and announces the symbol string.
            SpeechHelper.speakText(ime, ime.getString(R.string.symbol), TextToSpeech.QUEUE_FLUSH);
            ime.inputViewController.clearState();
            ime.inputViewController.setSymbolPanelShown(true);
        }
    }

    /**
     * Layouts are drawn first, then the blue pressed highlight, then a dark gray overlay on the
     * selected tab, so the overlay sits on top of everything else.
     */
    protected void onDraw(Canvas canvas) {
        this.paint.setAntiAlias(true);
        this.mainRows.drawKeys(this.ime, canvas, this.paint);
        this.activeRows.drawKeys(this.ime, canvas, this.paint);
        this.bottomRows.drawKeys(this.ime, canvas, this.paint);
        this.paint.setColor(Color.BLUE);
        this.paint.setAlpha(100);
        if (this.pressedRect != null) {
            canvas.drawRect(this.pressedRect, this.paint);
        }
        if (this.selectedTabRect != null) {
            this.paint.setColor(Color.DKGRAY);
            this.paint.setAlpha(100);
            canvas.drawRect(this.selectedTabRect, this.paint);
        }
    }

    public void setOnSymbolPanelChange(SymbolPanelListener symbolPanelListener) {
        this.symbolPanelListener = symbolPanelListener;
    }

    public boolean isShowing() {
        return this.showing;
    }

    /**
     * Each layout is tested by the bounding box from its first rect to its
     * last, so the box assumes the rects are ordered from top-left to bottom-right.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean dirty = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        // The three regions are tested independently, so a point inside more than one bounding box
        // is handled by each; the view is invalidated on every event.
        if (containsTouch(this.mainRows, x, y)) {
            selectKey(this.mainRows, x, y);
            // Down and move only highlight a key; the action runs only on release.
            if (action == MotionEvent.ACTION_UP) {
                switchCategory();
                clearSelection();
            }
            dirty = true;
        }
        if (containsTouch(this.activeRows, x, y)) {
            selectKey(this.activeRows, x, y);
            if (action == MotionEvent.ACTION_UP) {
                commitKey();
                clearSelection();
            }
            dirty = true;
        }
        if (containsTouch(this.bottomRows, x, y)) {
            selectKey(this.bottomRows, x, y);
            if (action == MotionEvent.ACTION_UP) {
                runKeyAction();
                clearSelection();
            }
            dirty = true;
        }
        invalidate();
        return dirty;
    }

    /**
     * A null layout or one with no rects never matches. Example: a first rect of (0,0,50,40) and a
     * last rect of (200,80,250,120) give a box of 0,0 to 250,120.
     */
    private boolean containsTouch(KeyboardLayout kb, int x, int y) {
        if (kb == null) {
            return false;
        }
        LinkedList<Rect> rects = kb.getRects();
        if (rects.size() == 0) {
            return false;
        }
        Rect firstRect = rects.getFirst();
        Rect lastRect = rects.getLast();
        Rect allRect = new Rect(firstRect.left, firstRect.top, lastRect.right, lastRect.bottom);
        if (allRect.contains(x, y)) {
            return true;
        }
        return false;
    }

    private void selectKey(KeyboardLayout kb, int x, int y) {
        // The selection is cleared first, so a touch that overlaps no key leaves nothing selected.
        clearSelection();
        if (kb == null) {
            return;
        }
        LinkedList<Rect> rects = kb.getRects();
        LinkedList<KeyData> keyDatas = kb.getKeys();
        Rect touchRect = new Rect();
        // A touch at (100,60) gives the box 95,55 to 105,65, so any overlap is at most 100 square
        // pixels.
        touchRect.left = x - this.touchSlop;
        touchRect.top = y - this.touchSlop;
        touchRect.right = x + this.touchSlop;
        touchRect.bottom = y + this.touchSlop;

        // Pick the key whose rect overlaps the touch area the most
        int count = rects.size();
        int largestArea = 0;
        int largestIndex = -1;
        Rect tempRect = new Rect();
        for (int i = 0; i < count; i++) {
            Rect r = rects.get(i);
            tempRect.set(r);
            // intersect shrinks tempRect to the overlap. The strict comparison below keeps the
            // earlier key on a tie.
            if (tempRect.intersect(touchRect)) {
                int area = tempRect.width() * tempRect.height();
                if (area > largestArea) {
                    largestArea = area;
                    // indexOf matches by Rect.equals, so when rects have the same coordinates, the
                    // first such index is taken.
                    largestIndex = rects.indexOf(r);
                }
            }
        }
        if (!(largestArea == 0 || largestIndex == -1)) {
            // Keys and rects are treated as parallel lists sharing one index.
            this.pressedKey = keyDatas.get(largestIndex);
            this.pressedRect = rects.get(largestIndex);
            return;
        }
        this.pressedKey = null;
        this.pressedRect = null;
    }

    private void clearSelection() {
        this.pressedRect = null;
        this.pressedKey = null;
    }

    /**
     * The pressed tab's key code is the tab index; a code with no matching case still moves
     * selectedTabRect but leaves activeRows and currentCategory as they were.
     */
    private void switchCategory() {
        if (this.pressedKey == null) {
            return;
        }
        int index = this.pressedKey.getKeyCode();
        this.selectedTabRect = this.mainRows.getRects().get(index);
        switch (index) {
            case tabCommon:
                this.activeRows = loadRows(SymbolCategory.常用, 1);
                this.currentCategory = SymbolCategory.常用;
                break;
            case tabChinese:
                this.activeRows = loadRows(SymbolCategory.中文, 1);
                this.currentCategory = SymbolCategory.中文;
                break;
            case tabEnglish:
                this.activeRows = loadRows(SymbolCategory.英文, 1);
                this.currentCategory = SymbolCategory.英文;
                break;
            case tabEmoji:
                this.activeRows = loadRows(SymbolCategory.表情, 1);
                this.currentCategory = SymbolCategory.表情;
                break;
            case tabNetwork:
                this.activeRows = loadRows(SymbolCategory.网络, 1);
                this.currentCategory = SymbolCategory.网络;
                break;
        }
        clearSelection();
        invalidate();
    }

    /**
     * Opens on the emoji tab. pressedKey is set to code 3 unless it already holds that code,
     * setPanelVisible(true) then reloads the rows without touching pressedKey, and switchCategory
     * reads code 3 to load page 1 of the emoji category and highlight the fourth tab.
     */
    public void show() {
        if (this.pressedKey == null || this.pressedKey.getKeyCode() != tabEmoji) {
            this.pressedKey = new KeyData();
            this.pressedKey.setKeyCode(tabEmoji);
            createPopup();
            resetRows();
        }
        setPanelVisible(true);
        switchCategory();
    }

    /**
     * Bottom-row key codes: 0 toggles the lock, 1 and 2 load that page of the current category, 3
     * sends a delete key through the keyboard's input handler if one exists, and 4 closes the
     * panel.
     */
    private void runKeyAction() {
        if (this.pressedKey == null) {
            return;
        }
        switch (this.pressedKey.getKeyCode()) {
            case 0:
                this.locked = !this.locked;
                return;
            case 1:
                this.activeRows = loadRows(this.currentCategory, 1);
                invalidate();
                return;
            case 2:
                this.activeRows = loadRows(this.currentCategory, 2);
                invalidate();
                return;
            case 3:
                if (this.ime.keyboardView.mHandleInput != null) {
                    this.ime.keyboardView.mHandleInput.sendKeyCode(KeyEvent.KEYCODE_DEL);
                    return;
                }
                return;
            case 4:
                setPanelVisible(false);
                return;
            default:
                return;
        }
    }

    /**
     * Commits the key's text with the cursor placed after it and speaks it; a null or empty text
     * commits nothing, but the panel still closes unless locked.
     */
    private void commitKey() {
        if (this.pressedKey == null) {
            return;
        }
        String speakText = this.pressedKey.getOneText();
        if (!(speakText == null || TextUtils.isEmpty(speakText))) {
            this.ime.getCurrentInputConnection().commitText(speakText, 1);
            SpeechHelper.speakText(ime, speakText, TextToSpeech.QUEUE_FLUSH);
        }
        if (!this.locked) {
            setPanelVisible(false);
        }
    }

    /**
     * Told when the tab rows are loaded on show and when a showing panel is hidden.
     */
    public interface SymbolPanelListener {
        void onRowsChanged(KeyboardLayout keyboardLayout);

        void onHide();
    }
}
