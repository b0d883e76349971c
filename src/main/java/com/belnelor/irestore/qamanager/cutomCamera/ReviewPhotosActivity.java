package com.belnelor.irestore.qamanager.cutomCamera;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.adapter.MyCameraViewAdapter;

import java.util.ArrayList;

/**
 * Review of the question photos taken in this camera session (Global.images_array with their
 * comments in Global.images_comment) in MyCameraViewAdapter's rows, with annotate and delete; "Done"
 * closes.
 */
public class ReviewPhotosActivity extends AppCompatActivity {
    /**
     * Must be true for the camera to open: screens set it before they start AndroidCameraApi,
     * which closes itself otherwise. It starts true, so the launches that do not set it (add
     * button of the image grid, retake) open the camera as well.
     */
    public static boolean isNextClicked = true;
    Typeface typeFace;
    /**
     * The same list object the adapter gets, so it is refilled in place, never replaced.
     */
    ArrayList<Camera> photos = new ArrayList<>();
    MyCameraViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_photos);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        setActionBar();

        RecyclerView photoList = (RecyclerView) findViewById(R.id.review_list);
        photoList.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; onResume, which also runs after onCreate, fills it.
        adapter = new MyCameraViewAdapter(photos);
        photoList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built again on each return, so a drawing and comment FingerPaint kept show in the row.
        photos.clear();
        // Global.images_array decides the row count; comments beyond it are not shown.
        for (int i = 0; i < Global.images_array.size(); i++) {
            // Photo i takes comment i; a photo with no comment yet shows "".
            photos.add(new Camera(Global.images_array.get(i).getPath(), i < Global.images_comment.size() ? Global.images_comment.get(i) : ""));
        }
        // Needed after the in-place refill, or the rows keep the old items.
        adapter.notifyDataSetChanged();
    }

    public void setActionBar() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_titlebar, null);
        ActionBar mActionBar = getSupportActionBar();
        TextView mTitleTextView = (TextView) v.findViewById(R.id.title);
        mTitleTextView.setText("Review Photos");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTypeface(typeFace);
        Button nextButton = (Button) v.findViewById(R.id.nextBtn);
        nextButton.setTypeface(typeFace);
        nextButton.setText("Done");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to save: FingerPaint already wrote the photos and comments to Global.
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
