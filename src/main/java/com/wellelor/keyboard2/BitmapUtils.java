/*
 * Decodes a resource id into a Bitmap through the context's Resources, returning null when there
 * is no Resources object.
 */
package com.wellelor.keyboard2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
	static public Bitmap loadBitmapResource(Context context, int resId){
		Resources res = context.getResources();
		if(res != null){
			return BitmapFactory.decodeResource(res, resId);
		}
		return null;
	}
}
