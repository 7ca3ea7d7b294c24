package org.garnevex.custom.preference;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class FontListImageViewCreateHelper {
    private static final int WIDTH = 500;
    private static final int HEIGHT = 100;

    /**
     * Draws the string in the given typeface into a new, fully transparent 500 by 100 ARGB bitmap.
     */
    public static Bitmap createBitmap(String displayString, Typeface type, int size){           
        Paint textPaint = new Paint();
        textPaint.setTypeface(type);

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawText(displayString, 0, 0, textPaint);
        return bitmap;
    }

}
