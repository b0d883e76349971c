/*
 * Lists the map markers in range and opens a zoomable image view for the one tapped. onCreate
 * picks one image list from the Global flags and hands it to MarkersAdapter, together with
 * MapViewFragment's static marker list and marker-to-index map. The click handler repeats the same
 * flag test, so it reads the tapped image's details from that same list. Those static fields must
 * be filled before this screen starts. If the flags change while it is open, a row and its click
 * read different lists.
 */
package com.belnelor.irestore.qamanager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.adapter.MarkersAdapter;
import com.belnelor.irestore.qamanager.global.GlobalData;

public class MarkerListviewActivity extends Activity{

    /**
     * Font loaded in onCreate and applied to the title bar views, so it must be assigned before
     * setActionBar runs.
     */
    private Typeface typeface;
private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker_listview);

        // Loaded before setActionBar below, which applies it; with the calls swapped, setTypeface
        // would get null and the title views would keep the default font.
        typeface = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");

        setActionBar();
        listView=findViewById(R.id.marker_list);

        // Flags are tested in a fixed priority: deficiency, inspection, new job, then either
        // show-all flag, with the update list as the fallback. Only the first true flag counts.
        // The click handler repeats this exact order so it reads the list the adapter was built
        // on.
        if (Global.mImageDeficiency){
            MarkersAdapter adapter=new MarkersAdapter(this,R.layout.custom_marker_listview, MapViewFragment.mMarkerInRange, MapViewFragment.mHashMap, Global.showDefeciency_images_array);
            listView.setAdapter(adapter);
        }else if (Global.mImageInspections){
            MarkersAdapter adapter=new MarkersAdapter(this,R.layout.custom_marker_listview,MapViewFragment.mMarkerInRange,MapViewFragment.mHashMap, Global.showInspections_images_array);
            listView.setAdapter(adapter);
        }else if (Global.mImageCeateNewJob){
            MarkersAdapter adapter=new MarkersAdapter(this,R.layout.custom_marker_listview,MapViewFragment.mMarkerInRange,MapViewFragment.mHashMap, Global.create_job_images_array);
            listView.setAdapter(adapter);
        }else if (GlobalData.showAllImagesDefeciency || GlobalData.showAllImagesInspections){
            MarkersAdapter adapter = new MarkersAdapter(this, R.layout.custom_marker_listview, MapViewFragment.mMarkerInRange, MapViewFragment.mHashMap, Global.all_images_array);
            listView.setAdapter(adapter);
        }else {
            MarkersAdapter adapter = new MarkersAdapter(this, R.layout.custom_marker_listview, MapViewFragment.mMarkerInRange, MapViewFragment.mHashMap, Global.update_images_array);
            listView.setAdapter(adapter);
        }
        // A row position leads to a marker through mMarkerInRange, and that marker leads through
        // mHashMap to an index in the selected image list. The row position and the image index
        // are different numbers.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping row 2 takes mMarkerInRange.get(2); if mHashMap maps that marker
                // to 7, index is 7 and image 7 of the chosen list supplies the extras. The map
                // value is unboxed here, so every listed marker needs an entry.
                int index = MapViewFragment.mHashMap.get(MapViewFragment.mMarkerInRange.get(position));
                Intent goToNextActivity = new Intent();
                goToNextActivity.setClass(MarkerListviewActivity.this, PinchZoomActivity.class);

                // Same flag order as in onCreate; each branch copies the color, full image URL,
                // comments, latitude, longitude and date of one image into the extras for
                // PinchZoomActivity.
                if (Global.mImageDeficiency){
                    goToNextActivity.putExtra("pinColor", Global.showDefeciency_images_array.get(index).getColor());
                    goToNextActivity.putExtra("url", Global.showDefeciency_images_array.get(index).getFullImageUrl());
                    goToNextActivity.putExtra("imageComments", Global.showDefeciency_images_array.get(index).getComments());
                    goToNextActivity.putExtra("latitude", Global.showDefeciency_images_array.get(index).getLattitude());
                    goToNextActivity.putExtra("longitude", Global.showDefeciency_images_array.get(index).getLongitude());
                    goToNextActivity.putExtra("displayTimestamp", Global.showDefeciency_images_array.get(index).getDate());
                }else if (Global.mImageInspections){
                    goToNextActivity.putExtra("pinColor", Global.showInspections_images_array.get(index).getColor());
                    goToNextActivity.putExtra("url", Global.showInspections_images_array.get(index).getFullImageUrl());
                    goToNextActivity.putExtra("imageComments", Global.showInspections_images_array.get(index).getComments());
                    goToNextActivity.putExtra("latitude", Global.showInspections_images_array.get(index).getLattitude());
                    goToNextActivity.putExtra("longitude", Global.showInspections_images_array.get(index).getLongitude());
                    goToNextActivity.putExtra("displayTimestamp", Global.showInspections_images_array.get(index).getDate());
                }else if (Global.mImageCeateNewJob){
                    goToNextActivity.putExtra("pinColor", Global.create_job_images_array.get(index).getColor());
                    goToNextActivity.putExtra("url", Global.create_job_images_array.get(index).getFullImageUrl());
                    goToNextActivity.putExtra("imageComments", Global.create_job_images_array.get(index).getComments());
                    goToNextActivity.putExtra("latitude", Global.create_job_images_array.get(index).getLattitude());
                    goToNextActivity.putExtra("longitude", Global.create_job_images_array.get(index).getLongitude());
                    goToNextActivity.putExtra("displayTimestamp", Global.create_job_images_array.get(index).getDate());
                }else if (GlobalData.showAllImagesDefeciency || GlobalData.showAllImagesInspections){
                    goToNextActivity.putExtra("pinColor", Global.all_images_array.get(index).getColor());
                    goToNextActivity.putExtra("url", Global.all_images_array.get(index).getFullImageUrl());
                    goToNextActivity.putExtra("imageComments", Global.all_images_array.get(index).getComments());
                    goToNextActivity.putExtra("latitude", Global.all_images_array.get(index).getLattitude());
                    goToNextActivity.putExtra("longitude", Global.all_images_array.get(index).getLongitude());
                    goToNextActivity.putExtra("displayTimestamp", Global.all_images_array.get(index).getDate());
                }else {
                    goToNextActivity.putExtra("pinColor", Global.update_images_array.get(index).getColor());
                    goToNextActivity.putExtra("url", Global.update_images_array.get(index).getFullImageUrl());
                    goToNextActivity.putExtra("imageComments", Global.update_images_array.get(index).getComments());
                    goToNextActivity.putExtra("latitude", Global.update_images_array.get(index).getLattitude());
                    goToNextActivity.putExtra("longitude", Global.update_images_array.get(index).getLongitude());
                    goToNextActivity.putExtra("displayTimestamp", Global.update_images_array.get(index).getDate());
                }


                startActivity(goToNextActivity);
            }
        });

    }


    /**
     * Replaces the standard action bar with the inflated custom_titlebarnew layout. It shows the
     * title in the loaded font, hides the next button and wires the Back button to close this
     * screen.
     */
    public void setActionBar() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.custom_titlebarnew, null);
        ActionBar mActionBar = getActionBar();
        TextView txtTitle = (TextView) mCustomView.findViewById(R.id.title);
        txtTitle.setTypeface(typeface);
        txtTitle.setText("View All Images");
        txtTitle.setVisibility(View.VISIBLE);
        Button txtNext = (Button) mCustomView.findViewById(R.id.nextBtn);
        txtNext.setTypeface(typeface);
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        txtNext.setVisibility(View.INVISIBLE);
        Button BackBtn = (Button) mCustomView.findViewById(R.id.cancelBtn);
        BackBtn.setVisibility(View.INVISIBLE);
        BackBtn.setText("Back");
        BackBtn.setTypeface(typeface);
        // finish() returns to whichever screen started this one.
        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Custom display must be on and the default title and home icon off, or the custom view
        // would not replace the standard title.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView);
    }




}
