/*
 * Draws a two-line key label, both lines centered horizontally in the box left..right: a faint top
 * line placed just above the box's vertical center, and a bold, fully opaque bottom line placed
 * just below it. A non-null Paint passed to draw replaces the painter's own Paint for this and
 * every later call, and draw leaves that Paint changed (alpha 255, bold typeface, bottom text
 * size).
 */
package com.wellelor.candidate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.wellelor.superime.MyApplication;

public class KeyLabelPainter implements Renderable {
    Canvas canvas;
    private String bottomText;
    private int bottomTextSize;
    private float bottomRatio;
    private int bottom;
    private int defaultTextSize;
    private int height;
    private int left;
    Paint paint;
    private int right;
    private float topRatio;
    private String topText;
    private int top;
    private int topTextSize;
    private int width;
    private Rect bounds;

    public KeyLabelPainter(String topText, String bottomText, int left, int top, int right, int bottom, int topTextSize, int bottomTextSize) {
        this.topRatio = 0.3f;
        this.bottomRatio = 0.7f;
        this.defaultTextSize = 18;
        this.paint = new Paint();
        this.topText = topText;
        this.bottomText = bottomText;
        this.topTextSize = topTextSize;
        this.bottomTextSize = bottomTextSize;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void draw(Canvas canvas, Paint paint) {
        // A null paint keeps the previously stored one; a non-null one is kept and reused on later
        // calls even if they pass null.
        if (paint != null) {
            this.paint = paint;
        }
        this.canvas = canvas;
        this.bounds = new Rect(0, 0, this.width, this.height);
        this.paint.setAntiAlias(true);
        this.paint.setAlpha(80);
        this.paint.setTextSize(this.topTextSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
        // Example: left 0, right 100, top 0, bottom 60 gives x 50 and a baseline at 30 minus
        // MyApplication.marginFont, all in integer arithmetic.
        canvas.drawText(this.topText, (this.left + this.right) / 2, (this.top + this.bottom) / 2 - MyApplication.marginFont, this.paint);
        this.paint.setAlpha(150);
        this.paint.setTypeface(Typeface.DEFAULT_BOLD);
        this.paint.setTextSize(this.bottomTextSize);
        this.paint.setAlpha(255);
        // The baseline sits half the bottom text size below center: bottomTextSize 24 in the box
        // above gives 30 + 12 = 42.
        canvas.drawText(this.bottomText, (this.left + this.right) / 2, (this.top + this.bottom) / 2 + this.bottomTextSize / 2, this.paint);
    }
}
