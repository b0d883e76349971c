/*
 * Shows a live camera preview on a TextureView and lets the user either capture a still or pick
 * images from the device gallery, then opens the next screen with the result. The surface listener
 * opens the first camera, the device callback starts a repeating preview session, and the capture
 * button builds a one-shot still session whose ImageReader listener decodes, scales, rotates and
 * saves the picture as PNG before opening FingerPaint. Gallery picks arrive either through the
 * BSImagePicker callbacks, which go to LoadingActivity, or through onActivityResult, which goes to
 * ImagesViewActivity. Results travel in static fields here and in Global, and the flags set in
 * onCreate from intent extras pick which Global bitmap each image fills.
 */
package com.belnelor.irestore.qamanager.cutomCamera;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.exifinterface.media.ExifInterface;

import com.asksira.bsimagepicker.BSImagePicker;
import com.bumptech.glide.Glide;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.ImagePicker;
import com.belnelor.irestore.qamanager.LoadingActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.global.GPSTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * This Class has all functionality like:
 * For open camera, click picture
 * For getting pictures from Gallary.
 * For selecting images from Gallary.
 * For fetching GPS.
 * For saving image into storage
 *
 */

public class AndroidCameraApi extends AppCompatActivity implements BSImagePicker.OnSingleImageSelectedListener,
        BSImagePicker.OnMultiImageSelectedListener,
        BSImagePicker.ImageLoaderDelegate,
        BSImagePicker.OnSelectImageCancelledListener {

    private static final String TAG = "AndroidCameraApi";
    private TextureView textureView;
    /**
     * Filled once by the static block below and read only when the still capture request's JPEG
     * orientation is set in getPicture.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Built from the EXIF GPS date stamp and GPS time stamp of a gallery image, joined by a space;
     * a missing tag shows up as the text null.
     */
    public static String imgTimeStamp;
    /**
     * A capture or gallery result fills the Global bitmap and the static file fields only while
     * this equals ShowPictureTakenActivity.count. Being static, it keeps its value across
     * instances of this activity.
     */
    public static int imageNumber = 1;
    /**
     * Width and height of the bitmap most recently written to PNG, recorded at the same time as
     * that write.
     */
    public static int annotate_width;
    public static int annotate_height;
    /**
     * After a capture or a matching gallery result, this and imageURL1 both point to the saved
     * PNG. Its string form is sent to the next screen as the bitmapshow extra.
     */
    public static File thumbnailURL1;
    public static File imageURL1;
    public static ArrayList<File> allurls = new ArrayList<File>();
    /**
     * Instance copies of the EXIF position, mirrored into the static imgLat and imgLng that are
     * sent as extras. All four are 0 when the image carries no GPS tags.
     */
    public float imageLatitude;
    public float imageLongitude;
    public static double imgLat;
    public static double imgLng;
    public static String imageName1;

    /**
     * onMultiImageSelected replaces the whole list, while onActivityResult appends every clip item
     * to it.
     */
    public static ArrayList<Uri> uriArrayList = new ArrayList<>();
    /**
     * True when leaving through either gallery route and false when leaving through the camera
     * route. onCreate resets it so that each new visit starts as the camera route.
     */
    public static boolean fromGallery = false;
    /**
     * Stored by stateCallback.onOpened and closed and nulled in onPause. While it is null,
     * getPicture, startCamera and getChangedPreview all return early.
     */
    protected CameraDevice cameraDevice;
    private Size[] jpegSizes = null;
    /**
     * Built in startCamera and reused by getChangedPreview, so startCamera must run first.
     */
    private CaptureRequest.Builder previewBuilder;
    private CameraCaptureSession previewSession;
    /**
     * Picked by choosePreviewSize in openCamera. startCamera does nothing while it is still null.
     */
    private Size previewsize;
    GPSTracker gps;
    /**
     * Scratch holder reused for every intent extra read in onCreate.
     */
    private String mCheckQuality;
    Uri uri;
    /**
     * Cursor over the newest MediaStore image. It is closed at the end of onCreate, and again in
     * onDestroy and openCamera when non-null.
     */
    Cursor c1 = null;
    Intent GalIntent;
    ImageView getFromGallary, getpicture;
    Typeface typeFace;
    SharedPreferences sharedPref;

    static {
        // Keys are Surface rotation constants and values are degrees. For example, ROTATION_0 maps
        // to 90.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Locks the screen to portrait, reads the mode flags from the extras, builds the action bar,
     * wires the preview surface and both buttons, and shows the newest gallery image on the
     * gallery button. requestWindowFeature must come before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Make app as portrait mode on camera
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        Bundle b = getIntent().getExtras();


        // Get new Instance of Shared Preference
        sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Reset the gallery flag
        fromGallery = false;

        // Each extra is read by its own key, and its flag is true only when the value equals that
        // key, ignoring case. For example, quality=Quality sets mImageCheck. When the intent has
        // no extras, the Global flags keep whatever values they had before.
        if (b != null) {
            mCheckQuality = b.getString("quality");
            Global.mImageCheck = (mCheckQuality != null
                    && mCheckQuality.equalsIgnoreCase("quality")) ? true : false;

            mCheckQuality = b.getString("compliance");
            Global.mImageCheckCompliance = (mCheckQuality != null
                    && mCheckQuality.equalsIgnoreCase("compliance")) ? true : false;


            mCheckQuality = b.getString("targeted");
            Global.mImageChecktargeted = (mCheckQuality != null
                    && mCheckQuality.equalsIgnoreCase("targeted")) ? true : false;


            mCheckQuality = b.getString("defi");
            Global.mImageDeficiency = (mCheckQuality != null
                    && mCheckQuality.equalsIgnoreCase("defi")) ? true : false;


            mCheckQuality = b.getString("insPectionsImg");
            Global.mImageInspections = (mCheckQuality != null
                    && mCheckQuality.equalsIgnoreCase("insPectionsImg")) ? true : false;

            mCheckQuality = b.getString("mImageCeateNewJob");
            Global.mImageCeateNewJob = (mCheckQuality != null
                    && mCheckQuality.equalsIgnoreCase("mImageCeateNewJob")) ? true : false;

        }

        setContentView(R.layout.activity_android_camera_api);
        // Loaded before setActionBar, which applies this typeface to the title and the Next
        // button.
        typeFace = Typeface.createFromAsset(getAssets(),
                "AvenirLTStd-Book.otf");
        setActionBar();

        textureView = (TextureView) findViewById(R.id.textureview);

        // The camera opens only once this listener reports the surface as available. onResume
        // covers the case where the surface already exists.
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        getpicture = (ImageView) findViewById(R.id.getpicture);
        getFromGallary = (ImageView) findViewById(R.id.getFromGallary);

        // Find the last picture
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA};
        // Sorting by _ID in descending order puts the most recently inserted image first, so
        // moveToFirst lands on it.
        final String order = MediaStore.Images.ImageColumns._ID + " DESC";
        c1 = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, order);
        if (c1.moveToFirst() == true) {
            int imageLocation = 1;
            // Index 1 is the DATA column, the file path, because of the order of the projection
            // above.
            String path1 = c1.getString(imageLocation);
            File imageFile = new File(path1);
            if (imageFile.exists()) {
                Log.i("testing", "last picture exists");

                // Get image rotation
                int rotation = ImagePicker.getRotation(AndroidCameraApi.this,
                        Uri.fromFile(new File(path1)), false);

                // The thumbnail is read at reduced size, then rotated by the angle read from the
                // file, so the gallery button shows the newest image upright.
                Uri uri = Uri.fromFile(new File(path1));

                // Resize the image
                Bitmap bitmap = ImagePicker.getImageResized(this, uri);
                // Rotate the image
                bitmap = ImagePicker.rotate(bitmap, rotation);
                getFromGallary.setImageBitmap(bitmap);
            }
        }
        c1.close();

        // Capture only proceeds once the camera is open. getPicture returns quietly before that.
        getpicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                getPicture();

            }

        });
        getFromGallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GetImageFromGallery();
            }

        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (c1 != null)
            c1.close();
    }

    /**
     * This is for getting images from gallary
     */
    public void GetImageFromGallery() {

        // Targeted, quality and compliance modes allow picking one image. All other modes allow up
        // to ten.
        if (Global.mImageChecktargeted
                || Global.mImageCheck
                || Global.mImageCheckCompliance) {

            new BSImagePicker.Builder("com.yourdomain.yourpackage.fileprovider")
                    .isMultiSelect() //Set this if you want to use multi selection mode.
                    .setMaximumMultiSelectCount(1)
                    .setMultiSelectBarBgColor(android.R.color.white)
                    .setMultiSelectTextColor(R.color.primary_text)
                    .setMultiSelectDoneTextColor(R.color.themeGreen)
                    .setOverSelectTextColor(R.color.error_text) //Color used when the maximum is reached.

                    .build()
                    .show(getSupportFragmentManager(), "picker");

        } else {

            new BSImagePicker.Builder("com.yourdomain.yourpackage.fileprovider")
                    .isMultiSelect() //Set this if you want to use multi selection mode.
                    .setMaximumMultiSelectCount(10)
                    .setMultiSelectBarBgColor(android.R.color.white)
                    .setMultiSelectTextColor(R.color.primary_text)
                    .setMultiSelectDoneTextColor(R.color.themeGreen)
                    .setOverSelectTextColor(R.color.error_text) //Color used when the maximum is reached.

                    .build()
                    .show(getSupportFragmentManager(), "picker");
        }


    }

    /**
     * Handles request code 2 when data is present. When imageNumber matches the count, it loads
     * the first picked item into the flagged Global slot, saves it as PNG, reads its EXIF position
     * and time, and then opens ImagesViewActivity with the position and path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 2 && data != null) {
            System.out.println("++data" + data.getClipData().getItemCount());

            // Only in this case are the clip items appended to uriArrayList and the first item
            // loaded at full size into bitmapOne.
            if (imageNumber == (ShowPictureTakenActivity.count)) {
                Log.i("QAManagerAndroid", "111111" + data.getData());

                for (int i = 0; i < data.getClipData().getItemCount(); i++)
                    uriArrayList.add(data.getClipData().getItemAt(i).getUri());

                {
                    // Get a URI for the path
                    // Full image
                    uri = data.getClipData().getItemAt(0).getUri();

                    try {
                        Global.bitmapOne = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // Temporarily holds a File built from the URI string. It is replaced by the
                    // saved PNG at the end of the matching branch below.
                    thumbnailURL1 = new File(uri.toString());
                }
            }

            // Output goes to the app's Pictures/QAManager folder as Image-<n>_<count>.png, where n
            // is drawn from 0 to 99999. For example, n=4821 and count=2 give Image-4821_2.png.
            final File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            File myDir = new File(file, "QAManager");

            if (!myDir.exists())
                myDir.mkdir();

            Random generator = new Random();

            int n = 100000;
            n = generator.nextInt(n);
            String fname = "Image-" + n;

            File fileOffline = new File(myDir, fname + "_" + (ShowPictureTakenActivity.count) + ".png");

            //Resize & Rotate images
            if (imageNumber == (ShowPictureTakenActivity.count)) {

                // The first flag that is set picks the Global slot, checked in the order targeted,
                // quality, compliance, deficiency, inspections, new job. Without any flag, uri
                // stays the first clip item.
                if (Global.mImageChecktargeted) {
                    Global.bitmapTargatedMainImage = ImagePicker.getImageFromResult(this, resultCode, data);
                } else if (Global.mImageCheck) {
                    Global.bitmapQualityMainImage = ImagePicker.getImageFromResult(this, resultCode, data);

                } else if (Global.mImageCheckCompliance) {
                    Global.bitmapComplianceMainImage = ImagePicker.getImageFromResult(this, resultCode, data);
                } else if (Global.mImageDeficiency) {
                    Global.bitmapDeficiency = ImagePicker.getImageFromResult(this, resultCode, data);
                } else if (Global.mImageInspections) {
                    Global.bitmapInspections = ImagePicker.getImageFromResult(this, resultCode, data);
                } else if (Global.mImageCeateNewJob) {
                    Global.bitmapCreateJobs = ImagePicker.getImageFromResult(this, resultCode, data);
                } else {
                    uri = data.getClipData().getItemAt(0).getUri();
                }

                // bitmapOne is overwritten with a resized copy of uri whichever branch ran above.
                try {
                    // Resize the image
                    Global.bitmapOne = ImagePicker.getImageResized(this, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // store image in storage

                try {
                    // The same flag order picks which bitmap is written as PNG. PNG is lossless,
                    // so the quality value 100 has no effect. The written bitmap's size becomes
                    // the annotate dimensions.
                    FileOutputStream out = new FileOutputStream(fileOffline);
                    if (Global.mImageChecktargeted) {
                        Global.bitmapTargatedMainImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                        annotate_width = Global.bitmapTargatedMainImage.getWidth();
                        annotate_height = Global.bitmapTargatedMainImage.getHeight();
                    } else if (Global.mImageCheck) {
                        Global.bitmapQualityMainImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                        annotate_width = Global.bitmapQualityMainImage.getWidth();
                        annotate_height = Global.bitmapQualityMainImage.getHeight();
                    } else if (Global.mImageCheckCompliance) {
                        Global.bitmapComplianceMainImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                        annotate_width = Global.bitmapComplianceMainImage.getWidth();
                        annotate_height = Global.bitmapComplianceMainImage.getHeight();
                    } else if (Global.mImageDeficiency) {
                        Global.bitmapDeficiency.compress(Bitmap.CompressFormat.PNG, 100, out);
                        annotate_width = Global.bitmapDeficiency.getWidth();
                        annotate_height = Global.bitmapDeficiency.getHeight();
                    } else if (Global.mImageInspections) {
                        Global.bitmapInspections.compress(Bitmap.CompressFormat.PNG, 100, out);
                        annotate_width = Global.bitmapInspections.getWidth();
                        annotate_height = Global.bitmapInspections.getHeight();
                    } else if (Global.mImageCeateNewJob) {
                        Global.bitmapCreateJobs.compress(Bitmap.CompressFormat.PNG, 100, out);
                        annotate_width = Global.bitmapCreateJobs.getWidth();
                        annotate_height = Global.bitmapCreateJobs.getHeight();
                    } else {
                        Global.bitmapOne.compress(Bitmap.CompressFormat.PNG, 100, out);
                        annotate_width = Global.bitmapOne.getWidth();
                        annotate_height = Global.bitmapOne.getHeight();
                    }

                    out.flush();
                    out.close();

                    // get Exif from Image
                    try (InputStream in = getContentResolver().openInputStream(uri)) {
                        // EXIF is read from the picked source and not from the new PNG, because
                        // Bitmap.compress writes no EXIF.
                        ExifInterface exifInterface = new ExifInterface(in);
                        float[] latlong = new float[2];
                        imgTimeStamp = exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) + " "
                                + exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
                        // getLatLong fills latlong with latitude then longitude and returns false
                        // when the GPS tags are absent. In that case both pairs are set to 0.
                        if (exifInterface.getLatLong(latlong)) {
                            imageLatitude = latlong[0];
                            imageLongitude = latlong[1];
                            imgLat = imageLatitude;
                            imgLng = imageLongitude;
                        } else {
                            imageLatitude = 0;
                            imageLongitude = 0;
                            imgLat = 0;
                            imgLng = 0;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // All three fields switch to the local PNG, so the next screen receives a file
                // path instead of a content URI.
                imageURL1 = fileOffline;
                thumbnailURL1 = fileOffline;
                imageName1 = fileOffline.getName();
            }

            // Runs for every request-code-2 result, even when the count check failed. In that case
            // thumbnailURL1 keeps its earlier static value.
            Intent intent = new Intent();
            intent.setClass(this, ImagesViewActivity.class);
            intent.putExtra("imgLat", imgLat);
            intent.putExtra("imgLng", imgLng);
            intent.putExtra("bitmapshow", thumbnailURL1.toString());
            fromGallery = true;
            startActivity(intent);
            finish();

        }


    }


    /**
     * Replaces the action bar content with the custom title view. The Next button is invisible,
     * but its listener opens ReviewPhotosActivity when Global.images_array is not empty, and shows
     * a toast otherwise.
     */
    public void setActionBar() {
        ActionBar actionBar;
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflator.inflate(R.layout.custom_titlebar, null);

        actionBar = getSupportActionBar();
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText("Take a photo");
        title.setTextColor((Color.WHITE));
        title.setTypeface(typeFace);


        Button nextBtn = (Button) v.findViewById(R.id.nextBtn);
        nextBtn.setTypeface(typeFace);
        nextBtn.setText("Next");
        nextBtn.setVisibility(Button.INVISIBLE);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global.images_array.size() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(AndroidCameraApi.this, ReviewPhotosActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(AndroidCameraApi.this,
                            "Please take at least one picture", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);

    }


    /**
     * When you click on take a picture
     */
    void getPicture() {


        // cameraDevice is set only after stateCallback.onOpened, so taps before then do nothing.
        if (null == cameraDevice) {
            return;
        }

        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);


        try {
            CameraCharacteristics characteristics = manager
                    .getCameraCharacteristics(cameraDevice.getId());
            if (characteristics != null) {
                // Asks for the JPEG output sizes of the open camera and uses the first entry. If
                // no sizes come back, the 640x480 default stays.
                jpegSizes = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        .getOutputSizes(ImageFormat.JPEG);
            }
            int width = 640;
            int height = 480;

            if (jpegSizes != null && 0 < jpegSizes.length) {
                width = jpegSizes[0].getWidth();
                height = jpegSizes[0].getHeight();
            }

            // create image reader.
            ImageReader reader = ImageReader.newInstance(width, height,
                    ImageFormat.JPEG, 1);
            // The reader holds at most one image, so the listener closes each image in its finally
            // block. The session gets both surfaces, but the still request below targets only the
            // reader.
            List<Surface> outputSurfaces = new ArrayList<Surface>(2);

            outputSurfaces.add(reader.getSurface());
            outputSurfaces.add(new Surface(textureView.getSurfaceTexture()));
            final CaptureRequest.Builder captureBuilder = cameraDevice
                    .createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

            // CONTROL_MODE_AUTO leaves exposure, focus and white balance to the device's automatic
            // routines for this shot.
            captureBuilder.addTarget(reader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_MODE,
                    CameraMetadata.CONTROL_MODE_AUTO);

            // Orientation
            int rotation = manager.getCameraCharacteristics("" + cameraDevice.getId())
                    .get(CameraCharacteristics.SENSOR_ORIENTATION);
            Log.i("QAManagerAndroid", "when" + rotation);
            // rotation holds SENSOR_ORIENTATION in degrees. It is used both as the ORIENTATIONS
            // key here and as the rotation angle applied to the saved bitmap below.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));

            // Read the bytes array
            final ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener() {

                // Runs on the takepicture handler thread. It copies the JPEG bytes, saves a
                // resized, rotated PNG when the count matches, and then always opens FingerPaint
                // and finishes this activity.
                @Override
                public void onImageAvailable(ImageReader imageReader) {

                    Image image = null;
                    try {
                        // acquireLatestImage returns the newest buffered image. With maxImages set
                        // to 1, there is only one.
                        image = imageReader.acquireLatestImage();

                        // Read the Image as ByteBuffer

                        ByteBuffer buffer = image.getPlanes()[0].getBuffer();

                        // A JPEG image has a single plane holding the compressed bytes, so the
                        // whole buffer is copied into one array.
                        byte[] imgarray = new byte[buffer.capacity()];
                        buffer.get(imgarray);

                        final File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                        File myDir = new File(file, "QAManager");


                        if (!myDir.exists()) {
                            myDir.mkdir();
                        }

                        Random generator = new Random();

                        int n = 100000;
                        n = generator.nextInt(n);
                        String fname = "Image-" + n;

                        // Both names share one random number and the current count, and differ by
                        // the _thumbnail suffix.
                        File file1 = new File(myDir, fname + "_" + (ShowPictureTakenActivity.count) + ".png");
                        File filethumb = new File(myDir, fname + "_" + ShowPictureTakenActivity.count + "_thumbnail.png");

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;

                        // The full-size decode is scaled to a fixed 1200x1200 that ignores aspect
                        // ratio and recompressed as JPEG into memory. Both bitmaps are recycled
                        // straight after.
                        Bitmap mBitmap = BitmapFactory.decodeByteArray(imgarray, 0, imgarray.length);

                        Log.i("iRestore", "lenght====" + (imgarray.length / (1024 * 1024)));

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        Bitmap bmp = Bitmap.createScaledBitmap(mBitmap, 1200, 1200, true);

                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        mBitmap.recycle();
                        bmp.recycle();
                        byte[] byteArray = baos.toByteArray();

                        // Decodes the bytes a second time so the aspect-preserving resize below
                        // works from the original pixels.
                        if (imageNumber == (ShowPictureTakenActivity.count)) {
                            Bitmap b = BitmapFactory.decodeByteArray(imgarray, 0, imgarray.length);
                            int shortDim = 0;
                            int longDim = 0;
                            int origWidth = b.getWidth();
                            int origHeight = b.getHeight();
                            int targetWidth = 0, targetHeight = 0;

                            // Scales so the longer side becomes 1200 while keeping the aspect
                            // ratio. For example, 3000x4000 gives ratio 0.75 and a 900x1200
                            // result, 4000x3000 gives 1200x900, and a square gives 1200x1200.
                            if (origHeight > origWidth) {
                                //Portrait image
                                shortDim = origWidth;
                                longDim = origHeight;

                                targetHeight = 1200;
                                float ratio = (float) shortDim / (float) longDim;
                                targetWidth = (int) (1200 * ratio);
                            } else if (origWidth > origHeight) {
                                //Landscape image
                                shortDim = origHeight;
                                longDim = origWidth;

                                targetWidth = 1200;
                                float ratio = (float) shortDim / (float) longDim;
                                targetHeight = (int) (1200 * ratio);
                            } else if (origHeight == origWidth) {
                                //Square image
                                targetWidth = 1200;
                                targetHeight = 1200;
                            }

                            Bitmap newBitmap = Bitmap.createScaledBitmap(b, targetWidth, targetHeight, false);

                            int newWidth = newBitmap.getWidth();
                            int newHeight = newBitmap.getHeight();

                            Matrix matrix = new Matrix();
                            // Rotates by the sensor orientation degrees. With 90, a 900x1200
                            // bitmap becomes 1200x900.
                            matrix.postRotate(rotation);

                            // Same flag order as the gallery path, so each mode reads its image
                            // from its own Global slot.
                            if (Global.mImageChecktargeted) {
                                Global.bitmapTargatedMainImage = Bitmap.createBitmap(newBitmap, 0, 0, newWidth,
                                        newHeight, matrix, false);
                            } else if (Global.mImageCheck) {
                                Global.bitmapQualityMainImage = Bitmap.createBitmap(newBitmap, 0, 0, newWidth,
                                        newHeight, matrix, false);
                            } else if (Global.mImageCheckCompliance) {
                                Global.bitmapComplianceMainImage = Bitmap.createBitmap(newBitmap, 0, 0, newWidth,
                                        newHeight, matrix, false);
                            } else if (Global.mImageDeficiency) {
                                Global.bitmapDeficiency = Bitmap.createBitmap(newBitmap, 0, 0, newWidth,
                                        newHeight, matrix, false);
                            } else if (Global.mImageInspections) {
                                Global.bitmapInspections = Bitmap.createBitmap(newBitmap, 0, 0, newWidth,
                                        newHeight, matrix, false);
                            } else if (Global.mImageCeateNewJob) {
                                Global.bitmapCreateJobs = Bitmap.createBitmap(newBitmap, 0, 0, newWidth,
                                        newHeight, matrix, false);
                            } else {
                                Global.bitmapOne = Bitmap.createBitmap(newBitmap, 0, 0, newWidth,
                                        newHeight, matrix, false);
                            }

                            // imageURL1 and thumbnailURL1 both point to file1, and imageName1 is
                            // just its file name.
                            imageURL1 = file1;
                            thumbnailURL1 = file1;
                            imageName1 = file1.getName();

                            // Registers file1's path in MediaStore with the current time before
                            // the PNG is written to it just below.
                            ContentValues v = new ContentValues();
                            v.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            v.put(MediaStore.MediaColumns.DATA, thumbnailURL1.getPath());

                            AndroidCameraApi.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);

                            File thumb1 = new File(thumbnailURL1.getPath());
                            try {

                                // Writes the slot picked by the flag order as PNG to file1's path
                                // and records its size. A failed write leaves the annotate
                                // dimensions at their previous values.
                                FileOutputStream out = new FileOutputStream(thumb1);
                                if (Global.mImageChecktargeted) {
                                    Global.bitmapTargatedMainImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    annotate_width = Global.bitmapTargatedMainImage.getWidth();
                                    annotate_height = Global.bitmapTargatedMainImage.getHeight();
                                } else if (Global.mImageCheck) {
                                    Global.bitmapQualityMainImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    annotate_width = Global.bitmapQualityMainImage.getWidth();
                                    annotate_height = Global.bitmapQualityMainImage.getHeight();
                                } else if (Global.mImageCheckCompliance) {
                                    Global.bitmapComplianceMainImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    annotate_width = Global.bitmapComplianceMainImage.getWidth();
                                    annotate_height = Global.bitmapComplianceMainImage.getHeight();
                                } else if (Global.mImageDeficiency) {
                                    Global.bitmapDeficiency.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    annotate_width = Global.bitmapDeficiency.getWidth();
                                    annotate_height = Global.bitmapDeficiency.getHeight();
                                } else if (Global.mImageInspections) {
                                    Global.bitmapInspections.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    annotate_width = Global.bitmapInspections.getWidth();
                                    annotate_height = Global.bitmapInspections.getHeight();
                                } else if (Global.mImageCeateNewJob) {
                                    Global.bitmapCreateJobs.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    annotate_width = Global.bitmapCreateJobs.getWidth();
                                    annotate_height = Global.bitmapCreateJobs.getHeight();
                                } else {
                                    Global.bitmapOne.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    annotate_width = Global.bitmapOne.getWidth();
                                    annotate_height = Global.bitmapOne.getHeight();
                                }
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                            }
                        }

                        Intent intent = new Intent();
                        intent.setClass(AndroidCameraApi.this, FingerPaint.class);
                        intent.putExtra("bitmapshow", thumbnailURL1.toString());
                        // FingerPaint is started even when the count check failed. It then
                        // receives whatever thumbnailURL1 held before.
                        fromGallery = false;
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                    } finally {
                        // Closing the image in finally frees the reader's single slot, even when
                        // saving threw.
                        if (image != null) {
                            image.close();
                        }
                    }
                }

            };

            // Each capture starts its own HandlerThread, and that thread runs the reader listener
            // and both session callbacks.
            HandlerThread thread = new HandlerThread("takepicture");
            thread.start();
            final Handler handler = new Handler(thread.getLooper());
            reader.setOnImageAvailableListener(readerListener, handler);

            final CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureStarted(CameraCaptureSession session,
                                             CaptureRequest request, long timestamp, long frameNumber) {
                    super.onCaptureStarted(session, request, timestamp, frameNumber);
                }

                // Creating the still session replaced the preview session, so startCamera builds a
                // new preview once the shot completes.
                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    startCamera();
                }
            };

            // The capture is issued only from onConfigured, once the two-surface session is ready.
            cameraDevice.createCaptureSession(outputSurfaces,
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            try {
                                // Capture the images
                                session.capture(captureBuilder.build(),
                                        captureListener, handler);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {

                        }
                    }, handler);
        } catch (Exception e) {

        }
    }


    /**
     * To get Texture Listener
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        // Opens the camera the first time the preview surface becomes ready.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                              int width, int height) {
            // Open the camera once the surface is ready
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                int width, int height) {
        }

        // Returning false leaves releasing the SurfaceTexture to this code under the TextureView
        // contract.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Stores the device before starting the preview, because startCamera and getPicture
            // both check cameraDevice.
            cameraDevice = camera;
            startCamera();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {

        }

        @Override
        public void onError(CameraDevice camera, int error) {

        }
    };

    public void openCamera() {
        if (!ReviewPhotosActivity.isNextClicked) {
            if (null != cameraDevice)
                cameraDevice.close();
            if (null != c1)
                c1.close();
            finish();
        }

        // Uses the first camera id in the list and picks the preview size before checking
        // permission. An empty id list throws, and the exception is caught below.
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = manager.getCameraIdList()[0];

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

            StreamConfigurationMap map = characteristics
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The sizes offered for SurfaceTexture output are the ones a TextureView preview can
            // use.
            previewsize = choosePreviewSize(map
                    .getOutputSizes(SurfaceTexture.class));

            // Return if the camera permission is not granted
            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                // Without the CAMERA permission, the method returns before opening, so no preview
                // starts.
                return;
            }
            // With a null handler, the device callbacks run on the calling thread's looper, which
            // is the main thread for the surface and onResume calls.
            manager.openCamera(cameraId, stateCallback, null);

        } catch (Exception e) {

        }
    }


    /**
     * Keeps the sizes whose width equals height*4/3 in integer arithmetic and is at most 1080,
     * then returns the largest by area. For example, 1024x768 passes, 1280x960 fails the width
     * limit, and 1920x1080 is not 4:3. If none pass, it returns the last array entry.
     */
    protected Size choosePreviewSize(Size[] sizes) {
        List<Size> _sizes = new ArrayList<Size>();
        for (Size size : sizes) {
            // Use 4:3 aspect ratio and a maximum width of 1080.
            if (size.getWidth() == (size.getHeight() * 4 / 3) && size.getWidth() <= 1080)
                _sizes.add(size);
        }
        // If we have anything with an appropriate aspect ratio, use the
        // largest
        if (_sizes.size() > 0) {
            // Largest by area among the 4:3 candidates, for example 1024x768 over 640x480.
            return Collections.max(_sizes, new CompareSizeByArea());
        } else {
            //Fall back to the last available size if our aspect ratio restriction yielded no results
            return sizes[sizes.length - 1];
        }

    }


    /**
     * Orders sizes by pixel area. Casting one factor to long keeps the products and their
     * difference from overflowing int.
     */
    public class CompareSizeByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // Long.signum reduces the area difference to -1, 0 or 1, as the Comparator contract
            // allows.
            return Long.signum((lhs.getWidth() * (long) lhs.getHeight())
                    - (rhs.getWidth() * (long) rhs.getHeight()));
        }
    }

    /**
     * Glide loads each picker thumbnail center-cropped into the given view, first showing a copy
     * at a tenth of the size.
     */
    @Override
    public void loadImage(Uri imageUri, ImageView ivImage) {
        Glide.with(this).
                load(imageUri).
                centerCrop().
                thumbnail(0.1f).
                into(ivImage);
    }

    /**
     * The picked list replaces uriArrayList entirely before LoadingActivity opens, and fromGallery
     * marks that route.
     */
    @Override
    public void onMultiImageSelected(List<Uri> uriList, String tag) {
        uriArrayList.clear();
        uriArrayList.addAll(uriList);
        Intent intent = new Intent();
        intent.setClass(this, LoadingActivity.class);
        fromGallery = true;
        startActivity(intent);
        finish();
    }

    @Override
    public void onCancelled(boolean isMultiSelecting, String tag) {

    }


    @Override
    public void onSingleImageSelected(Uri uri, String tag) {

    }

    /**
     * Closing the device also ends any capture session created on it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The device is closed on pause and the reference cleared; onResume opens it again.
        if (null != cameraDevice) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /**
     * Reopens only when the surface already exists. On first creation, the surface listener opens
     * the camera instead, so it is not opened twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (textureView != null && textureView.isAvailable() && cameraDevice == null) {
            openCamera();
        }
    }

    /**
     * Runs after the device opens and after each still capture. It sizes the preview buffer to
     * previewsize and creates a session with only the preview surface. Once that session is
     * configured, getChangedPreview starts the repeating request.
     */
    void startCamera() {
        if (cameraDevice == null || !textureView.isAvailable()
                || previewsize == null) {

            return;
        }
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        if (surfaceTexture == null) {
            return;
        }
        // Setting the default buffer size makes the preview stream use the size picked by
        // choosePreviewSize.
        surfaceTexture.setDefaultBufferSize(previewsize.getWidth(),
                previewsize.getHeight());
        Surface previewSurface = new Surface(surfaceTexture);

        try {
            previewBuilder = cameraDevice
                    .createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        } catch (Exception e) {

        }
        // Request being sent
        previewBuilder.addTarget(previewSurface);

        // For sending request
        try {
            // With a null handler, these callbacks run on the calling thread's looper.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            previewSession = session;
                            getChangedPreview();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {

                        }
                    }, null);
        } catch (Exception e) {

        }
    }

    // changed preview
    void getChangedPreview() {
        // Turns on automatic control for the preview and starts the repeating request, which keeps
        // sending frames until the session is closed or replaced. Each call starts a new
        // HandlerThread for that request.
        if (null == cameraDevice) {
            return;
        }
        previewBuilder.set(CaptureRequest.CONTROL_MODE,
                CameraMetadata.CONTROL_MODE_AUTO);
        HandlerThread thread = new HandlerThread("changed Preview");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        try {
            previewSession.setRepeatingRequest(previewBuilder.build(), null,
                    handler);
        } catch (Exception e) {

        }
    }


    /**
     * Builds a random Image-<n>.png path in a hidden .QAManager folder under external storage. It
     * returns null when the folder cannot be created. The matching thumbnail File is built, but
     * only the main file is returned.
     */
    private static File getOutputMediaFile() {

        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory() + "/"
                        + ".QAManager");

        // Create the storage directory if it does not exist

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        File mediaFile, mediaFilethumb;

        String fname = "Image-";
        String extension = ".png";

        Random generator = new Random();

        int n = 100000;
        n = generator.nextInt(n);

        fname = fname + n;

        // n comes from 0 to 99999, so for example n=42 gives Image-42.png.
        mediaFile = new File(mediaStorageDir.getPath() + "/" + fname + ""
                + extension);
        mediaFilethumb = new File(mediaStorageDir.getPath() + "/" + fname
                + "_thumbnail" + extension);

        return mediaFile;
    }

    /**
     * For Get GPS location from service
     */
    public Location fetchLocation() {
        // Creates a new GPSTracker for this activity on every call and returns the location it
        // reports.
        gps = new GPSTracker(AndroidCameraApi.this);

        Location location = this.gps.getLocation();
        this.gps.canGetLocation();
        return location;
    }

}
