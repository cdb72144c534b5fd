/*
 * Decodes an image file at reduced size. A first pass reads only the dimensions, then the file is
 * decoded again with a power-of-two sample size. Returns null on an I/O error.
 */
package com.sohu.inputmethod.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SampledBitmapLoader {
    public static Bitmap decodeSampledBitmap(File file, int reqSize) {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(file);
            BitmapFactory.decodeStream(in, null, opt);
            in.close();
            int outWidth = opt.outWidth;
            int outHeight = opt.outHeight;

            int scale = 1;
            // Halves while both halved sides stay at least reqSize. For 1600x1200 with reqSize 300
            // the scale is 4 (400x300), because one more halving would give 200x150.
            while (outWidth / 2 >= reqSize && outHeight / 2 >= reqSize) {
                outWidth /= 2;
                outHeight /= 2;
                scale *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            in = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return b;
        } catch (IOException e) {
        }
        return null;
    }
}
