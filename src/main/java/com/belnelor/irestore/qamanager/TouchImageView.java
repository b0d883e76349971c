package com.belnelor.irestore.qamanager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture is fitted to the view and can be pinch-zoomed (1x to MAX_SCALE) and,
 * when zoomed, dragged. The picture is never dragged past its own edges. A plain ImageView, as
 * the screens that use it run under framework themes.
 */
public class TouchImageView extends ImageView {

    /**
     * Relative to the fitted picture, as zoom is.
     */
    static final float MAX_SCALE = 4f;

    /**
     * The only transform of the picture; each change to it is followed by setImageMatrix.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    /** Zoom relative to the fitted picture. */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so zoom stays between 1 and MAX_SCALE. At zoom 3 a factor of 2
                // becomes 4/3, giving 4; at zoom 1 a factor of 0.5 becomes 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_SCALE / zoom));
                zoom *= factor;
                // Scales about the fingers' midpoint; keepInside then corrects the edges.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture is fitted again, which also resets the zoom.
        fit();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size fits the picture again. This is also the first fit when the picture was
        // set before layout.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                // Zoomed in, the parent must not take the drag away. At 1x it may still take
                // horizontal swipes.
                getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch, so a pinch does not also pan.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInside();
                }
                // Updated on every move, so the first drag after a pinch starts where the finger
                // is, without a jump.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
            default:
                break;
        }
        // Always true, so the view receives the rest of every gesture.
        return true;
    }

    /** Centres the whole picture in the view at zoom 1. */
    private void fit() {
        Drawable drawable = getDrawable();
        // Nothing to fit before layout, or for a drawable without a size; onSizeChanged tries
        // again later.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /** Moves the picture so that it covers the view where it can, or is centred where it cannot. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The picture's bounds in view coordinates under the current matrix.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        // Smaller than the view: centre it. A 300-wide picture at left 50 in a 500 view moves by
        // 200/2 - 50 = 50.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // Larger than the view: close a gap at the start. Left at 20 moves by -20.
        if (start > 0) {
            return -start;
        }
        // Or close a gap at the end. Right at 450 in a 500 view moves by 50.
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
