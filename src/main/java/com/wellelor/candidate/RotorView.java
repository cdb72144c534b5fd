/*
 * Shows a circular menu of labels from the rotor_list array, split into equal sectors and centered
 * wherever a touch or hover begins, and speaks the current choice. A down or hover enter places
 * the wheel and builds the sector paths and hit regions. Moves then pick the sector under the
 * finger, while the center disk and the area outside the wheel mean no choice. An up or hover exit
 * posts a message that fires after 100 ms, reports the choice or a cancel to the listener, and
 * clears the selection; a new down within that time removes the message and continues the gesture.
 * The drawing helpers rely on the canvas saved by onDraw and on sectors computed beforehand.
 */
package com.wellelor.candidate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.wellelor.explore.AccessibilityUtils;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.R;

import java.util.ArrayList;

public class RotorView extends View {

    private RotorListener listener;
    private String[] rotorLabels;
    private Paint paint;
    private int centerX;
    private int centerY;
    private int radius;
    private int innerRadius;
    /**
     * Degrees per sector, 360 divided by the label count: eight labels give 45 degrees each.
     */
    private float sweepAngle;
    private int rotorCount;
    /**
     * Sector currently chosen, or -1 for none; sector i spans angles i * sweepAngle to (i + 1) *
     * sweepAngle, measured from the positive x axis and running clockwise on screen because y
     * grows downward.
     */
    private int selectedIndex;
    /**
     * True from the start of a gesture until the delayed end message runs; onDraw draws nothing
     * while it is false.
     */
    private boolean active;
    /**
     * Set whenever a choice is drawn and cleared after the cancel prompt is spoken, so moving from
     * a sector back to no choice speaks the cancel text once rather than on each redraw.
     */
    private boolean cancelPending;
    /**
     * Endpoints of the spoke at the start angle of each sector, filled by computeSectors and drawn
     * by drawSpokes.
     */
    private ArrayList<Float> outerXs;
    private ArrayList<Float> outerYs;
    /**
     * Sector found by the last successful findSectorAt; the move handler copies it into
     * selectedIndex.
     */
    private int hoveredIndex;
    private RectF rotorBounds;
    /**
     * Canvas of the draw in progress, kept so the drawing helpers can use it; it is only valid
     * during onDraw.
     */
    private Canvas canvas;
    private int labelTextSize;
    /**
     * Hit regions and fill paths, one per sector and indexed like the labels; rebuilt whenever the
     * center moves.
     */
    private ArrayList<Region> sectorRegions;
    private ArrayList<Path> sectorPaths;
    private int normalColor;
    private int accentColor;
    private int selectedColor;
    private Handler handler;
    private Context context;
    /**
     * Outer circumference in pixels, shared evenly among the labels when there are eight or fewer
     * along the rim.
     */
    private int circumference;

