/*
 * Draws a bar the size of the keyboard view holding two side-by-side buttons for the pinyin or
 * English input mode, and reports the chosen button through ModeSwitchListener. Buttons are
 * rebuilt from the measured size on every onDraw, so keys exists only after the first draw. Down
 * and move events only track the button under the finger in pressedLabel; a release on a button
 * calls onSwitch with the bar's imeMode and that button's mode value (1 for the left button, 2 for
 * the right).
 */
package com.wellelor.candidate;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.sohu.inputmethod.engine.IMEInterface;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ModeSwitchBar extends View {
    /**
     * Label of the button last touched, or null when the last down, move or up landed on no
     * button.
     */
    public String pressedLabel;
    /**
     * Null until onDraw first runs; replaced with a fresh list on every draw.
     */
    List<KeyButton> keys;

    private SuperIMEService ime;
    private int imeMode;
    private ModeSwitchListener switchListener;

    /**
     * Receives the input mode the bar was built for and the mode value of the released button.
     */
    public interface ModeSwitchListener {
        void onSwitch(int imeMode, int modeValue);
    }

    /**
     * One button: its outer rect receives touches, while the icon and label are drawn inside a
     * smaller inset rect.
     */
    public class KeyButton {
        private Rect innerRect;
        private Paint paint;
        private SuperIMEService ime;
        private String label;
        private int iconRes;
        private int modeValue;
        boolean pressed = false;
        boolean highlighted = false;
        private Rect rect = null;
        private float textSize = 32.0f;

        public KeyButton(SuperIMEService ime, Rect rect, String label, int iconRes, int modeValue) {
            this.ime = ime;
            this.rect = rect;
            this.label = label;
            this.iconRes = iconRes;
            this.modeValue = modeValue;
        }

        public Rect getRect() {
            return this.rect;
        }

        public int getModeValue() {
            return this.modeValue;
        }

        /**
         * Insets the rect by 1/8 of its width on each side and 1/4 of its height top and bottom: a
         * 100x80 rect at (0,0) gives an inner rect of 12..88 by 20..60.
         */
        public void draw(Canvas canvas) {
            this.paint = new Paint();
            int hmargon = (int) (this.rect.width() * 0.125d);
            int vmargon = (int) (this.rect.height() * 0.25d);
            this.innerRect = new Rect(this.rect.left + hmargon, this.rect.top + vmargon, (this.rect.left + this.rect.width()) - hmargon, (this.rect.top + this.rect.height()) - vmargon);
            this.paint.setColor(Color.BLACK);
            this.paint.setAlpha(100);
            this.paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(this.innerRect, this.paint);
            // The bitmap is decoded only to read the icon's pixel size; the Drawable loaded from
            // the same resource is what gets drawn.
            Bitmap bitmap = BitmapFactory.decodeResource(this.ime.getResources(), this.iconRes);
            int iconW = bitmap.getWidth();
            int iconH = bitmap.getHeight();
            Drawable icon = this.ime.getResources().getDrawable(this.iconRes);
            // Icon spans from 1/8 of the inner height down to its vertical center, keeping the bitmap's aspect ratio
            int iconTop = (int) (this.innerRect.top + this.innerRect.height() * 0.125d);
            int iconBottom = this.innerRect.centerY();
            // With the inner rect 20..60, iconTop is 25 and iconBottom 40; a 40x50 bitmap then
            // gives iconWidth 40 * 15 / 50 = 12, centered on the inner rect.
            int iconWidth = iconW * (iconBottom - iconTop) / iconH;
            int iconL = this.innerRect.centerX() - iconWidth / 2;
            icon.setBounds(iconL, iconTop, iconWidth + iconL, iconBottom);
            icon.draw(canvas);
            this.paint.setColor(Color.BLACK);
            this.paint.setAlpha(150);
            this.paint.setTextSize(this.textSize);
            this.paint.setTextAlign(Paint.Align.CENTER);
            // The baseline is three quarters of the way down the inner rect plus half the text
            // size: bottom 60 and top 20 give 45 + 5 + 16 = 66.
            canvas.drawText(this.label, this.innerRect.centerX(), this.innerRect.bottom * 3 / 4 + this.innerRect.top / 4 + this.textSize / 2.0f, this.paint);
        }
    }

    public ModeSwitchBar(SuperIMEService ime, int imeMode) {
        super(ime);
        this.ime = ime;
        this.imeMode = imeMode;
    }

    public void setOnSwitchIMELisenter(ModeSwitchListener l) {
        this.switchListener = l;
    }

    /**
     * A down or move only updates pressedLabel, and only
     * an up fires the listener. Touches before the first onDraw fail because keys is built there.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        Iterator it;
        // For each key checked before a match, pressedLabel is reset to null, so if no key
        // contains the point it ends up null and the event is not consumed.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            it = this.keys.iterator();
            while (it.hasNext()) {
                KeyButton key = (KeyButton) it.next();
                if (key.getRect().contains(x, y)) {
                    this.pressedLabel = key.label;
                    result = true;
                    break;
                }
                this.pressedLabel = null;
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            it = this.keys.iterator();
            while (it.hasNext()) {
                KeyButton key = (KeyButton) it.next();
                if (key.getRect().contains(x, y)) {
                    // An up event on a button requires a listener set through
                    // setOnSwitchIMELisenter beforehand.
                    this.switchListener.onSwitch(this.imeMode, key.getModeValue());
                    this.pressedLabel = key.label;
                    result = true;
                    break;
                }
                this.pressedLabel = null;
            }
        }
        return result;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size copies keyboardView's current size and ignores the specs, so the bar exactly
        // overlays the keyboard.
        int height = this.ime.keyboardView.getHeight();
        setMeasuredDimension(this.ime.keyboardView.getWidth(), height);
    }

    protected void onDraw(Canvas canvas) {
        // Rebuilding here makes the button rects follow the current measured size and imeMode on
        // every redraw.
        this.keys = buildKeys();
        drawKeys(this.keys, canvas);
    }

    @SuppressLint({"WrongCall"})
    private void drawKeys(List<KeyButton> keys, Canvas canvas) {
        // Each button first gets a translucent white fill over its full rect, then KeyButton.draw
        // adds the outline, icon and label.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(120);
        for (KeyButton key : keys) {
            canvas.drawRect(key.rect, paint);
            key.draw(canvas);
        }
    }

    /**
     * Two equal halves separated by 2px margins, e.g. width 206 gives keyWidth 102, with the first key
     * at 2..102 and the second offset to 104..204.
     */
    private List<KeyButton> buildKeys() {
        List<KeyButton> keys = new LinkedList();
        int keyWidth = ((getMeasuredWidth() - 6) / 2) + 2;
        Rect leftRect = new Rect(2, 2, keyWidth, 2 + (getMeasuredHeight() - 4));
        Rect rightRect = new Rect(leftRect);
        rightRect.offset(keyWidth, 0);
        // Any mode other than pinyin or English yields an empty list, so nothing is drawn and
        // every touch returns false.
        if (this.imeMode == IMEInterface.IME_TYPE_PINYIN) {
            keys.add(new KeyButton(this.ime, leftRect, "拼音拇指", R.drawable.half_active, 1));
            keys.add(new KeyButton(this.ime, rightRect, "拼音全键", R.drawable.full_active, 2));
        }
        if (this.imeMode == IMEInterface.IME_TYPE_ENGLISH) {
            keys.add(new KeyButton(this.ime, leftRect, "英文拇指", R.drawable.half_active, 1));
            keys.add(new KeyButton(this.ime, rightRect, "英文全键", R.drawable.full_active, 2));
        }
        return keys;
    }
}
