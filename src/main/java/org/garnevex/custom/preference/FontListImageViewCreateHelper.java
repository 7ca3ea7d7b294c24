package org.garnevex.custom.preference;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class FontListImageViewCreateHelper {
    private static final int WIDTH = 500;
    private static final int HEIGHT = 100;

    /**
     * Draws the string in the given typeface and text size into a new, transparent 500 by 100 ARGB
     * bitmap.
     */
    public static Bitmap createBitmap(String displayString, Typeface type, int size){           
        Paint textPaint = new Paint();
        textPaint.setTypeface(type);
        textPaint.setTextSize(size);

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The baseline sits one ascent down, so the glyphs start at the top edge.
        canvas.drawText(displayString, 0, -textPaint.ascent(), textPaint);
        return bitmap;
    }

}
