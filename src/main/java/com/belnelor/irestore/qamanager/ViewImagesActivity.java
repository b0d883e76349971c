/*
 * Shows a job's images on one screen that switches between a gallery fragment and a map fragment
 * inside the realtabcontent container. onCreate titles the screen with
 * ViewJobDetailFragment.jobName when that field is set and shows the gallery first. onClick then
 * detaches whichever fragments exist and adds or re-attaches the one that matches the pressed
 * button. Both methods find the fragments by the tags "Gallery View" and "Map View", so those
 * strings must match wherever they appear.
 */
package com.belnelor.irestore.qamanager;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ViewImagesActivity extends PermissionsActivity implements View.OnClickListener{

    /**
     * Set only by the lookups in onCreate; onClick asks the fragment manager again, so these may
     * be stale after a switch.
     */
    GalleryViewFragment galleryFragment;
    MapViewFragment mapFragment;
    Button galleryViewBtn;
    Button mapViewBtn;
    FragmentManager fm;
    FragmentTransaction ft;
    TextView selectedJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_images);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        selectedJob = (TextView) findViewById(R.id.job_name);

        // Reads a static field of another fragment, so the title shows the job last stored there
        // and falls back to a fixed label when that field is null.
        if(ViewJobDetailFragment.jobName != null)
        {
            selectedJob.setText(ViewJobDetailFragment.jobName);
        }
        else
        {
            selectedJob.setText("View Images");
        }
        // Get the widgets reference from XML layout
        galleryViewBtn = (Button) findViewById(R.id.galleryViewBtn);
        mapViewBtn = (Button) findViewById(R.id.mapViewBtn);

        // Listen for clicks on both view buttons
        galleryViewBtn.setOnClickListener(this);
        mapViewBtn.setOnClickListener(this);

        fm = getSupportFragmentManager();
        // After recreation the fragment manager restores earlier fragments, so looking them up by
        // tag reuses them instead of adding duplicates.
        galleryFragment = (GalleryViewFragment) fm.findFragmentByTag("Gallery View");
        mapFragment = (MapViewFragment) fm.findFragmentByTag("Map View");

        ft = fm.beginTransaction();

        if (mapFragment != null) {
            // Detaching the map keeps its instance in the manager but removes its view, so the
            // screen always opens on the gallery.
            ft.detach(mapFragment);
        }

        if (galleryFragment == null) {
            ft.add(R.id.realtabcontent, new GalleryViewFragment(), "Gallery View");
        } else {
            ft.attach(galleryFragment);
        }

        // Button colours are not set here, so they keep the layout's styling until the first
        // click.
        ft.commit();
    }

    @Override
    public void onClick(View v) {

        FragmentManager manager = getSupportFragmentManager();
        GalleryViewFragment currentGallery = (GalleryViewFragment) manager.findFragmentByTag("Gallery View");
        MapViewFragment currentMap = (MapViewFragment) manager.findFragmentByTag("Map View");
        FragmentTransaction transaction = manager.beginTransaction();

        // Both fragments are detached first so that only the chosen one is visible after commit; a
        // detached fragment stays in the manager for a later attach.
        if(currentGallery != null)
        {
            transaction.detach(currentGallery);
        }

        if(currentMap != null)
        {
            transaction.detach(currentMap);
        }

        switch (v.getId()) {

            case R.id.galleryViewBtn:

                // The gallery fragment is added only on its first use; later presses re-attach the
                // same instance, which keeps its state. Both branches apply the same button
                // colours.
                if (currentGallery == null) {

                    galleryViewBtn.setBackgroundResource(R.drawable.repaire_replace_active);
                    mapViewBtn.setBackgroundResource(R.drawable.repair_replace_deactive);

                    galleryViewBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    mapViewBtn.setTextColor(Color.parseColor("#3EA99F"));

                    transaction.add(R.id.realtabcontent, new GalleryViewFragment(), "Gallery View");
                }

                else {
                    galleryViewBtn.setBackgroundResource(R.drawable.repaire_replace_active);
                    mapViewBtn.setBackgroundResource(R.drawable.repair_replace_deactive);

                    galleryViewBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    mapViewBtn.setTextColor(Color.parseColor("#3EA99F"));

                    transaction.attach(currentGallery);
                }
                transaction.commit();
                break;
            case R.id.mapViewBtn:
                // Follows the gallery case with the colours swapped; the first map press creates
                // the map fragment, and later presses re-attach it.
                if (currentMap == null) {

                    galleryViewBtn.setBackgroundResource(R.drawable.repair_replace_deactive);
                    mapViewBtn.setBackgroundResource(R.drawable.repaire_replace_active);

                    galleryViewBtn.setTextColor(Color.parseColor("#3EA99F"));
                    mapViewBtn.setTextColor(Color.parseColor("#FFFFFF"));

                    transaction.add(R.id.realtabcontent, new MapViewFragment(), "Map View");
                } else {
                    galleryViewBtn.setBackgroundResource(R.drawable.repair_replace_deactive);
                    mapViewBtn.setBackgroundResource(R.drawable.repaire_replace_active);

                    galleryViewBtn.setTextColor(Color.parseColor("#3EA99F"));
                    mapViewBtn.setTextColor(Color.parseColor("#FFFFFF"));

                    transaction.attach(currentMap);
                }
                transaction.commit();
                break;
        }


    }
}
