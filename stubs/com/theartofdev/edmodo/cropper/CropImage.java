/* Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo:android-image-cropper is
   not served here): starts the stand-in CropImageActivity for a result (request code 203) and reads
   its result back: the cropped image's file Uri, or the error that stopped it. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_GUIDELINES = "cropper.guidelines";
    static final String EXTRA_ALLOW_ROTATION = "cropper.allowRotation";
    static final String EXTRA_ALLOW_FLIPPING = "cropper.allowFlipping";
    static final String EXTRA_RESULT_URI = "cropper.resultUri";
    static final String EXTRA_RESULT_ERROR = "cropper.resultError";

    private CropImage() {
    }

    /** A crop of an image the user picks with the system's content picker. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    /**
     * Keeps only the guidelines, rotation and flipping settings. The library's builder also takes
     * options such as aspect ratio, crop shape and output Uri, which this stub lacks.
     */
    public static final class ActivityBuilder {
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private boolean allowRotation = true;
        private boolean allowFlipping = true;

        private ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            this.allowRotation = allowRotation;
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            this.allowFlipping = allowFlipping;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_GUIDELINES, guidelines.name())
                    .putExtra(EXTRA_ALLOW_ROTATION, allowRotation)
                    .putExtra(EXTRA_ALLOW_FLIPPING, allowFlipping);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Carries only the cropped file's Uri and the error. The library's result also reports the
     * original Uri, the crop rectangle and the rotation.
     */
    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
