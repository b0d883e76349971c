/*
 * Reads the copied image's path from the intent and closes at once without it. Otherwise it fills
 * the custom title bar and then shows a reduced preview. Both buttons start the next screen and
 * then finish this one, so back from either never returns to the preview. "Next" forwards the path
 * and the place values this screen was started with, unchanged.
 */
package com.belnelor.irestore.qamanager.cutomCamera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belnelor.irestore.qamanager.R;

/**
 * Shows an image picked from the gallery ("bitmapshow", its copy in the app's folder) before it
 * is used: "Next" passes it, with its EXIF place ("imgLat", "imgLng"), to FingerPaint for drawing
 * and a comment; "Pick another" goes back to the camera screen.
 */
public class ImagesViewActivity extends AppCompatActivity {
    Typeface typeFace;
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        path = getIntent().getStringExtra("bitmapshow");
        // Without a path there is nothing to show or pass on, so the screen closes before any view
        // or title bar is set up.
        if (path == null) {
            finish();
            return;
        }
        setActionBar();

        ImageView photoView = (ImageView) findViewById(R.id.photoView);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes every second pixel each way, so a 4000x3000 photo loads as
        // 2000x1500, a quarter of the memory; only the preview is reduced, and FingerPaint reads
        // the file itself.
        options.inSampleSize = 2;
        photoView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        findViewById(R.id.discardPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera screen is started anew rather than returned to, and this screen then
                // finishes.
                startActivity(new Intent(ImagesViewActivity.this, AndroidCameraApi.class));
                finish();
            }
        });
    }

    public void setActionBar() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_titlebar, null);
        ActionBar mActionBar = getSupportActionBar();
        TextView mTitleTextView = (TextView) v.findViewById(R.id.title);
        mTitleTextView.setText("Selected photo");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTypeface(typeFace);
        Button nextButton = (Button) v.findViewById(R.id.nextBtn);
        nextButton.setTypeface(typeFace);
        nextButton.setText("Next");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ImagesViewActivity.this, FingerPaint.class);
                intent.putExtra("bitmapshow", path);
                // A place missing from this screen's intent reaches FingerPaint as 0, the same
                // default FingerPaint uses when it reads these extras.
                intent.putExtra("imgLat", getIntent().getDoubleExtra("imgLat", 0));
                intent.putExtra("imgLng", getIntent().getDoubleExtra("imgLng", 0));
                startActivity(intent);
                finish();
            }
        });
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(v);
    }
}
