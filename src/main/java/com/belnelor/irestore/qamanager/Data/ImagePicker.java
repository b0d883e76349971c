package com.belnelor.irestore.qamanager.Data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads picked or captured images as bitmaps small enough to keep in memory: down-sampled so the
 * longer side is at most MAX_SIZE pixels, and turned upright from the stored orientation.
 * Failures give null (or rotation 0) instead of an exception.
 */
public class ImagePicker {

    private static final String TAG = "ImagePicker";

    /**
     * Longest side, in pixels, of the bitmaps getImageResized returns. Sampling goes by powers of
     * two, so a 4000x3000 photo comes back as 1000x750.
     */
    public static final int MAX_SIZE = 1280;

    /**
     * The image of a picker result: the result's data Uri, or the first item of a multiple pick.
     * Null when the pick was cancelled or nothing could be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Uri uri = data.getData();
        // A multiple pick can leave getData null and put the Uris in ClipData; only the first is
        // used.
        if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            uri = data.getClipData().getItemAt(0).getUri();
        }
        if (uri == null) {
            return null;
        }
        // The orientation is read from the Uri itself, since the decoded bitmap carries none;
        // fromCamera false tries the media store first.
        return rotate(getImageResized(context, uri), getRotation(context, uri, false));
    }

    /**
     * Decodes the image with the smallest power-of-two sample size that brings its longer side
     * down to MAX_SIZE or less. Null when the Uri cannot be read or is not an image.
     */
    public static Bitmap getImageResized(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels, so decode returns
        // null here by design.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        // A size of zero or less means the stream could not be read or was not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Example: a 4000-pixel side gives 4000, then 2000, then 1000, so the sample size is 4.
        // Integer division lets 2561 through at sample size 2, since 2561/2 is 1280.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        // The same options are reused, so this flag must be reset or the second pass also returns
        // no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return decode(context, uri, options);
    }

    /**
     * Degrees (0, 90, 180 or 270) the image must be turned clockwise to stand upright. A gallery
     * item (fromCamera false) is first looked up in the media store's orientation column; a
     * camera file, or an item the store does not know, is read from its EXIF orientation.
     */
    public static int getRotation(Context context, Uri uri, boolean fromCamera) {
        if (!fromCamera) {
            int rotation = getRotationFromMediaStore(context, uri);
            // -1 means the store had no value. 0 is a real answer and skips EXIF.
            if (rotation >= 0) {
                return rotation;
            }
        }
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return 0;
            }
            // A file without an EXIF orientation tag gives 0 here.
            return new ExifInterface(input).getRotationDegrees();
        } catch (Exception e) {
            Log.w(TAG, "no orientation for " + uri + ": " + e);
            return 0;
        } finally {
            close(input);
        }
    }

    /**
     * The bitmap turned clockwise by the given degrees; the same bitmap when there is nothing to
     * turn.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // degrees % 360 treats 0 and 360 alike; in that case the input bitmap is returned itself,
        // not a copy.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees the result's width and height are swapped; filter true smooths the
        // turned pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The orientation column of a content Uri, or -1 when the Uri has no such row.
     */
    private static int getRotationFromMediaStore(Context context, Uri uri) {
        // Only content Uris can be queried; file Uris fall through to the EXIF read.
        if (!"content".equals(uri.getScheme())) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            // A null column counts as unknown rather than 0, so the EXIF read still gets a chance.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "media store has no orientation for " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            // A null stream is treated as unreadable, like an exception.
            return input == null ? null : BitmapFactory.decodeStream(input, null, options);
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + uri + ": " + e);
            return null;
        } finally {
            close(input);
        }
    }

    /**
     * Close failures are only printed, so they never replace the caller's result.
     */
    private static void close(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
