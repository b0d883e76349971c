package com.belnelor.irestore.qamanager.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A real JPEG of the given size, with the EXIF orientation when it is not null. */
    private Uri jpeg(String name, int width, int height, String orientation) throws IOException {
        File file = new File(context.getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return Uri.fromFile(file);
    }

    @Test
    public void rotationComesFromTheExifOrientation() throws IOException {
        assertEquals(90, ImagePicker.getRotation(context,
                jpeg("r90.jpg", 40, 30, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)), false));
        assertEquals(180, ImagePicker.getRotation(context,
                jpeg("r180.jpg", 40, 30, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180)), true));
        assertEquals(0, ImagePicker.getRotation(context, jpeg("plain.jpg", 40, 30, null), false));
        assertEquals(0, ImagePicker.getRotation(context, Uri.fromFile(new File("/no/such.jpg")), false));
    }

    @Test
    public void largeImagesAreSampledDownBelowTheLimit() throws IOException {
        Bitmap large = ImagePicker.getImageResized(context, jpeg("large.jpg", 4000, 3000, null));
        assertEquals(1000, large.getWidth());
        assertEquals(750, large.getHeight());

        Bitmap small = ImagePicker.getImageResized(context, jpeg("small.jpg", 800, 600, null));
        assertEquals(800, small.getWidth());
        assertEquals(600, small.getHeight());
    }

    @Test
    public void rotateTurnsTheBitmap() {
        Bitmap turned = ImagePicker.rotate(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 90);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void pickedImageComesBackResizedAndUpright() throws IOException {
        Intent data = new Intent().setData(
                jpeg("picked.jpg", 4000, 3000, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)));

        Bitmap bitmap = ImagePicker.getImageFromResult(context, Activity.RESULT_OK, data);
        assertEquals(750, bitmap.getWidth());
        assertEquals(1000, bitmap.getHeight());

        assertNull(ImagePicker.getImageFromResult(context, Activity.RESULT_CANCELED, data));
    }
}
