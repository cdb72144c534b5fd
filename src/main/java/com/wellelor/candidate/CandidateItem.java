/*
 * Draws one candidate cell inside a fixed rectangle, either as centered text or as a bitmap
 * resource centered in the box. The private constructor is reached only through createTextItem and
 * createImageItem, which set kind to 0 or 2 and store the text or resource id that draw later
 * reads.
 */
package com.wellelor.candidate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.wellelor.keyboard2.BitmapUtils;
import com.wellelor.superime.MyApplication;

public class CandidateItem implements Renderable {
	private String text;
	private int imageResId;
	private int kind = 0;
	private int textSize = 30;
	private int left;
	private int top;
	private float dimAlpha = 0.5f;
	private int right;
	private int bottom;
	private int extraA;
	private int extraB;
	private int extraC;
	private int extraD;
	private Paint paint = null;
	private Context context;

	private CandidateItem(Context ctx, int kind, int l, int t, int r, int b) {
		context = ctx;
		left = l;
		top = t;
		right = r;
		bottom = b;
		this.kind = kind;
		extraA = 0;
		extraB = 0;
		extraC = 0;
		extraD = 0;
		initPaint();
	}

	public void setText(String value) {
		text = value;
	}

	public void setTextSize(int value) {
		textSize = value;
	}

	public void setImageResId(int value) {
		imageResId = value;
	}

	private void initPaint() {
		paint = new Paint();
	}

	@Override
	public void draw(Canvas canvas, Paint givenPaint) {

		// A non-null paint replaces the stored one for good, so later draws given null reuse it.
		if (givenPaint != null)
			paint = givenPaint;
		// The shared big text size replaces whatever createTextItem stored, so the scaled size
		// passed there does not reach the drawing.
		textSize = MyApplication.textSizeBig;

		paint.setAntiAlias(true);

		if (kind == 0) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAlpha(250);

			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			System.out.println("---------------" + canvas + "text = " + text);
			// The baseline sits half a text size below the box center: a box from top 0 to bottom
			// 60 with size 30 draws at y 45.
			if (givenPaint != null)
				canvas.drawText(text, (left + right) / 2, (top + bottom) / 2
						+ textSize / 2, givenPaint);
			else
				canvas.drawText(text, (left + right) / 2, (top + bottom) / 2
						+ textSize / 2, paint);
		} else if (kind == 2) {
			// The bitmap is decoded on every draw and recycled right after, so nothing is held
			// between frames.
			Bitmap bmp = BitmapUtils.loadBitmapResource(context, imageResId);

			int w = right - left;
			int h = bottom - top;
			// The insets keep the bitmap at its own size, give or take a pixel from integer
			// division: a 100x60 box with a 40x40 bitmap gives left+30, top+10, right-30,
			// bottom-10.
			canvas.drawBitmap(bmp, null, new RectF(left + (w - bmp.getWidth())
					/ 2, top + (h - bmp.getHeight()) / 2, right
					- (w - bmp.getWidth()) / 2, bottom - (h - bmp.getHeight())
					/ 2), givenPaint);
			bmp.recycle();
		}
	}

	public static CandidateItem createTextItem(Context ctx, String text,
			int left, int top, int right, int bottom, int scaledTextSize) {
		CandidateItem item = new CandidateItem(ctx, 0, left, top, right, bottom);
		item.setText(text);
		item.setTextSize(scaledTextSize);
		return item;
	}

	public static CandidateItem createImageItem(Context ctx, int imageResId,
			int left, int top, int right, int bottom) {
		CandidateItem item = new CandidateItem(ctx, 2, left, top, right, bottom);
		item.setImageResId(imageResId);
		return item;
	}

}
