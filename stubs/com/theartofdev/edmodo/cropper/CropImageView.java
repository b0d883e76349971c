/* Stand-in for Android-Image-Cropper's CropImageView (not served here): shows a bitmap fitted to
   the view with a crop rectangle over it (the whole image at first). Dragging moves the nearest
   corner of the rectangle; guidelines (rule of thirds) are drawn always (ON), while dragging
   (ON_TOUCH) or never (OFF). getCroppedImage cuts the rectangle out with Bitmap.createBitmap. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Is itself an ImageView that draws the rectangle over its own content. The library's view is a
 * FrameLayout holding an image view and a separate crop overlay.
 */
public class CropImageView extends ImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageToView = new Matrix();
    private final Matrix viewToImage = new Matrix();
    private Bitmap bitmap;
    private Rect cropRect;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int dragCorner = -1;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        cropRect = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        super.setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The crop rectangle in image pixels; it is clipped to the image. */
    public void setCropRect(Rect rect) {
        Rect r = new Rect(rect);
        if (bitmap != null && r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) && !r.isEmpty()) {
            cropRect = r;
            invalidate();
        }
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        imageToView.set(getImageMatrix());
        imageToView.postTranslate(getPaddingLeft(), getPaddingTop());
        RectF r = new RectF(cropRect);
        imageToView.mapRect(r);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        canvas.drawRect(r, paint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragCorner >= 0)) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3;
                float y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, paint);
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        imageToView.invert(viewToImage);
        float[] p = {event.getX(), event.getY()};
        viewToImage.mapPoints(p);
        int x = Math.round(Math.max(0, Math.min(bitmap.getWidth(), p[0])));
        int y = Math.round(Math.max(0, Math.min(bitmap.getHeight(), p[1])));
        // Only the nearest corner moves. The library's crop window can also be dragged by its
        // edges and moved whole from inside it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners 0..3: top-left, top-right, bottom-left, bottom-right.
                float best = Float.MAX_VALUE;
                for (int i = 0; i < 4; i++) {
                    float cx = (i % 2 == 0) ? cropRect.left : cropRect.right;
                    float cy = (i < 2) ? cropRect.top : cropRect.bottom;
                    float d = (cx - x) * (cx - x) + (cy - y) * (cy - y);
                    if (d < best) {
                        best = d;
                        dragCorner = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Rect r = new Rect(cropRect);
                if (dragCorner % 2 == 0) r.left = Math.min(x, r.right - 1); else r.right = Math.max(x, r.left + 1);
                if (dragCorner < 2) r.top = Math.min(y, r.bottom - 1); else r.bottom = Math.max(y, r.top + 1);
                cropRect = r;
                break;
            default:
                dragCorner = -1;
        }
        invalidate();
        return true;
    }
}
