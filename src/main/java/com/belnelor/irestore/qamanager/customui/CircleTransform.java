package com.belnelor.irestore.qamanager.customui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that cuts the picture's centre square into a circle, inset by margin
 * pixels from the edges and ringed in white borderWidth pixels wide; the rest is transparent.
 */
public class CircleTransform implements Transformation {

    private final int borderWidth;
    private final int margin;

    public CircleTransform(int borderWidth, int margin) {
        this.borderWidth = borderWidth;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The output side is the shorter edge: a 400x300 source gives a 300x300 bitmap.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Clamped at 0 when margin exceeds half the side.
        float radius = Math.max(size / 2f - margin, 0f);

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // For 400x300 the shader shifts 50 px left, bringing the centre square onto the output.
        centre.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(centre);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, radius, paint);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(Color.WHITE);
            border.setStrokeWidth(borderWidth);
            // A stroke straddles its path, so it sits half a width inside: radius 140 and width 4
            // give a ring from 136 to 140.
            canvas.drawCircle(size / 2f, size / 2f, Math.max(radius - borderWidth / 2f, 0f), border);
        }

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    /**
     * Picasso caches by this key, so it includes both parameters.
     */
    @Override
    public String key() {
        return "circle(" + borderWidth + "," + margin + ")";
    }
}
