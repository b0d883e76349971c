/*
 * Checks that a picked gallery image comes back as a Bitmap scaled down and turned upright from
 * its EXIF orientation, and that a cancelled pick gives null. The JPEG is written as a real file
 * with ImageIO and tagged with ExifInterface, so the picker reads it through a file URI.
 */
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

    /** A real JPEG of the given size, with the given EXIF orientation. */
    private Uri jpeg(String name, int width, int height, String orientation) throws IOException {
        File file = new File(context.getCacheDir(), name);
        // ImageIO writes the blank RGB image so the file is a decodable JPEG before the
        // orientation tag is added.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    @Test
    public void pickedImageComesBackResizedAndUpright() throws IOException {
        Intent data = new Intent().setData(
                jpeg("picked.jpg", 4000, 3000, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)));

        Bitmap bitmap = ImagePicker.getImageFromResult(context, Activity.RESULT_OK, data);
        // 4000 by 3000 scaled to a quarter is 1000 by 750, and the 90 degree turn swaps that to
        // 750 wide and 1000 high.
        assertEquals(750, bitmap.getWidth());
        assertEquals(1000, bitmap.getHeight());

        // The same data with RESULT_CANCELED gives null.
        assertNull(ImagePicker.getImageFromResult(context, Activity.RESULT_CANCELED, data));
    }
}
