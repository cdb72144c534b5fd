/*
 * Keeps two parallel lists, rects and keys, where the rectangle at index i is the bounds of the
 * key at index i, and drawKeys paints them onto a canvas with one shared Paint. For each key it
 * fills a rounded rectangle in the colour chosen by applyBackgroundColor, then asks the KeyData
 * for a Renderable and draws it in the colour chosen by applyTextColor.
 */
package com.wellelor.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.wellelor.candidate.Renderable;
import com.wellelor.keyboard2.KeyCodeUtils;
import com.wellelor.superime.R;

import java.util.LinkedList;

public class KeyboardLayout {

	public LinkedList<Rect> rects = new LinkedList<Rect>();

	public LinkedList<Rect>   getRects() { return rects; }
	public LinkedList<KeyData> getKeys() { return keys; }
	public void		   setRects(LinkedList<Rect> rects) {
		this.rects = rects;
	}
	public void		   setKeys(LinkedList<KeyData> keys) {
		this.keys = keys;
	}

	public LinkedList<KeyData> keys = new LinkedList<KeyData>();

	public void drawKeys(Context ctx, Canvas canvas, Paint paint) {
		// Read again from resources on every draw, before applyBackgroundColor uses it.
		keyColor = ctx.getResources().getColor(R.color.keybk);
		float rad = ctx.getResources().getDimension(R.dimen.rect_round);
		paint.setColor(Color.WHITE);
		int n = rects.size();
		for (int i = 0; i < n; i++) {
			// Render and draw the key
			KeyData data = keys.get(i);
			Rect rect = rects.get(i);
			applyBackgroundColor(paint, data);
			RectF r = new RectF(rect);
			canvas.drawRoundRect(r, rad, rad, paint);
			// Render and draw the text on the key
			if(keys.size() != n)
				continue;
			Renderable painter = data.createDrawable(ctx,rect);
			applyTextColor(paint, data);
			painter.draw(canvas, paint);
		}
	}
	int keyColor;
	private void applyTextColor(Paint paint,KeyData keyData){
		// A null key leaves the paint with the colour it already had.
		if(keyData ==null)
			return;
		if ( keyData.isStandardType()||keyData.getType() ==102||keyData.getType() ==101||keyData.getType() ==100) 
			paint.setColor(Color.WHITE);
		else
			paint.setColor(Color.BLACK);
	}
	private void applyBackgroundColor(Paint paint,KeyData keyData){
		if(keyData ==null)
			return;
		// Custom key codes and types 100 to 102 get keyColor, and all other keys get white.
		// Together with applyTextColor, types 100 to 102 get white text on keyColor, and ordinary
		// keys get black on white.
		if ( !KeyCodeUtils.isCustomKeyCode(keyData.getKeyCode())&&keyData.getType() !=102&&keyData.getType() !=101 &&keyData.getType() !=100) 
			paint.setColor(Color.WHITE);
		else
			paint.setColor(keyColor);
	}

}
