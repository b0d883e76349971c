package com.belnelor.irestore.qamanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for thumbnails.
 */
public class ImageConverter {

    /**
     * A copy of the bitmap with its corners rounded to the given radius in pixels; the corners
     * outside the radius are transparent. Null for a null bitmap (a resource that did not decode).
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 gives the output an alpha channel, so the cut-off corners can be transparent
        // whatever the source's config.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        // Under SRC_IN only the mask's alpha counts, so this grey never shows.
        paint.setColor(0xff424242);
        // The same radius on both axes gives circular corners.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // Only the pixels inside the rounded shape keep the source image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
