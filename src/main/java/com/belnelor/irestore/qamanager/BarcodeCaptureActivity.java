package com.belnelor.irestore.qamanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belnelor.irestore.qamanager.Data.ImagePicker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * Scans a contractor's QR code (or Data Matrix) for ContractorCheckActivity: a picture is taken
 * with the camera app, or an image is chosen, and the first code found in it is returned as the
 * Parcelable extra "Barcode" with result CommonStatusCodes.SUCCESS. Leaving without a code gives
 * no data, which the caller ignores.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {
    /**
     * The two picture results are told apart by these codes in onActivityResult; the permission
     * answer arrives separately in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_TAKE_PICTURE = 2;
    private static final int REQUEST_CHOOSE_IMAGE = 3;

    BarcodeDetector detector;
    ImageView preview;
    TextView status;
    /** Media store row the camera app writes the full-size picture into; null when none could be made. */
    Uri pictureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Scan QR Code");
        preview = (ImageView) findViewById(R.id.barcode_preview);
        status = (TextView) findViewById(R.id.barcode_status);
        // Only Data Matrix and QR codes are looked for; any other kind of code in the picture is
        // not reported.
        detector = new BarcodeDetector.Builder(getApplicationContext())
                .setBarcodeFormats(Barcode.DATA_MATRIX | Barcode.QR_CODE)
                .build();

        findViewById(R.id.takePictureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.chooseImageBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                try {
                    startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
                } catch (ActivityNotFoundException e) {
                    status.setText("No app found to choose an image.");
                }
            }
        });

        // After a recreation the camera is not started again, and the saved row is kept so the
        // pending capture can still be read and deleted.
        if (savedInstanceState != null) {
            pictureUri = savedInstanceState.getParcelable("pictureUri");
        } else {
            // Opening the scanner means scanning: the camera starts at once.
            takePicture();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This screen may be destroyed while the camera app is in front.
        outState.putParcelable("pictureUri", pictureUri);
    }

    private void takePicture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back in onRequestPermissionsResult, which calls this method again
            // once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // insert may return null; the capture then goes ahead without EXTRA_OUTPUT.
            pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // Without a row the camera app returns only a small preview, which still holds a
            // code that fills the picture.
            pictureUri = null;
        }
        if (pictureUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            // The camera app can write into the row only through this grant.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            // No capture will come back, so the empty row is removed now.
            deletePicture();
            status.setText("No camera app found. Choose an image instead.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty result, as when the request is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                status.setText("The camera permission is needed to take a picture. Choose an image instead.");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PICTURE) {
            Bitmap bitmap = null;
            if (resultCode == RESULT_OK) {
                if (pictureUri != null) {
                    bitmap = ImagePicker.rotate(ImagePicker.getImageResized(this, pictureUri),
                            ImagePicker.getRotation(this, pictureUri, true));
                } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                }
            }
            // The row is removed on success, cancel and failure alike, once the bitmap has been
            // read.
            deletePicture();
            // A cancelled capture leaves the screen as it is, with no message.
            if (resultCode == RESULT_OK) {
                scan(bitmap);
            }
        } else if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == RESULT_OK) {
            scan(ImagePicker.getImageFromResult(this, resultCode, data));
        }
    }

    /** Returns the first code found in the picture, or says that none was found. */
    private void scan(Bitmap bitmap) {
        if (bitmap == null) {
            status.setText("Could not read the picture. Please try again.");
            return;
        }
        preview.setImageBitmap(bitmap);
        SparseArray<Barcode> barcodes = detector.detect(new Frame.Builder().setBitmap(bitmap).build());
        if (barcodes.size() == 0) {
            status.setText("No QR code found. Please try again.");
            return;
        }
        Intent data = new Intent();
        // When several codes are in the picture, only the first one found is returned.
        data.putExtra("Barcode", barcodes.valueAt(0));
        // The result code is CommonStatusCodes.SUCCESS (0), not RESULT_OK (-1), so the caller has
        // to test for SUCCESS.
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }

    /** The picture was only needed for the scan; it is not left in the user's gallery. */
    private void deletePicture() {
        if (pictureUri != null) {
            try {
                getContentResolver().delete(pictureUri, null, null);
            } catch (Exception e) {
                // Already gone.
            }
            // Cleared even when the delete failed, so a later call does not try the same row
            // again.
            pictureUri = null;
        }
    }
}
