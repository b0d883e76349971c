/*
 * Shows photos in up to three grids. The main grid takes its images from one of four shared lists
 * on Global, chosen by flags that are checked in the same order everywhere. Two more grids show
 * all inspection and all deficiency images when GlobalData asks for them. Tapping a tile opens
 * PinchZoomActivity with that image's URL, comments, coordinates and timestamp. In edit mode, a
 * long press deletes an image from both the grid and its global list, and the add button launches
 * the camera. Static flags shared with the camera screens (FingerPaint.added,
 * AndroidCameraApi.fromGallery, adding) tell onResume whether to rebuild the main grid.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belnelor.irestore.qamanager.Data.GridItem;
import com.belnelor.irestore.qamanager.adapter.ExpandableHeightGridView;
import com.belnelor.irestore.qamanager.adapter.GridViewAdapter;
import com.belnelor.irestore.qamanager.adapter.GridViewAdapterDefeciency;
import com.belnelor.irestore.qamanager.adapter.GridViewAdapterInspections;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.FingerPaint;
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.util.ArrayList;

/**
 * Application.Global is imported as Global, so the fully qualified
 * com.belnelor.irestore.qamanager.Application.Global used below is the same class. The short and
 * long forms read the same static state.
 */
public class GalleryViewFragment extends Fragment implements View.OnClickListener {
    /**
     * The main grid. It shows whichever global list the mode flags select, and it is the only grid
     * that supports long-press delete and the add button.
     */
    private ExpandableHeightGridView mGridView_jobs;
    private GridViewAdapter mGridAdapter;
    /**
     * Backing list handed to mGridAdapter. Removing from or refilling it, then calling
     * notifyDataSetChanged, is how the main grid is updated. Its order must match the selected
     * global list, because every click and long-press uses the grid position to index that global
     * list.
     */
    private ArrayList<GridItem> mGridData_jobs;

    /**
     * Secondary grid listing every inspection image. It is filled and given an adapter only when
     * GlobalData.showAllImagesInspections is set.
     */
    private ExpandableHeightGridView mGridView_inspections;
    private GridViewAdapterInspections mGridAdapterInspections;
    private ArrayList<GridItem> mGridData_inspections;

    /**
     * Secondary grid listing every deficiency image. It is filled and given an adapter only when
     * GlobalData.showAllImagesDefeciency is set.
     */
    private ExpandableHeightGridView mGridView_deficiency;
    private GridViewAdapterDefeciency mGridAdapterDeficiency;
    private ArrayList<GridItem> mGridData_defeciency;
    TextView typeTitle, inspectionsTitle, defeciencyTitle;


    /**
     * Read once in onCreateView from the hosting activity's intent extra "isEditActive",
     * defaulting to false. When false, the add button is hidden and no long-press delete is wired.
     */
    boolean inEditMode;
    /**
     * Each is set by a long-press handler to the list size before removal, and reset to 0 once the
     * list becomes empty. The add handler reads them only when its global list is empty. insSize
     * is written by both the inspections and the new-job handlers.
     */
    int defSize = 0, insSize = 0;
    /**
     * Same bookkeeping as defSize and insSize, but for update_images_array in the default Jobs
     * mode.
     */
    int size = 0;

    /**
     * Set true in the add button handler right before the camera starts, and set false at the
     * start of every onResume.
     */
    public static boolean adding = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching to container; the fragment framework adds it.
        View v = inflater.inflate(R.layout.gallery_layout, container, false);

        // Cleared so the first onResume after the view is built does not rebuild grid data that
        // was just loaded below.
        FingerPaint.added = false;


        // getActivity() is attached during onCreateView, so the host intent can be read here.
        inEditMode = getActivity().getIntent().getBooleanExtra("isEditActive", false);

        ImageView addImage = (ImageView) v.findViewById(R.id.add);
        typeTitle = (TextView) v.findViewById(R.id.typeTitle);
        inspectionsTitle = (TextView) v.findViewById(R.id.inspectionsTitle);
        defeciencyTitle = (TextView) v.findViewById(R.id.defeciencyTitle);

