package com.belnelor.irestore.qamanager.cutomCamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.R;

/**
 * Review of the question photos taken in this camera session (Global.images_array with their
 * comments in Global.images_comment): each is listed with its comment, a long press removes the
 * pair, "Done" closes.
 */
public class ReviewPhotosActivity extends AppCompatActivity {
    /**
     * Must be true for the camera to open: screens set it before they start AndroidCameraApi,
     * which closes itself otherwise. It starts true, so the launches that do not set it (add
     * button of the image grid, retake) open the camera as well.
     */
    public static boolean isNextClicked = true;
    Typeface typeFace;
    PhotosAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_photos);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        setActionBar();

        ListView photoList = (ListView) findViewById(R.id.review_list);
        photoList.setEmptyView(findViewById(R.id.empty_view));
        adapter = new PhotosAdapter();
        photoList.setAdapter(adapter);
        photoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ReviewPhotosActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage("Remove this photo?")
                        .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Photo and comment are kept in pairs at the same index.
                                Global.images_array.remove(position);
                                if (position < Global.images_comment.size()) {
                                    Global.images_comment.remove(position);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
                return true;
            }
        });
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
                finish();
            }
        });
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(v);
    }

    private class PhotosAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Global.images_array.size();
        }

        @Override
        public Object getItem(int position) {
            return Global.images_array.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ReviewPhotosActivity.this).inflate(R.layout.review_photos_row, parent, false);
            }
            ImageView photo = (ImageView) convertView.findViewById(R.id.review_photo);
            TextView comment = (TextView) convertView.findViewById(R.id.review_comment);
            // A small sample is enough for the row; the files are up to 1200 pixels wide.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            photo.setImageBitmap(BitmapFactory.decodeFile(Global.images_array.get(position).getPath(), options));
            String text = position < Global.images_comment.size() ? Global.images_comment.get(position) : "";
            comment.setText(text == null || text.isEmpty() ? "No comment" : text);
            comment.setTypeface(typeFace);
            return convertView;
        }
    }
}
