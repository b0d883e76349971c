package com.belnelor.irestore.qamanager.cutomCamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.adapter.ComplaintQuestionAdapter;
import com.belnelor.irestore.qamanager.adapter.MyCameraViewAdapter;
import com.belnelor.irestore.qamanager.global.GPSTracker;
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Last step of taking a photo: draw on it with a finger, add a comment and keep it. The drawing is
 * written into the photo's file. With "bitmapshow" (the camera's shot) or "bitmap" (a row of
 * ReviewPhotosActivity) the file's entry in the list the Global mode flags choose gets the comment; a
 * shot not listed yet is appended in the same order and shape as ShowPictureTakenActivity. Without it,
 * after a gallery pick, LoadingActivity has already appended the batch, and each picked photo is
 * shown in turn for drawing and its comment. Back leaves the listed photos as they are.
 */
public class FingerPaint extends AppCompatActivity {
    /**
     * Set when photos were added to a Global list, so the image grid rebuilds itself on resume;
     * the grid clears it.
     */
    public static boolean added;

    Typeface typeFace;
    SharedPreferences sharedPref;
    DrawingView drawingView;
    EditText comments;
    TextView photoCount;
    Button nextButton;
    /**
     * The photos shown in turn; current is the index of the one on screen and stays below
     * photos.size() while it shows.
     */
    ArrayList<File> photos = new ArrayList<>();
    int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_paint);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // A single file: "bitmapshow" from the camera's shot or ImagesViewActivity, otherwise the
        // review row's extra.
        String path = getIntent().getStringExtra("bitmapshow");
        if (path == null) {
            path = getIntent().getStringExtra(MyCameraViewAdapter.BITMAP);
        }
        if (path != null) {
            photos.add(new File(path));
        } else if (AndroidCameraApi.fromGallery) {
            // The batch is the last uriArrayList.size() files LoadingActivity appended.
            List<File> listed = listedFiles();
            // Bounded by the list's size: 3 picked against 5 listed takes files 2 to 4; 3 picked
            // against 2 listed takes both.
            int batch = Math.min(AndroidCameraApi.uriArrayList.size(), listed.size());
            photos.addAll(listed.subList(listed.size() - batch, listed.size()));
            // Set here because the batch is already listed, even if Back is pressed before any
            // photo is kept.
            added = !photos.isEmpty();
        }
        // Nothing to show: close before the views exist, so showPhoto never indexes an empty list.
        if (photos.isEmpty()) {
            finish();
            return;
        }

        setActionBar();
        drawingView = new DrawingView(this);
        ((FrameLayout) findViewById(R.id.paint_container)).addView(drawingView);
        comments = (EditText) findViewById(R.id.comments);
        comments.setTypeface(typeFace);
        photoCount = (TextView) findViewById(R.id.photo_count);
        // Clear reloads the photo from its file, dropping strokes not yet kept, and resets the
        // comment to the stored one.
        findViewById(R.id.clearBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoto();
            }
        });
        showPhoto();
    }

    public void setActionBar() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_titlebar, null);
        ActionBar mActionBar = getSupportActionBar();
        TextView mTitleTextView = (TextView) v.findViewById(R.id.title);
        mTitleTextView.setText("Mark up and comment");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTypeface(typeFace);
        nextButton = (Button) v.findViewById(R.id.nextBtn);
        nextButton.setTypeface(typeFace);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a failed write current does not move and the same photo stays shown; the
                // lists are unchanged.
                if (!keepPhoto()) {
                    Toast.makeText(FingerPaint.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                current++;
                if (current < photos.size()) {
                    showPhoto();
                } else {
                    finish();
                }
            }
        });
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(v);
    }

    /** Shows photo number current, without drawing, with the comment it has so far. */
    private void showPhoto() {
        File file = photos.get(current);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions, no pixels.
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        // Halves until the longer edge is at most 2048: 5000x3000 gets 4 and decodes to 1250x750.
        // keepPhoto writes this decoded bitmap back, so the file then has that size.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // An unreadable file decodes to null: nothing is shown or drawn, and keepPhoto stores only
        // the comment.
        drawingView.setImage(BitmapFactory.decodeFile(file.getPath(), options));
        String comment = listedComment(file);
        comments.setText(comment == null ? "" : comment);
        photoCount.setVisibility(photos.size() > 1 ? View.VISIBLE : View.GONE);
        photoCount.setText((current + 1) + " of " + photos.size());
        nextButton.setText(current + 1 < photos.size() ? "Next" : "Done");
    }

    /** Writes the drawing into the photo's file and stores the photo with its comment. */
    private boolean keepPhoto() {
        File file = photos.get(current);
        Bitmap image = drawingView.getImage();
        if (image != null) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value has no effect; the file keeps its name
                // whatever its extension.
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        String comment = comments.getText().toString();
        // The first mode flag that is set picks the list, in the same order as listedFiles and
        // imagesList.
        if (Global.mImageChecktargeted) {
            List<String> commentList = ComplaintQuestionAdapter.photocheckedcomplince
                    ? Global.images_comment_targated_compliance : Global.images_comment_targated;
            int index = Global.comment_images_array.indexOf(file);
            // Photos and comments are appended together, so the photo's comment is as far from
            // the end of its list as the photo is from the end of comment_images_array.
            int commentIndex = commentList.size() - (Global.comment_images_array.size() - index);
            // Example: 5 files and 3 comments put file 3 at comment 1; files 0 and 1 map below 0
            // and are left as they are. A new file goes on the end of both lists together, keeping
            // the ends aligned.
            if (index < 0) {
                Global.comment_images_array.add(file);
                commentList.add(comment);
            } else if (commentIndex >= 0 && commentIndex < commentList.size()) {
                commentList.set(commentIndex, comment);
            }
        } else if (Global.mImageCheck) {
            keepPair(Global.images_array, Global.images_comment, file, comment);
        } else if (Global.mImageCheckCompliance) {
            keepPair(Global.images_array_compliance, Global.images_comment_compliance, file, comment);
        } else if (Global.mImageDeficiency) {
            keepImage(Global.showDefeciency_images_array, file, comment);
        } else if (Global.mImageInspections) {
            keepImage(Global.showInspections_images_array, file, comment);
        } else if (Global.mImageCeateNewJob) {
            keepImage(Global.create_job_images_array, file, comment);
        } else {
            keepImage(Global.update_images_array, file, comment);
        }
        // Set even when only a comment changed, so the grid rebuilds after every keep.
        added = true;
        return true;
    }

    /**
     * Here files and comments share indexes from the start; a file with no comment at its index is
     * left uncommented.
     */
    private void keepPair(List<File> files, List<String> commentList, File file, String comment) {
        int index = files.indexOf(file);
        if (index < 0) {
            files.add(file);
            commentList.add(comment);
        } else if (index < commentList.size()) {
            commentList.set(index, comment);
        }
    }

    /**
     * Updates the comment of the list's entry for this file, or appends a new entry the way
     * ShowPictureTakenActivity builds it.
     */
    private void keepImage(List<Images> images, File file, String comment) {
        // Matched by the stored path string. The entry is replaced by a copy keeping every field
        // but the comment and the fifth argument, which is false as for a new entry.
        for (int i = 0; i < images.size(); i++) {
            Images old = images.get(i);
            if (file.toString().equals(old.getImageUrl())) {
                images.set(i, new Images(old.getImageName(), old.getImageUrl(), old.getImagePresignedUrl(), old.getType(), false, comment,
                        old.getFullImageUrl(), old.getName(), old.getEmail(), old.getPhone(), old.getPosition(), old.getSource(),
                        old.getUserId(), old.getDate(), old.getLattitude(), old.getLongitude(), old.getColor()));
                return;
            }
        }
        // With no stored names this is a single space.
        String name = sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", "");
        int userID = 0;
        try {
            userID = Integer.valueOf(sharedPref.getString("userID", ""));
        } catch (NumberFormatException e) {
            // No stored user id: 0, as for contractors entered by hand.
        }
        double lat = 0.0, lng = 0.0;
        // Now, unless a gallery image has a readable EXIF time.
        String imgTime = GlobalData.returnISO();
        if (AndroidCameraApi.fromGallery) {
            // A picked image keeps its own place and EXIF time, as ShowPictureTakenActivity does.
            lat = getIntent().getDoubleExtra("imgLat", 0);
            lng = getIntent().getDoubleExtra("imgLng", 0);
            try {
                // Both formats use the device's time zone, so the EXIF clock reading is copied as
                // it is, with milliseconds .000.
                imgTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        .format(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(AndroidCameraApi.imgTimeStamp));
            } catch (Exception e) {
                // No readable EXIF time: the current time stays.
            }
        } else {
            // A null fix, when none is known yet, leaves 0, 0.
            Location location = new GPSTracker(this).getLocation();
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
        }
        images.add(new Images(file.getName(), file.toString(), file.toString(), "new", false, comment, file.toString(),
                name, sharedPref.getString("emailAddress", ""), sharedPref.getString("phoneNumber", ""), GlobalData.mRole,
                "ANDROID", userID, imgTime, lat, lng));
    }

    /** The files of the list the mode flags choose, in list order. */
    private List<File> listedFiles() {
        // For the first three modes this is the Global list itself, which callers only read; for
        // the others it is a new list.
        if (Global.mImageChecktargeted) {
            return Global.comment_images_array;
        } else if (Global.mImageCheck) {
            return Global.images_array;
        } else if (Global.mImageCheckCompliance) {
            return Global.images_array_compliance;
        }
        List<File> files = new ArrayList<>();
        for (Images image : imagesList()) {
            // File equality is by path, so indexOf here matches the same files as in the other
            // modes.
            files.add(new File(image.getImageUrl()));
        }
        return files;
    }

    private List<Images> imagesList() {
        if (Global.mImageDeficiency) {
            return Global.showDefeciency_images_array;
        } else if (Global.mImageInspections) {
            return Global.showInspections_images_array;
        } else if (Global.mImageCeateNewJob) {
            return Global.create_job_images_array;
        }
        return Global.update_images_array;
    }

    /** The comment stored so far for this file, or null when it is not listed yet. */
    private String listedComment(File file) {
        // Same end-offset rule as keepPhoto. With index at 0 or above, commentIndex is at most the
        // last comment, so only the lower bound needs checking; below it the result is null.
        if (Global.mImageChecktargeted || Global.mImageCheck || Global.mImageCheckCompliance) {
            List<File> files = listedFiles();
            List<String> commentList = Global.mImageCheck ? Global.images_comment
                    : Global.mImageCheckCompliance ? Global.images_comment_compliance
                    : ComplaintQuestionAdapter.photocheckedcomplince ? Global.images_comment_targated_compliance
                    : Global.images_comment_targated;
            int index = files.indexOf(file);
            int commentIndex = commentList.size() - (files.size() - index);
            return index >= 0 && commentIndex >= 0 ? commentList.get(commentIndex) : null;
        }
        for (Images image : imagesList()) {
            if (file.toString().equals(image.getImageUrl())) {
                return image.getComments();
            }
        }
        return null;
    }

    /**
     * Shows the photo fitted into the view and draws finger strokes straight into a copy of it, in
     * the photo's own pixels, so the saved file has the photo's full size.
     */
    static class DrawingView extends View {
        private Bitmap image;
        private Canvas imageCanvas;
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix toView = new Matrix();
        private final Matrix toImage = new Matrix();
        private final float[] point = new float[2];
        private float lastX, lastY;

        DrawingView(Context context) {
            super(context);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setImage(Bitmap bitmap) {
            // Decoded bitmaps are immutable and a Canvas needs a mutable one, so strokes go into a
            // copy; the file is only written by keepPhoto.
            image = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
            imageCanvas = image == null ? null : new Canvas(image);
            // A stroke in progress on the previous photo is dropped.
            path.reset();
            fit();
            invalidate();
        }

        Bitmap getImage() {
            return image;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        /**
         * Fits the whole image, centred: 1000x2000 in a 500x800 view scales by 0.4 to 400x800,
         * offset 50 px across; strokes are then 10 image pixels wide.
         */
        private void fit() {
            // Before the first layout the size is 0; onSizeChanged calls this again once the size
            // is known.
            if (image == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            toView.setScale(scale, scale);
            toView.postTranslate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
            toView.invert(toImage);
            // About 4 screen pixels wide, whatever the photo's size.
            paint.setStrokeWidth(4 / scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (image == null) {
                return;
            }
            canvas.drawBitmap(image, toView, null);
            canvas.save();
            // The path is in image pixels, so the live stroke is drawn through the same matrix as
            // the photo.
            canvas.concat(toView);
            canvas.drawPath(path, paint);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (imageCanvas == null) {
                return false;
            }
            point[0] = event.getX();
            point[1] = event.getY();
            toImage.mapPoints(point);
            // getAction carries the pointer index, so a second finger's events fall to default and
            // are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(point[0], point[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Curves to the midpoint with the last point as control, which smooths the
                    // line between touch samples.
                    path.quadTo(lastX, lastY, (point[0] + lastX) / 2, (point[1] + lastY) / 2);
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(point[0], point[1]);
                    // The finished stroke becomes part of the photo.
                    imageCanvas.drawPath(path, paint);
                    path.reset();
                    break;
                default:
                    return false;
            }
            lastX = point[0];
            lastY = point[1];
            invalidate();
            return true;
        }
    }
}