        mGridView_jobs = (ExpandableHeightGridView) v.findViewById(R.id.grid);
        mGridData_jobs = new ArrayList<GridItem>();
        // Static flag shared with the camera screen, reset to false each time this view is built.
        AndroidCameraApi.fromGallery = false;


        mGridView_inspections = (ExpandableHeightGridView) v.findViewById(R.id.grid1);
        mGridData_inspections = new ArrayList<GridItem>();

        mGridView_deficiency = (ExpandableHeightGridView) v.findViewById(R.id.grid2);
        mGridData_defeciency = new ArrayList<GridItem>();

        mGridView_jobs.setExpanded(true);
        mGridView_inspections.setExpanded(true);
        mGridView_deficiency.setExpanded(true);

        // Each tile uses getImageUrl when the entry's type equals "new", ignoring case, and the
        // presigned URL otherwise. The title is shown only when there is at least one image, but
        // the click listener is attached either way.
        if (GlobalData.showAllImagesInspections) {
            if (Global.inspections_images_array.size() != 0) {
                inspectionsTitle.setVisibility(View.VISIBLE);
                for (int i = 0; i < Global.inspections_images_array.size(); i++) {
                    GridItem item = new GridItem();
                    if (Global.inspections_images_array.get(i).getType().equalsIgnoreCase("new")) {
                        item.setImage(Global.inspections_images_array.get(i).getImageUrl());
                        item.setImageName(Global.inspections_images_array.get(i).getImageName());

                    } else {
                        item.setImage(Global.inspections_images_array.get(i).getImagePresignedUrl());
                        item.setImageName(Global.inspections_images_array.get(i).getImageName());
                    }
                    mGridData_inspections.add(item);
                }
            }
            // Uses the tapped position directly on Global.inspections_images_array. This works
            // because mGridData_inspections was built one item per entry in the same order.
            // Inspection images get a blue pin.
            mGridView_inspections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent i = new Intent(getActivity(), PinchZoomActivity.class);
                    i.putExtra("pinColor", "blue");
                    i.putExtra("url", Global.inspections_images_array.get(position).getFullImageUrl());
                    i.putExtra("imageComments", Global.inspections_images_array.get(position).getComments());
                    i.putExtra("latitude", Global.inspections_images_array.get(position).getLattitude());
                    i.putExtra("longitude", Global.inspections_images_array.get(position).getLongitude());
                    i.putExtra("displayTimestamp", Global.inspections_images_array.get(position).getDate());
                    startActivity(i);

                }
            });
        }
        // Same construction as the inspections grid, and each source entry is also logged.
        if (GlobalData.showAllImagesDefeciency) {
            if (Global.defeciency_images_array.size() != 0) {
                defeciencyTitle.setVisibility(View.VISIBLE);
                for (int i = 0; i < Global.defeciency_images_array.size(); i++) {
                    GridItem item = new GridItem();
                    Log.i("QAManagerAndroid", "thumbnailURL1*****" + Global.defeciency_images_array.get(i).toString());
                    if (Global.defeciency_images_array.get(i).getType().equalsIgnoreCase("new")) {
                        item.setImage(Global.defeciency_images_array.get(i).getImageUrl());
                        item.setImageName(Global.defeciency_images_array.get(i).getImageName());
                    } else {
                        item.setImage(Global.defeciency_images_array.get(i).getImagePresignedUrl());
                        item.setImageName(Global.defeciency_images_array.get(i).getImageName());

                    }
                    mGridData_defeciency.add(item);
                }
            }
            // Deficiency images open with a red pin; the position maps straight to
            // Global.defeciency_images_array.
            mGridView_deficiency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent i = new Intent(getActivity(), PinchZoomActivity.class);
                    i.putExtra("url", Global.defeciency_images_array.get(position).getFullImageUrl());
                    i.putExtra("imageComments", Global.defeciency_images_array.get(position).getComments());
                    i.putExtra("pinColor", "red");
                    i.putExtra("latitude", Global.defeciency_images_array.get(position).getLattitude());
                    i.putExtra("longitude", Global.defeciency_images_array.get(position).getLongitude());
                    i.putExtra("displayTimestamp", Global.defeciency_images_array.get(position).getDate());
                    startActivity(i);

                }
            });
        }


        // The first true flag wins: deficiency, then inspections, then new job, then
        // update_images_array as the Jobs default. The add handler, long-press wiring, click
        // handler and onResume repeat this precedence, so all five must change together. Only the
        // inspections branch also copies image names.
        if (com.belnelor.irestore.qamanager.Application.Global.mImageDeficiency) {
            typeTitle.setText("Defeciency");
            for (int i = 0; i < Global.showDefeciency_images_array.size(); i++) {
                GridItem item = new GridItem();
                if (Global.showDefeciency_images_array.get(i).getType().equalsIgnoreCase("new")) {
                    item.setImage(Global.showDefeciency_images_array.get(i).getImageUrl());
                } else {
                    item.setImage(Global.showDefeciency_images_array.get(i).getImagePresignedUrl());
                }
                mGridData_jobs.add(item);
            }

        } else if (com.belnelor.irestore.qamanager.Application.Global.mImageInspections) {
            typeTitle.setText("Inspections");
            for (int i = 0; i < Global.showInspections_images_array.size(); i++) {
                GridItem item = new GridItem();
                if (Global.showInspections_images_array.get(i).getType().equalsIgnoreCase("new")) {
                    item.setImage(Global.showInspections_images_array.get(i).getImageUrl());
                    item.setImageName(Global.showInspections_images_array.get(i).getImageName());

                } else {
                    item.setImage(Global.showInspections_images_array.get(i).getImagePresignedUrl());
                    item.setImageName(Global.showInspections_images_array.get(i).getImageName());

                }
                mGridData_jobs.add(item);
            }
        } else if (com.belnelor.irestore.qamanager.Application.Global.mImageCeateNewJob) {
            typeTitle.setText("New Job");
            for (int i = 0; i < Global.create_job_images_array.size(); i++) {
                GridItem item = new GridItem();
                Log.i("QAManagerAndroid", "thumbnailURL1!!!!" + Global.create_job_images_array.get(i).toString());
                if (Global.create_job_images_array.get(i).getType().equalsIgnoreCase("new")) {
                    item.setImage(Global.create_job_images_array.get(i).getImageUrl());
                } else {
                    item.setImage(Global.create_job_images_array.get(i).getImagePresignedUrl());
                }
                mGridData_jobs.add(item);
            }
        } else {
            typeTitle.setText("Jobs");

            for (int i = 0; i < Global.update_images_array.size(); i++) {
                GridItem item = new GridItem();
                Log.i("QAManagerAndroid", "thumbnailURL1$$$$" + Global.update_images_array.get(i).toString());

                if (Global.update_images_array.get(i).getType().equalsIgnoreCase("new")) {
                    item.setImage(Global.update_images_array.get(i).getImageUrl());
                } else {
                    item.setImage(Global.update_images_array.get(i).getImagePresignedUrl());
                }
                mGridData_jobs.add(item);
            }
        }

        // Created only after mGridData_jobs is filled, so the first layout already shows every
        // tile.
        mGridAdapter = new GridViewAdapter(getActivity(), R.layout.grid_single, mGridData_jobs);
        mGridView_jobs.setAdapter(mGridAdapter);

        // Adapters for the secondary grids exist only under the same flags that filled their
        // lists.
        if (GlobalData.showAllImagesInspections) {
            mGridAdapterInspections = new GridViewAdapterInspections(getActivity(), R.layout.grid_single, mGridData_inspections);
            mGridView_inspections.setAdapter(mGridAdapterInspections);

        }

        if (GlobalData.showAllImagesDefeciency) {
            mGridAdapterDeficiency = new GridViewAdapterDefeciency(getActivity(), R.layout.grid_single, mGridData_defeciency);
            mGridView_deficiency.setAdapter(mGridAdapterDeficiency);
        }

        // Launches AndroidCameraApi with empty "quality" and "targeted" extras, plus at most one
        // marker extra naming the list being added to. In the default Jobs mode, no marker is
        // added.
        addImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // adding stays true until onResume, and FingerPaint.added is cleared so only an
                // addition made during this trip triggers the rebuild.
                adding = true;
                FingerPaint.added = false;
                Intent intent = new Intent(getActivity(), AndroidCameraApi.class);
                intent.putExtra("quality", "");
                intent.putExtra("targeted", "");
                if (com.belnelor.irestore.qamanager.Application.Global.mImageDeficiency) {
                    // The marker is sent when the list has entries. When it is empty, the marker
                    // is sent only if defSize is 0. For example, deleting the last of three images
                    // leaves defSize at 0, so the marker is still sent.
                    if (Global.showDefeciency_images_array.size() != 0) {
                        intent.putExtra("defi", "defi");
                    } else {
                        if (defSize == 0) {
                            intent.putExtra("defi", "defi");
                        }

                    }

                } else if (com.belnelor.irestore.qamanager.Application.Global.mImageInspections) {
                    if (Global.showInspections_images_array.size() != 0) {
                        intent.putExtra("insPectionsImg", "insPectionsImg");
                    } else {
                        if (insSize == 0) {
                            intent.putExtra("insPectionsImg", "insPectionsImg");
                        }
                    }
                } else if (com.belnelor.irestore.qamanager.Application.Global.mImageCeateNewJob) {
                    // The empty-list case checks insSize, the counter that the inspections
                    // long-press handler also writes.
                    if (Global.create_job_images_array.size() != 0) {
                        intent.putExtra("mImageCeateNewJob", "mImageCeateNewJob");
                    } else {
                        if (insSize == 0) {
                            intent.putExtra("mImageCeateNewJob", "mImageCeateNewJob");
                        }
                    }
                }
                startActivity(intent);

            }
        });
        // Outside edit mode, the add button is hidden and no long-press listener is set, so images
        // cannot be deleted.
        if (!inEditMode) {
            addImage.setVisibility(View.GONE);
        } else if (com.belnelor.irestore.qamanager.Application.Global.mImageDeficiency) {
            addImage.setVisibility(View.VISIBLE);
            mGridView_jobs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    // The same position is removed from the grid list and the global list, which
                    // keeps both indexed alike for later taps. For example, long-pressing position
                    // 1 of three records defSize 3 and leaves two entries. Removing the last entry
                    // also clears bitmapDeficiency and resets defSize to 0. Returning true
                    // consumes the long press.
                    mGridData_jobs.remove(position);
                    Log.i("defece", "bitmap==" + Global.showDefeciency_images_array.size());
                    defSize = Global.showDefeciency_images_array.size();
                    Global.showDefeciency_images_array.remove(position);
                    if (Global.showDefeciency_images_array.size() == 0) {
                        com.belnelor.irestore.qamanager.Application.Global.bitmapDeficiency = null;
                        defSize = 0;
                    }
                    mGridAdapter.notifyDataSetChanged();
                    return true;


                }
            });
        } else if (com.belnelor.irestore.qamanager.Application.Global.mImageInspections) {
            addImage.setVisibility(View.VISIBLE);
            mGridView_jobs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    // Same paired removal as above, but for inspections. Emptying the list clears
                    // bitmapInspections and resets insSize.
                    mGridData_jobs.remove(position);
                    insSize = Global.showInspections_images_array.size();
                    Global.showInspections_images_array.remove(position);
                    if (Global.showInspections_images_array.size() == 0) {
                        com.belnelor.irestore.qamanager.Application.Global.bitmapInspections = null;
                        insSize = 0;
                    }
                    mGridAdapter.notifyDataSetChanged();
                    return true;
                }
            });


        } else if (com.belnelor.irestore.qamanager.Application.Global.mImageCeateNewJob) {
            addImage.setVisibility(View.VISIBLE);
            mGridView_jobs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    // Paired removal for new-job images, reusing insSize. Emptying the list clears
                    // bitmapCreateJobs.
                    mGridData_jobs.remove(position);
                    insSize = Global.create_job_images_array.size();
                    Global.create_job_images_array.remove(position);
                    if (Global.create_job_images_array.size() == 0) {
                        com.belnelor.irestore.qamanager.Application.Global.bitmapCreateJobs = null;
                        insSize = 0;
                    }
                    mGridAdapter.notifyDataSetChanged();
                    return true;
                }
            });
        } else {
            addImage.setVisibility(View.VISIBLE);
            mGridView_jobs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    // Paired removal for update_images_array. Emptying it clears bitmapOne and
                    // resets size to 0.
                    mGridData_jobs.remove(position);
                    size = Global.update_images_array.size();
                    Global.update_images_array.remove(position);
                    if (Global.update_images_array.size() == 0) {
                        com.belnelor.irestore.qamanager.Application.Global.bitmapOne = null;
                        size = 0;
                    }
                    mGridAdapter.notifyDataSetChanged();
                    return true;
                }
            });
        }
        // Opens the tapped image full screen from the mode's global list. Deficiency and new-job
        // images use a red pin, inspections blue, and Jobs green. FingerPaint.added is cleared
        // first, so returning from the viewer does not rebuild the grid.
        mGridView_jobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                if (com.belnelor.irestore.qamanager.Application.Global.mImageDeficiency) {
                    FingerPaint.added = false;
                    Intent i = new Intent(getActivity(), PinchZoomActivity.class);
                    i.putExtra("pinColor", "red");
                    i.putExtra("url", Global.showDefeciency_images_array.get(position).getFullImageUrl());
                    i.putExtra("imageComments", Global.showDefeciency_images_array.get(position).getComments());
                    i.putExtra("latitude", Global.showDefeciency_images_array.get(position).getLattitude());
                    i.putExtra("longitude", Global.showDefeciency_images_array.get(position).getLongitude());
                    i.putExtra("displayTimestamp", Global.showDefeciency_images_array.get(position).getDate());
                    startActivity(i);
                } else if (com.belnelor.irestore.qamanager.Application.Global.mImageInspections) {
                    FingerPaint.added = false;
                    Intent i = new Intent(getActivity(), PinchZoomActivity.class);
                    i.putExtra("pinColor", "blue");
                    i.putExtra("imageComments", Global.showInspections_images_array.get(position).getComments());
                    i.putExtra("url", Global.showInspections_images_array.get(position).getFullImageUrl());
                    i.putExtra("latitude", Global.showInspections_images_array.get(position).getLattitude());
                    i.putExtra("longitude", Global.showInspections_images_array.get(position).getLongitude());
                    i.putExtra("displayTimestamp", Global.showInspections_images_array.get(position).getDate());
                    startActivity(i);
                } else if (com.belnelor.irestore.qamanager.Application.Global.mImageCeateNewJob) {
                    FingerPaint.added = false;

                    Intent i = new Intent(getActivity(), PinchZoomActivity.class);
                    i.putExtra("pinColor", "red");
                    i.putExtra("imageComments", Global.create_job_images_array.get(position).getComments());
                    i.putExtra("url", Global.create_job_images_array.get(position).getFullImageUrl());
                    i.putExtra("latitude", Global.create_job_images_array.get(position).getLattitude());
                    i.putExtra("longitude", Global.create_job_images_array.get(position).getLongitude());
                    i.putExtra("displayTimestamp", Global.create_job_images_array.get(position).getDate());
                    startActivity(i);
                } else {
                    FingerPaint.added = false;

                    Intent i = new Intent(getActivity(), PinchZoomActivity.class);
                    i.putExtra("pinColor", "green");
                    i.putExtra("imageComments", Global.update_images_array.get(position).getComments());
                    i.putExtra("url", Global.update_images_array.get(position).getFullImageUrl());
                    i.putExtra("latitude", Global.update_images_array.get(position).getLattitude());
                    i.putExtra("longitude", Global.update_images_array.get(position).getLongitude());
                    i.putExtra("displayTimestamp", Global.update_images_array.get(position).getDate());
                    startActivity(i);
                }


            }
        });

        return v;
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Runs after onCreateView, so mGridAdapter is already set. Only the main grid is rebuilt; the
     * inspections and deficiency grids keep what onCreateView loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, whether the camera was used or not.
        adding = false;
        // Rebuild the grid when a new image was added while away
        if (FingerPaint.added) {
            // Cleared first so the refill below does not duplicate tiles that were already
            // present.
            mGridData_jobs.clear();
            if (com.belnelor.irestore.qamanager.Application.Global.mImageDeficiency) {
                for (int i = 0; i < Global.showDefeciency_images_array.size(); i++) {
                    GridItem item = new GridItem();
                    if (Global.showDefeciency_images_array.get(i).getType().equalsIgnoreCase("new")) {
                        item.setImage(Global.showDefeciency_images_array.get(i).getImageUrl());
                    } else {
                        item.setImage(Global.showDefeciency_images_array.get(i).getImagePresignedUrl());
                    }
                    // Adding at index size appends, preserving the global list's order. The
                    // adapter is notified after every single append.
                    mGridData_jobs.add(mGridData_jobs.size(), item);
                    mGridAdapter.notifyDataSetChanged();
                }
            } else if (com.belnelor.irestore.qamanager.Application.Global.mImageInspections) {
                // Inspections refill copies image names too, matching how onCreateView builds this
                // mode.
                for (int i = 0; i < Global.showInspections_images_array.size(); i++) {
                    GridItem item = new GridItem();
                    if (Global.showInspections_images_array.get(i).getType().equalsIgnoreCase("new")) {
                        item.setImage(Global.showInspections_images_array.get(i).getImageUrl());
                        item.setImageName(Global.showInspections_images_array.get(i).getImageName());

                    } else {
                        item.setImage(Global.showInspections_images_array.get(i).getImagePresignedUrl());
                        item.setImageName(Global.showInspections_images_array.get(i).getImageName());

                    }
                    mGridData_jobs.add(mGridData_jobs.size(), item);
                    mGridAdapter.notifyDataSetChanged();

                }
            } else if (com.belnelor.irestore.qamanager.Application.Global.mImageCeateNewJob) {
                // New-job refill sets only the image URL, as in onCreateView.
                for (int i = 0; i < Global.create_job_images_array.size(); i++) {
                    GridItem item = new GridItem();
                    if (Global.create_job_images_array.get(i).getType().equalsIgnoreCase("new")) {
                        item.setImage(Global.create_job_images_array.get(i).getImageUrl());
                    } else {
                        item.setImage(Global.create_job_images_array.get(i).getImagePresignedUrl());
                    }
                    mGridData_jobs.add(mGridData_jobs.size(), item);
                    mGridAdapter.notifyDataSetChanged();

                }
            } else {
                // Default Jobs refill, drawn from update_images_array.
                for (int i = 0; i < Global.update_images_array.size(); i++) {
                    GridItem item = new GridItem();
                    if (Global.update_images_array.get(i).getType().equalsIgnoreCase("new")) {
                        item.setImage(Global.update_images_array.get(i).getImageUrl());
                    } else {
                        item.setImage(Global.update_images_array.get(i).getImagePresignedUrl());
                    }
                    mGridData_jobs.add(mGridData_jobs.size(), item);
                    mGridAdapter.notifyDataSetChanged();
                }
            }
        }
        // Reset at the end of every onResume, so a later resume with no new image skips the
        // rebuild.
        FingerPaint.added = false;
    }
}
