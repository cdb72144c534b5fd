/*
 * Contract for objects that paint themselves onto a Canvas using a supplied Paint.
 */
package com.wellelor.candidate;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Renderable {

	public void draw(Canvas canvas, Paint paint);
}