    public RotorView(Context context) {
        super(context);
        hoveredIndex = -1;
        selectedIndex = -1;
        active = false;
        cancelPending = true;
        outerXs = new ArrayList<Float>();
        outerYs = new ArrayList<Float>();
        sectorRegions = new ArrayList<Region>();
        sectorPaths = new ArrayList<Path>();
        // Message 0 ends the gesture: an index within the labels is reported as a choice, -1 as a
        // cancel, and the selection is then cleared.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    RotorView.this.active = false;
                    if (RotorView.this.listener != null) {
                        if (selectedIndex >= 0 && selectedIndex < rotorCount){
                            RotorView.this.listener.onRotorSelect(RotorView.this.selectedIndex);
                        }
                        if (RotorView.this.selectedIndex == -1) {
                            RotorView.this.listener.onRotorCancel();
                        }
                        RotorView.this.clearSelection();
                    }
                }
                super.handleMessage(msg);
            }
        };
        this.context = context;
        this.normalColor = ContextCompat.getColor(getContext(), R.color.color_c1);
        this.accentColor = ContextCompat.getColor(getContext(), R.color.color_c2);
        this.selectedColor = ContextCompat.getColor(getContext(), R.color.color_c3);
        rotorLabels = context.getResources().getStringArray(R.array.rotor_list);
        rotorCount = rotorLabels.length;
        sweepAngle = 360.0f / rotorCount;
        WindowManager windowManager = (WindowManager) this.context
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // The screen center is only a starting point; each down or hover enter moves the wheel to
        // the touch point.
        centerX = outMetrics.widthPixels / 2;
        centerY = outMetrics.heightPixels / 2;
        initGeometry();
    }

    /**
     * Draws nothing until a gesture is active.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        if (this.active) {
            paint.setStyle(Style.FILL_AND_STROKE);
            paint.setStrokeWidth(4);
            // With a choice, draws a white disk, accent spokes, the chosen sector filled, the rim
            // labels, then a ring and a filled center disk holding the chosen label. The label is
            // spoken on each such redraw.
            if (selectedIndex != -1) {
                cancelPending = true;
                paint.setColor(Color.WHITE);
                canvas.drawCircle(centerX,  centerY, radius, paint);
                paint.setColor(accentColor);
                drawSpokes();
                drawSector(selectedIndex, selectedColor);
                drawLabels();
                String label = this.rotorLabels[this.selectedIndex];
                speak(this.rotorLabels[this.selectedIndex]);
                paint.setColor(this.accentColor);
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(20);
                canvas.drawCircle(centerX, centerY, 
                		innerRadius, paint);
                paint.setStrokeWidth(10);
                canvas.drawCircle(centerX, centerY, radius, paint);
                paint.setStrokeWidth(1);
                paint.setStyle(Style.FILL);
                paint.setColor(selectedColor);
                canvas.drawCircle(centerX, centerY,
                		innerRadius, paint);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(4);
                // Center text size: labels of up to two characters use (2 * innerRadius - 50) / 4
                // and longer ones use 2 * innerRadius divided by their length, so with innerRadius
                // 212 a two-character label gets 93 and a four-character label gets 106. Width is
                // estimated as length times size to center the text.
                if (selectedIndex < rotorCount) {
                	label = this.rotorLabels[this.selectedIndex];
                    int size;
					if(label.length() <= 2){
                		size = (innerRadius * 2 - 50) / 4;
                	}else{
                		size = innerRadius * 2 / label.length();
                	}
                    paint.setTextSize(size);
                    canvas.drawText(label,
                    		centerX - (label.length() * size / 2), this.centerY + size / 2,
                            this.paint);
                } else {
                	label = context.getString(R.string.rotor);
                	int size = (innerRadius * 2 - 50) / 4;
                    this.paint.setTextSize(size - 10);
                    canvas.drawText(label, 
                            this.centerX - label.length() * size / 2, this.centerY + size / 2,
                            this.paint);
                }
            } else {
            	// With no choice, draws a gray center disk with the rotor text, and speaks the
            	// cancel prompt once if a choice was shown before.
            	paint.setStyle(Style.FILL);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(4);
                canvas.drawCircle(centerX, centerY,
                		innerRadius, paint);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(4);
            	String label = context.getString(R.string.rotor);
            	int size = (innerRadius * 2 - 50) / 4;
                this.paint.setTextSize(size);
                canvas.drawText(label,
                		this.centerX - label.length() * size / 2, this.centerY + size / 2,
                        this.paint);
                if(cancelPending){
                	speak(context.getString(R.string.cancel_button_text));
                }
                cancelPending = false;
            }
        }
    }

    /**
     * Routes hover events, as delivered while touch exploration is on, through the touch logic so
     * both input paths drive the wheel the same way.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int)event.getY();
        int x = (int)event.getX();
        switch (event.getAction()) {
	        // Starting or re-entering cancels any pending end message, then recenters the wheel on
	        // the touch point and rebuilds the sectors for the new center.
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_HOVER_ENTER:
	            if (handler.hasMessages(0)) {
	                handler.removeMessages(0);
	            }
	            active = true;
	            centerX = x;
	            centerY = y;
	            rotorBounds = new RectF(centerX - radius, centerY - radius, centerX + radius,
	                    centerY + radius);
	            computeSectors();
	            invalidate();
	            break;
	        case MotionEvent.ACTION_UP:
	            scheduleRotorUp();
	            break;
	        case MotionEvent.ACTION_MOVE:
	        case MotionEvent.ACTION_HOVER_MOVE:
	            // The center disk is checked first and acts as a cancel zone: entering it from a
	            // sector speaks the cancel prompt once and clears the choice.
	            if (isInsideCenter(x, y)) {
	                if (selectedIndex >= 0 && selectedIndex < rotorCount ) {
	                	if(cancelPending){
	                    speak(context.getString(R.string.cancel_button_text));
	                	}
	                    cancelPending = false;
	                }
	                selectedIndex = -1;
	                invalidate();
	                break;
	            }
	            // Beyond the outer radius nothing is chosen; inside the ring the choice changes
	            // only when the sector under the finger differs, and findSectorAt records that
	            // sector in hoveredIndex.
	            if (!isInsideRotor(x, y)) {
	            	selectedIndex = -1;
					invalidate();
	            }else{
	                if (selectedIndex != findSectorAt(x, y)){
	                	selectedIndex = hoveredIndex;
	                    AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
	                    invalidate();
	                }
	            }
	            break;
	        case MotionEvent.ACTION_HOVER_EXIT:
	            scheduleRotorUp();
	            break;
        }
        // The view claims the gesture, so the move and up events after a down reach it.
        return true;
    }

    public int getRotorCount() {
        return rotorCount;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Restarts the wheel at its current center, active and with no choice, cancelling any pending
     * end message, as a down event would without moving the wheel.
     */
    public void reset() {
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        selectedIndex = -1;
        hoveredIndex = -1;
        active = true;
        rotorBounds = new RectF(centerX - radius, centerY - radius, centerX + radius,
                centerY + radius);
        computeSectors();
        invalidate();
    }

    public void setOnRotorUpListener(RotorListener listener) {
        this.listener = listener;
    }

    /**
     * The radius is half of the shorter screen side less 20 pixels: on a 1080 by 1920 screen,
     * (1080 - 20) / 2 = 530, the circumference is (int)(2 * 530 * pi) = 3330 and innerRadius is
     * (int)(530 / 2.5) = 212. This method also creates the paint, so it must run before the first
     * draw.
     */
    public void initGeometry() {
        WindowManager windowManager = (WindowManager) this.getContext()
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        if (outMetrics.widthPixels > outMetrics.heightPixels) {
            radius = outMetrics.heightPixels - 20;
        } else {
            radius = outMetrics.widthPixels - 20;
        }
        radius /= 2;
        circumference = (int) (2 * radius * Math.PI);
        innerRadius = (int) (radius / 2.5);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void drawLabels() {
        Typeface typeface = Typeface.DEFAULT;
        paint.setTypeface(typeface);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(1);
        int i;
		// More than eight labels are written outward along the radius through each sector's middle
		// angle, starting 10 pixels past the center disk, at a size fixed by the count and the
		// device. Labels longer than (radius - innerRadius) / size characters are cut with an
		// ellipsis: with radius 530, innerRadius 212 and size 45, at most 7 characters fit, so a
		// longer label shows 6 and the ellipsis.
		if (rotorCount > 8) {
			if (AccessibilityUtils.isLegacyDevice()) {
                if (rotorCount > 20)
                    labelTextSize = 5;
                else
                    labelTextSize = 12;
            } else {
                if (rotorCount > 20)
                    labelTextSize = 30;
                else
                    labelTextSize = 45;
            }
            for (i = 0; i < rotorCount; i++) {
                paint.setColor(selectedIndex == i ? Color.WHITE
                        : normalColor);
                float x = (float) (centerX + radius
                        * Math.cos(Math.PI / 180
                                * (i * sweepAngle + sweepAngle / 2)));
                float y = (float) (centerY + radius
                        * Math.sin(Math.PI / 180
                                * (i * sweepAngle + sweepAngle / 2)));
                Path path = new Path();
                path.moveTo(centerX, centerY);
                path.lineTo(x, y);
                String label = rotorLabels[i];
                int maxCharacters = (radius - innerRadius) / labelTextSize;
                if (label.length() > maxCharacters) {
                    // leave one character for ellipsis
                    label = label.substring(0, maxCharacters - 1) + "\u2026";
                }
                paint.setTextSize(labelTextSize);
                canvas.drawTextOnPath(label, path, innerRadius + 10,
                        labelTextSize / 2, paint);
            }
        } else {
            // Draw label
            labelTextSize = 35;
            // Eight or fewer labels follow the rim arc. The compound assignment truncates to int:
            // with eight labels, 35 + 1 * 0.15 * 35 = 40.25 gives a size of 40, and textOffset
            // becomes 50 + 3 + 8 = 61 pixels from the arc.
            labelTextSize += (9 - rotorCount) * 0.15 * labelTextSize;
            int textOffset = 50;
            textOffset += (9 - rotorCount) * 3 + rotorCount;
            for (i = 0; i < rotorCount; i++) {
                paint.setColor(selectedIndex == i ? Color.WHITE
                        : normalColor);
                paint.setStrokeWidth(1);
                Path path = new Path();
                path.addArc(rotorBounds, i * sweepAngle, sweepAngle);
                String label = rotorLabels[i];
                paint.setTextSize(labelTextSize);
                // Each label gets an equal share of the circumference. A label whose estimated
                // width fits is centered in its share: a four-character label at size 40 needs 160
                // of 416 pixels and starts (416 - 160) / 2 + 20 = 148 pixels along the arc. A
                // label that does not fit is cut with an ellipsis.
                int availableWidth = circumference / rotorCount;
                int expectedWidth = label.length() * labelTextSize;
                if (expectedWidth < availableWidth) {
                    paint.setStyle(Style.FILL);
                    int xOffset = (availableWidth - expectedWidth) / 2;
                    canvas.drawTextOnPath(label, path, labelTextSize
                            / 2 + xOffset, textOffset, paint);
                } else {
                    int maxCharacters = availableWidth / labelTextSize;
                    if (label.length() > maxCharacters) {
                        // leave one character for ellipsis
                        label = label.substring(0, maxCharacters - 1) + "\u2026";
                    }
                    paint.setStyle(Style.FILL);
                    canvas.drawTextOnPath(label, path, labelTextSize,
                            textOffset, paint);
                }
            }
        }
    }

    /**
     * Requires rotorBounds for the current center. Each sector is a triangle from the center to
     * its two spoke ends, with the last one wrapping back to angle 0, plus the arc between them.
     * Its region is the path clipped to the wheel's bounding square and is used for hit tests.
     */
    private void computeSectors() {
        outerXs.clear();
        outerYs.clear();
        sectorRegions.clear();
        sectorPaths.clear();
        for (int i = 0; i < rotorCount; i++) {
            float outerX = (float) (centerX + radius
                    * Math.cos(Math.PI / 180 * sweepAngle * i));
            float outerY = (float) (centerY + radius
                    * Math.sin(Math.PI / 180 * sweepAngle * i));
            outerXs.add(outerX);
            outerYs.add(outerY);

            Path path = new Path();
            path.moveTo(centerX, centerY);
            path.lineTo(outerX, outerY);

            float xInside = (float) (centerX + radius
                    * Math.cos(Math.PI / 180 * sweepAngle
                            * (i == rotorCount - 1 ? 0 : i + 1)));
            float yInside = (float) (centerY + radius
                    * Math.sin(Math.PI / 180 * sweepAngle
                            * (i == rotorCount - 1 ? 0 : i + 1)));

            path.lineTo(xInside, yInside);
            path.close();
            // The list holds the same path object, so the arc added next is part of the stored
            // path too.
            sectorPaths.add(path);
            path.addArc(rotorBounds, i * sweepAngle, sweepAngle);
            Region region = new Region();
            region.setPath(path, new Region((int) rotorBounds.left,
                    (int) rotorBounds.top, (int) rotorBounds.right,
                    (int) rotorBounds.bottom));
            sectorRegions.add(region);
        }
    }

    /**
     * Uses the endpoints from computeSectors, so it must follow that call for the current center.
     */
    private void drawSpokes() {
        paint.setStrokeWidth(5);
        for (int i = 0; i < rotorCount; i++) {
            float startX = centerX;
            float startY = centerY;
            float endX = outerXs.get(i);
            float endY = outerYs.get(i);
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
    }

    /**
     * Fills the chosen sector in the given color before the labels are drawn, so the labels stay
     * on top.
     */
    private void drawSector(int i, int color) {
        paint.setStrokeWidth(5);
        paint.setStyle(Style.FILL);
        paint.setColor(color);
        canvas.drawPath(sectorPaths.get(i), paint);
        sectorPaths.get(i).addArc(rotorBounds, i * sweepAngle, sweepAngle);
        canvas.drawPath(sectorPaths.get(i), paint);
    }

    /**
     * Returns the first sector whose region holds the point, or -1; a hit also updates
     * hoveredIndex, which the move handler relies on.
     */
    private int findSectorAt(int x, int y) {
        for (int i = 0; i < rotorCount; i++) {
            if (sectorRegions.get(i).contains(x, y)) {
                hoveredIndex = i;
                return i;
            }
        }
        return -1;
    }

    /**
     * Straight-line distance from the wheel center, compared against both radii to sort a point
     * into center, ring or outside.
     */
    private float distanceFromCenter(int x, int y) {
        return (float) Math.sqrt((centerX - x) * (centerX - x)
                + (centerY - y) * (centerY - y));
    }

    private boolean isInsideRotor(int x, int y) {
        return distanceFromCenter(x, y) < radius;
    }

    private boolean isInsideCenter(int x, int y) {
        return distanceFromCenter(x, y) < innerRadius;
    }

    public void clearSelection() {
        hoveredIndex = -1;
        selectedIndex = -1;
        invalidate();
    }

    public void setOnRotorUp(RotorListener listener) {
        this.listener = listener;
    }

    private void speak(String text) {
    	SpeechHelper.speakText(context, text, TextToSpeech.QUEUE_FLUSH);
    }

    /**
     * Delays the end of the gesture by 100 ms so a following down or hover enter can remove the
     * message and keep the wheel open; otherwise the handler reports the result.
     */
    public void scheduleRotorUp() {
        Message m = new Message();
        m.what = 0;
        handler.sendMessageDelayed(m, 100);
    }

    /**
     * Sets the hovered and chosen index to the same value and redraws, so the next end message
     * reports it as the choice when it lies within the labels.
     */
    public void setSelectedIndex(int hoveredIndex) {
        this.hoveredIndex = hoveredIndex;
        this.selectedIndex = hoveredIndex;
        invalidate();
    }

    /**
     * Receives the result when the delayed end message runs: onRotorSelect with an index from 0 to
     * the label count minus one, or onRotorCancel when no sector was chosen.
     */
    public interface RotorListener {

        public void onRotorSelect(int index);

        public void onRotorCancel();
    }
}
