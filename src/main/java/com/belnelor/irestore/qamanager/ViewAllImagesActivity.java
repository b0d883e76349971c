/*
 * Shows a job's images in one of two tabs, a gallery and a map, by swapping fragments inside the
 * realtabcontent container. onCreate sets the header text, wires both buttons to onClick and makes
 * the gallery the visible fragment. It reuses a tagged instance if the fragment manager already
 * holds one. The tags "Gallery View" and "Map View" are the only link between onCreate and
 * onClick, so they must match in both places. Switching tabs detaches fragments rather than
 * removing them, so each instance stays in the manager and is reattached on the next visit.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ViewAllImagesActivity extends PermissionsActivity implements View.OnClickListener {
    TextView selectedJob;
    Button galleryViewBtn;
    Button mapViewBtn;
    /**
     * fm, ft, galleryFragment and mapFragment are only used while onCreate builds the first
     * transaction; onClick looks the fragments up again by tag.
     */
    FragmentManager fm;
    FragmentTransaction ft;
    GalleryViewFragment galleryFragment;
    MapViewFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_images);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        selectedJob = (TextView) findViewById(R.id.job_name);
        // The header shows "Images" unless a job name is set and the create-job image list is
        // empty. For example, jobName "Roof" with zero images shows "Roof", but with three images
        // it shows "Images".
        if (ViewJobDetailFragment.jobName != null) {
            if (Global.create_job_images_array.size() != 0) {
                selectedJob.setText("Images");
            } else {
                String jobNames = ViewJobDetailFragment.jobName;
                selectedJob.setText(jobNames);
            }
        } else {
            selectedJob.setText("Images");
        }

        galleryViewBtn =(Button) findViewById(R.id.galleryViewBtn);
        mapViewBtn =(Button) findViewById(R.id.mapViewBtn);
        galleryViewBtn.setOnClickListener(this);
        mapViewBtn.setOnClickListener(this);
        
        fm=getSupportFragmentManager();
        // A recreated activity can already hold fragments restored under these tags, so they are
        // looked up first and reused instead of being added a second time into the same container.
        galleryFragment=(GalleryViewFragment)fm.findFragmentByTag("Gallery View");
        mapFragment = (MapViewFragment) fm.findFragmentByTag("Map View");

        ft= fm.beginTransaction();
        // A restored map fragment is detached so that the gallery is the only visible tab at
        // start.
        if (mapFragment != null) {
            ft.detach(mapFragment);
        }
        if(galleryFragment==null){
            ft.add(R.id.realtabcontent, new GalleryViewFragment(),"Gallery View");
        }else{
            ft.attach(galleryFragment);
        }
        // commit schedules the transaction rather than running it at once, so the fragment is
        // attached shortly after onCreate returns.
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        FragmentManager mFragmentManager=getSupportFragmentManager();
        GalleryViewFragment gallery_fragment=(GalleryViewFragment)mFragmentManager.findFragmentByTag("Gallery View");
        MapViewFragment map_fragment = (MapViewFragment)mFragmentManager.findFragmentByTag("Map View");
        // A single transaction detaches both fragments and then attaches or adds the chosen one.
        // Tapping the tab that is already active therefore detaches and reattaches the same
        // fragment in one commit.
        FragmentTransaction  mFragmentTransaction =mFragmentManager.beginTransaction();
        //Hiding other fragments before active
        if(gallery_fragment!=null){
            mFragmentTransaction.detach(gallery_fragment);
        }
        if(map_fragment!= null){
            mFragmentTransaction.detach(map_fragment);
        }
        // Both branches of each case apply the same styling: the tapped button gets the active
        // drawable and white text, and the other button gets the inactive look. They differ only
        // in whether the fragment is created or reattached.
        switch (v.getId()){
            case R.id.galleryViewBtn:
                if (gallery_fragment==null){
                    galleryViewBtn.setBackgroundResource(R.drawable.repaire_replace_active);
                    mapViewBtn.setBackgroundResource(R.drawable.repair_replace_deactive);
                    galleryViewBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    mapViewBtn.setTextColor(Color.parseColor("#3EA99F"));
                    // Adding with the tag lets later clicks find this instance and reattach it
                    // instead of creating another.
                    mFragmentTransaction.add(R.id.realtabcontent,new GalleryViewFragment(),"Gallery View");
                }else{
                    galleryViewBtn.setBackgroundResource(R.drawable.repaire_replace_active);
                    mapViewBtn.setBackgroundResource(R.drawable.repair_replace_deactive);
                    galleryViewBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    mapViewBtn.setTextColor(Color.parseColor("#3EA99F"));
                    mFragmentTransaction.attach(gallery_fragment);
                }
                mFragmentTransaction.commit();
                break;
            case R.id.mapViewBtn:
                // The map fragment is created lazily on the first tap of the map button; after
                // that, the detached instance is reattached with its state kept.
                if (map_fragment==null){
                    galleryViewBtn.setBackgroundResource(R.drawable.repair_replace_deactive);
                    mapViewBtn.setBackgroundResource(R.drawable.repaire_replace_active);
                    galleryViewBtn.setTextColor(Color.parseColor("#3EA99F"));
                    mapViewBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    mFragmentTransaction.add(R.id.realtabcontent,new MapViewFragment(),"Map View");
                } else {
                    galleryViewBtn.setBackgroundResource(R.drawable.repair_replace_deactive);
                    mapViewBtn.setBackgroundResource(R.drawable.repaire_replace_active);
                    galleryViewBtn.setTextColor(Color.parseColor("#3EA99F"));
                    mapViewBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    mFragmentTransaction.attach(map_fragment);
                }
                mFragmentTransaction.commit();
                break;
        }
    }
}
