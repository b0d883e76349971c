/*
 * Supplies the device side that the photo tests run against. resetPhotoState clears the app's
 * static photo lists and flags, which survive between tests, and registers a fresh fake MediaStore
 * provider. jpeg and jpegBytes build blank JPEGs with ImageIO, and jpeg can add EXIF GPS data.
 * next follows the screen that an activity started. MediaStoreProvider serves the registered files
 * by row id, newest first. The DeviceCamera shadow records the still ImageReader's listener, so
 * that expose can deliver a JpegImage that wraps the given bytes.
 */
package com.belnelor.irestore.qamanager.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.global.GlobalData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The device's side of the photo tests: its picture store, its camera's still frames, and photos with EXIF. */
final class PhotoFixtures {

    private PhotoFixtures() {
    }

    /** Empties the app's photo lists and mode flags, which live on between tests. */
    static void resetPhotoState() {
        // These static lists live as long as the test JVM, so each one is cleared to keep one
        // test's photos from leaking into the next.
        for (List<?> list : new List<?>[]{Global.images_array, Global.images_comment, Global.images_array_compliance,
                Global.images_comment_compliance, Global.comment_images_array, Global.images_comment_targated,
                Global.images_comment_targated_compliance, Global.all_images_array, Global.update_images_array,
                Global.showInspections_images_array, Global.showDefeciency_images_array, Global.create_job_images_array,
                Global.defeciency_images_array, Global.inspections_images_array}) {
            list.clear();
        }
        Global.mImageCheck = Global.mImageCheckCompliance = Global.mImageChecktargeted = false;
        Global.mImageDeficiency = Global.mImageInspections = Global.mImageCeateNewJob = false;
        Global.bitmapOne = Global.bitmapInspections = Global.bitmapDeficiency = null;
        GlobalData.showAllImagesDefeciency = GlobalData.showAllImagesInspections = false;
        AndroidCameraApi.fromGallery = false;
        // The file list is cleared before the provider is registered under MediaStore.AUTHORITY,
        // so each test starts with an empty picture store.
        MediaStoreProvider.files.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A JPEG of the given size, with the EXIF GPS date, time and place when date is not null. */
    static File jpeg(String name, int width, int height, String date, String time, double lat, double lng) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The image is blank black RGB pixels of the requested size, written as JPEG by the JVM's
        // ImageIO.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // A null date leaves the file without EXIF, which gives a photo with no time or place.
        if (date != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, date);
            exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, time);
            exif.setLatLong(lat, lng);
            exif.saveAttributes();
        }
        return file;
    }

    /**
     * Produces the same kind of blank JPEG as jpeg, but as bytes in memory, for example for
     * DeviceCamera.expose.
     */
    static byte[] jpegBytes(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The screen the given one started last, built and shown as the app would show it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the Intent it returns, so each started screen can be
        // followed once. A missing Intent, or one for another class, fails with whatever was
        // started.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        // setup() runs create, start and resume, so the screen is shown as it would be on the
        // device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The device's picture store: rows of files, newest last, readable through content Uris. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Shared statically by every provider instance; a file's row id is its index plus one.
         */
        static final List<File> files = new ArrayList<>();

        static Uri add(File file) {
            files.add(file);
            // The id is the new list size, so the first file gets id 1 and the second gets id 2.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
            // Streams are handed out directly: a ParcelFileDescriptor would need java.io opened to Robolectric.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // With no projection, only _ID and DATA are returned.
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            // The collection Uri has three path segments (external, images, media), so a fourth
            // segment means the query targets a single id.
            boolean one = uri.getPathSegments().size() > 3;
            // Rows are emitted from the highest id down, so the newest file comes first.
            for (int id = files.size(); id >= 1; id--) {
                if (one && id != ContentUris.parseId(uri)) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // Only _ID, DATA and ORIENTATION are filled: the row id, the file path and 0
                    // degrees. Every other column is null.
                    row[c] = columns[c].equals(MediaStore.Images.Media._ID) ? Long.valueOf(id)
                            : columns[c].equals(MediaStore.Images.Media.DATA) ? files.get(id - 1).getPath()
                            : columns[c].equals(MediaStore.Images.Media.ORIENTATION) ? Integer.valueOf(0) : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserting registers the file at the DATA path as a new row and returns its Uri.
            return add(new File(values.getAsString(MediaStore.Images.Media.DATA)));
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The camera hardware behind the still ImageReader: Robolectric's capture session takes the
     * request and returns, so here the sensor's JPEG is handed to the reader's listener, on the
     * listener's own thread, as the device does once the capture is exposed.
     */
    @Implements(ImageReader.class)
    public static class DeviceCamera extends ShadowImageReader {
        @RealObject
        ImageReader self;
        /**
         * These are static, so only the most recent reader to set a listener receives frames.
         */
        static ImageReader reader;
        static ImageReader.OnImageAvailableListener listener;
        static Handler handler;
        static byte[] frame;

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener l, Handler h) {
            // The reader is kept so the listener is called with the same instance that registered
            // it.
            reader = self;
            listener = l;
            handler = h;
        }

        @Implementation
        protected Image acquireLatestImage() {
            // Wraps whatever frame the last expose set, sized to the reader's width and height.
            return new JpegImage(frame, self.getWidth(), self.getHeight());
        }

        /**
         * A listener must already be registered, because the callback is posted to its handler so
         * it runs on that handler's thread.
         */
        static void expose(byte[] jpeg) {
            frame = jpeg;
            handler.post(() -> listener.onImageAvailable(reader));
        }

        /**
         * Clears the recorded reader, listener and handler.
         */
        static void reset() {
            reader = null;
            listener = null;
            handler = null;
        }
    }

    /** The still the sensor exposed: one plane holding the JPEG bytes. */
    static final class JpegImage extends Image {
        private final byte[] bytes;
        private final int width;
        private final int height;

        JpegImage(byte[] bytes, int width, int height) {
            this.bytes = bytes;
            this.width = width;
            this.height = height;
        }

        @Override public int getFormat() { return android.graphics.ImageFormat.JPEG; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            // Each call wraps the bytes in a new buffer at position 0, so every reader of the
            // plane sees the whole JPEG.
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            }};
        }
    }
}
