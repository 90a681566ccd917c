package com.zalmevik.conference.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class PhotoBitmapUtils {

    /**
     * Lays the comment layer over the shared frame, both at the comment layer's size, so the saved
     * image shows what was annotated. Without a frame the comment layer is returned as it is.
     */
    public static Bitmap toConfirmBitmap(Bitmap frame, Bitmap comment) {
        if (frame == null) {
            return comment;
        }
        Bitmap result = Bitmap.createBitmap(comment.getWidth(), comment.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(frame, null, new Rect(0, 0, comment.getWidth(), comment.getHeight()), null);
        canvas.drawBitmap(comment, 0, 0, null);
        return result;
    }
}
