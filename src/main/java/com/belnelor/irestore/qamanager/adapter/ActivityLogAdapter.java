/*
 * Turns a list of ActivityLogData records into the rows of a job's activity feed, each with one
 * sentence and one icon. onBindViewHolder picks a branch by the exact eventType string and builds
 * the sentence in the shared field meventType. Where the event has one, it also sets a deficiency
 * level. Through Picasso it loads either a profile thumbnail from an S3 bucket or a bundled
 * drawable. The click listener set in onCreateViewHolder finds the tapped row through the static
 * list in ViewJobDetailFragment and, for inspection events, opens the screen that matches the
 * record's inspectionType.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pkmmte.view.CircularImageView;
import com.belnelor.irestore.qamanager.Data.ActivityLogData;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.PostInspectionActivity;
import com.belnelor.irestore.qamanager.PreconstructionActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.TargatedInspectionActivity;
import com.belnelor.irestore.qamanager.ViewJobDetailFragment;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ActivityLogAdapter extends RecyclerView.Adapter<ActivityLogAdapter.MyViewHolder> {
    Context mContext;
    int newPosition = -1;
    boolean isPerform = false;
    /**
     * Each event branch of onBindViewHolder sets this just before it is copied into the user_name
     * view.
     */
    String meventType = " ";
    /**
     * Kept by reference, and RecyclerView positions index straight into it, so any change to it
     * must be followed by one of the adapter's notify calls.
     */
    ArrayList<ActivityLogData> activityLogData;
    /**
     * Reopened on every bind; the only key read from it is profilePicThumbnailsBucket.
     */
    SharedPreferences sharedPref;
    /**
     * Rebuilt by the branches that load a profile picture; it only holds the URL of the row being
     * bound at that moment.
     */
    String thumbnailUrl;

    /**
     * The context is used for assets, preferences, Picasso and starting activities. A null list
     * gives an empty feed, because getItemCount then reports 0 and no row is ever bound.
     */
    public ActivityLogAdapter(Context context, ArrayList<ActivityLogData> activities) {
        this.activityLogData = activities;
        this.mContext = context;
        isPerform = false;
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView ticket, def_level, time_status, user_name, time_created, job_status, work_stopped, user_name_status;
        public ProgressBar progressBar_cyclic;
        public final CircularImageView userImage;


        /**
         * Looks up the row's views once per inflated row, so binding needs no further findViewById
         * calls. As an inner class, each holder refers to this adapter instance.
         */
        public MyViewHolder(View v) {
            super(v);
            ticket = (TextView) v.findViewById(R.id.ticket);
            def_level = (TextView) v.findViewById(R.id.def_level);
            time_status = (TextView) v.findViewById(R.id.time_status);
            user_name = (TextView) v.findViewById(R.id.user_name);
            time_created = (TextView) v.findViewById(R.id.time_created);
            job_status = (TextView) v.findViewById(R.id.job_status);
            work_stopped = (TextView) v.findViewById(R.id.work_stopped);
            user_name_status = (TextView) v.findViewById(R.id.user_name_status);
            userImage = (CircularImageView) v.findViewById(R.id.user_image);
            progressBar_cyclic = (ProgressBar) v.findViewById(R.id.progressBar_cyclic);
            if (!isPerform) {
                isPerform = true;

            }
        }
    }

    /**
     * The click listener is attached here, once per inflated view, instead of on every bind, so
     * recycled rows do not collect listeners. The row's position is resolved only when it is
     * tapped.
     */
    @Override
    public ActivityLogAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_log, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This looks the position up through the static
                // ViewJobDetailFragment.mRecyclerView, so the adapter only works inside that list.
                // A view that is not attached gives NO_POSITION (-1), and the tap is then
                // ignored.
                int pos = ViewJobDetailFragment.mRecyclerView.getChildAdapterPosition(view);
                if (pos == RecyclerView.NO_POSITION) return;
                // Reads the adapter's own list at the tapped position, so that list must match
                // what is on screen.
                final ActivityLogData aData = activityLogData.get(pos);
                // A null eventType or inspectionType, or a failing startActivity, is caught below
                // and dropped, so the tap then does nothing.
                try {
                    // Only rows of a created or updated inspection navigate, by the event types the
                    // binder below renders. Every screen gets the same three extras:
                    // "name" as "first last", "time" and "inspectionID"; the targeted screen also
                    // gets "InspectionCount" "0", as AllInspections hands on with no template count.
                    if (aData.eventType.matches("(CREATE|UPDATE)_INSPECTION_.*")) {
                        // These are separate ifs, but each compares against a different exact
                        // string, so at most one screen opens. Any other value, including one that
                        // differs only in letter case, opens nothing.
                        if (aData.inspectionType.equals("preConstruction")) {
                            Intent preIntent = new Intent(mContext, PreconstructionActivity.class);
                            // Example: firstName "First" and lastName "Last" give "First Last"; a
                            // null part is written as the text "null" by string concatenation.
                            preIntent.putExtra("name", aData.firstName + " " + aData.lastName);
                            // The raw dateModified is passed on, whereas the row shows it after
                            // passing it through GlobalData.formateDate.
                            preIntent.putExtra("time", aData.dateModified);
                            preIntent.putExtra("inspectionID", aData.inspectionId);
                            mContext.startActivity(preIntent);
                        }
                        if (aData.inspectionType.equals("targeted")) {
                            Intent targIntent = new Intent(mContext, TargatedInspectionActivity.class);
                            targIntent.putExtra("name", aData.firstName + " " + aData.lastName);
                            targIntent.putExtra("time", aData.dateModified);
                            targIntent.putExtra("inspectionID", aData.inspectionId);
                            // This is put as a String, so the receiving screen has to read it as a
                            // string extra.
                            targIntent.putExtra("InspectionCount", "0");
                            mContext.startActivity(targIntent);
                        }
                        if (aData.inspectionType.equals("postConstruction")) {
                            Intent postConIntent = new Intent(mContext, PostInspectionActivity.class);
                            postConIntent.putExtra("name", aData.firstName + " " + aData.lastName);
                            postConIntent.putExtra("time", aData.dateModified);
                            postConIntent.putExtra("inspectionID", aData.inspectionId);
                            mContext.startActivity(postConIntent);
                        }
                        if (aData.inspectionType.equals("inProgress")) {
                            Intent postConIntent = new Intent(mContext, InProgressActivity.class);
                            postConIntent.putExtra("name", aData.firstName + " " + aData.lastName);
                            postConIntent.putExtra("time", aData.dateModified);
                            postConIntent.putExtra("inspectionID", aData.inspectionId);
                            mContext.startActivity(postConIntent);
                        }
                    }
                } catch (Exception ex) {
                }


            }
        });
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ActivityLogAdapter.MyViewHolder holder, int position) {
        newPosition = position;
        // Assumes the position is within the list, which holds while getItemCount reflects the
        // list's current size.
        ActivityLogData d = activityLogData.get(position);

        // Both fonts are loaded from assets on every bind, outside any try. If either file is
        // missing, createFromAsset throws and the bind fails.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "AvenirLTStd-Book.otf");
        Typeface mediumFont = Typeface.createFromAsset(mContext.getAssets(), "AvenirLTStd-Medium.otf");
        // Opened by the name in R.string.preference_file_key, in private mode.
        sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // If formatting the date throws, the typeface calls left in this block are skipped too;
        // user_name still gets mediumFont further down.
        try {
            String time = GlobalData.formateDate(d.dateModified);
            holder.time_created.setText("on " + time);
            holder.time_created.setTypeface(mediumFont);
            holder.def_level.setTypeface(mediumFont);
            holder.user_name.setTypeface(mediumFont);
        } catch (Exception ex) {
        }
        // Each branch matches one exact, case-sensitive eventType. A null eventType throws here,
        // and the catch then skips setting user_name's text.
        try {
            // Create events name the person from submitterName, while update and delete events use
            // firstName. A missing name leaves the sentence ending in "by ".
            if (d.eventType.equals("CREATE_JOB")) {
                if (d.submitterName != null) {
                    meventType = "A new job has been created by " + d.submitterName;
                } else {
                    meventType = "A new job has been created by ";
                }


                // A submitter_userId of 0 counts as no user and gets the bundled contractor
                // picture.
                if (d.submitter_userId != 0) {
                    // Example: submitter_userId 42 gives the object name "42.png", which is
                    // appended after the bucket name read from preferences.
                    String s3name = d.submitter_userId + ".png";
                    thumbnailUrl = "https://s3.amazonaws.com/" + sharedPref.getString("profilePicThumbnailsBucket", "") + "/" + s3name;
                    Log.d("checkevents", "thumbnailUrl: " + thumbnailUrl);
                    // Dropping the URL from Picasso's memory cache makes each bind load the image
                    // again rather than reuse the copy in memory. The contractor drawable shows
                    // until the new image arrives.
                    Picasso.with(mContext).invalidate(thumbnailUrl);
                    // resize(50, 50) scales the decoded bitmap to 50 by 50 pixels, and noFade sets
                    // it without a fade-in.
                    Picasso.with(mContext).load(thumbnailUrl).placeholder(R.drawable.contractor).resize(50, 50).noFade().into(holder.userImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
                } else {
                    Picasso.with(mContext).load(R.drawable.contractor).resize(50, 50).into(holder.userImage);
                }
            } else if (d.eventType.equals("DELETE_JOB")) {
                if (d.firstName != null) {
                    meventType = "A job has been deleted by " + d.firstName;
                } else {

                    meventType = "A job has been deleted by ";
                }

                Picasso.with(mContext).load(R.drawable.contractor).resize(50, 50).into(holder.userImage);
            } else if (d.eventType.equals("CREATE_INSPECTION_PRECON")) {
                if (d.submitterName != null) {
                    meventType = "Pre Construction Inspection has been performed by " + d.submitterName;
                } else {

                    meventType = "Pre Construction Inspection has been performed by ";
                }

                Picasso.with(mContext).load(R.drawable.ribbon_pre_contruction).resize(50, 50).into(holder.userImage);


            } else if (d.eventType.equals("UPDATE_JOB")) {
                if (d.firstName != null) {
                    meventType = "A job has been updated by " + d.firstName;
                } else {

                    meventType = "A job has been updated by ";
                }

                // Uses userId, the person behind the update, rather than the submitter_userId that
                // CREATE_JOB uses.
                if (d.userId != 0) {
                    String s3name = d.userId + ".png";
                    thumbnailUrl = "https://s3.amazonaws.com/" + sharedPref.getString("profilePicThumbnailsBucket", "") + "/" + s3name;

                    Picasso.with(mContext).invalidate(thumbnailUrl);
                    Picasso.with(mContext).load(thumbnailUrl).placeholder(R.drawable.contractor).resize(50, 50).noFade().into(holder.userImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
                } else {
                    Picasso.with(mContext).load(R.drawable.contractor).resize(50, 50).into(holder.userImage);
                }
            } else if (d.eventType.equals("CREATE_DEFICIENCY")) {
                // The level shown is defLevelAfter, the same string that picks the icon below.
                holder.def_level.setVisibility(View.VISIBLE);
                holder.def_level.setText(d.defLevelAfter);
                if (d.submitterName != null) {
                    meventType = "A Deficiency has been reported by " + d.submitterName;
                } else {

                    meventType = "A Deficiency has been reported by ";
                }

                // Levels "1", "2" and "3" pick the red, yellow and blue icons, and any other value
                // sets no icon. A null defLevelAfter throws into the catch before the sentence
                // reaches user_name.
                if (d.defLevelAfter.equalsIgnoreCase("1"))

                    Picasso.with(mContext).load(R.drawable.deficiency_button_red).resize(50, 50).into(holder.userImage);
                if (d.defLevelAfter.equalsIgnoreCase("2"))
                    Picasso.with(mContext).load(R.drawable.deficiency_button_yellow).resize(50, 50).into(holder.userImage);
                if (d.defLevelAfter.equalsIgnoreCase("3"))
                    Picasso.with(mContext).load(R.drawable.deficiency_button_blue).resize(50, 50).into(holder.userImage);

            } else if (d.eventType.equals("CREATE_INSPECTION_PROGRESS")) {
                if (d.submitterName != null) {
                    meventType = "In Progress Inspection has been performed by " + d.submitterName;
                } else {

                    meventType = "In Progress Inspection has been performed by ";
                }

                Picasso.with(mContext).load(R.drawable.ribbon_post).resize(50, 50).into(holder.userImage);


            } else if (d.eventType.equals("CREATE_INSPECTION_POSTCON")) {

                if (d.submitterName != null) {
                    meventType = "Post Construction Inspection has been performed by " + d.submitterName;
                } else {

                    meventType = "Post Construction Inspection has been performed by ";
                }

                Picasso.with(mContext).load(R.drawable.ribbon_in_progress).resize(50, 50).into(holder.userImage);


            } else if (d.eventType.equals("UPDATE_DEFICIENCY")) {

                holder.def_level.setVisibility(View.VISIBLE);
                // Update events read defLevel, not the defLevelAfter that create events use.
                holder.def_level.setText(d.defLevel);

                if (d.firstName != null) {
                    meventType = "A Deficiency has been updated by " + d.firstName;
                } else {

                    meventType = "A Deficiency has been updated by ";
                }

                // A null defLevel throws here, after the level text is set but before the sentence
                // reaches user_name.
                if (d.defLevel.equalsIgnoreCase("1"))
                    Picasso.with(mContext).load(R.drawable.deficiency_button).resize(50, 50).into(holder.userImage);
                if (d.defLevel.equalsIgnoreCase("2"))
                    Picasso.with(mContext).load(R.drawable.deficiency_button_yellow).resize(50, 50).into(holder.userImage);
                if (d.defLevel.equalsIgnoreCase("3"))
                    Picasso.with(mContext).load(R.drawable.deficiency_button_blue).resize(50, 50).into(holder.userImage);

            } else if (d.eventType.equals("DELETE_INSPECTION_PRECON")) {
                if (d.firstName != null) {
                    meventType = "Pre Construction Inspection has been deleted by " + d.firstName;


                } else {

                    meventType = "Pre Construction Inspection has been deleted by ";
                }

                Picasso.with(mContext).load(R.drawable.ribbon_pre_contruction).resize(50, 50).into(holder.userImage);


            } else if (d.eventType.equals("DELETE_INSPECTION_PROGRESS")) {

                if (d.firstName != null) {
                    meventType = "In Progress Inspection has been deleted by " + d.firstName;
                } else {

                    meventType = "In Progress Inspection has been deleted by ";
                }

                Picasso.with(mContext).load(R.drawable.ribbon_post).resize(50, 50).into(holder.userImage);

            } else if (d.eventType.equals("DELETE_INSPECTION_POSTCON")) {
                if (d.firstName != null) {
                    meventType = "Post Construction Inspection has been deleted by " + d.firstName;


                } else {
                    meventType = "Post Construction Inspection has been deleted by ";
                }

                Picasso.with(mContext).load(R.drawable.ribbon_in_progress).resize(50, 50).into(holder.userImage);

            } else if (d.eventType.equals("DELETE_DEFICIENCY")) {
                if (d.firstName != null) {
                    meventType = "A Deficiency has been deleted by " + d.firstName;


                } else {
                    meventType = "A Deficiency has been deleted by ";
                }

                Picasso.with(mContext).load(R.drawable.deficiency_button).resize(50, 50).into(holder.userImage);

            } else if (d.eventType.equals("UPDATE_INSPECTION_PRECON")) {
                if (d.firstName != null) {
                    meventType = "Pre Construction Inspection has been updated by " + d.firstName;

                } else {

                    meventType = "Pre Construction Inspection has been updated by ";
                }

                Picasso.with(mContext).load(R.drawable.ribbon_pre_contruction).resize(50, 50).into(holder.userImage);
            } else if (d.eventType.equals("UPDATE_INSPECTION_POSTCON")) {
                if (d.firstName != null) {
                    meventType = "Post Construction Inspection has been updated by " + d.firstName;

                } else {

                    meventType = "Post Construction Inspection has been updated by ";
                }

                Picasso.with(mContext).load(R.drawable.ribbon_in_progress).resize(50, 50).into(holder.userImage);


            } else if (d.eventType.equals("UPDATE_INSPECTION_PROGRESS")) {
                if (d.firstName != null) {
                    meventType = "In Progress Inspection has been updated by " + d.firstName;

                } else {

                    meventType = "In Progress Inspection has been updated by ";
                }

                Picasso.with(mContext).load(R.drawable.ribbon_post).resize(50, 50).into(holder.userImage);


            } else if (d.eventType.equals("UPDATE_INSPECTION_TARGETED")) {

                if (d.firstName != null) {
                    meventType = "Targeted Inspection has been updated by " + d.firstName;

                } else {

                    meventType = "Targeted Inspection has been updated by ";
                }
                Picasso.with(mContext).load(R.drawable.ribbon_targeted).resize(50, 50).into(holder.userImage);
            } else if (d.eventType.equals("CREATE_INSPECTION_TARGETED")) {
                if (d.submitterName != null) {
                    meventType = "Targeted Inspection has been performed by " + d.submitterName;

                } else {

                    meventType = "Targeted Inspection has been performed by ";
                }
                Picasso.with(mContext).load(R.drawable.ribbon_targeted).resize(50, 50).into(holder.userImage);
            } else if (d.eventType.equals("DELETE_INSPECTION_TARGETED")) {

                if (d.firstName != null) {
                    meventType = "Targeted Inspection has been deleted by " + d.firstName;
                } else {
                    meventType = "Targeted Inspection has been deleted by ";
                }

                Picasso.with(mContext).load(R.drawable.ribbon_targeted).resize(50, 50).into(holder.userImage);
            }
            // Reached only when nothing above has thrown.
            holder.user_name.setText(meventType);
        } catch (Exception ex) {
        }
        // These run outside the try, so the name line is shown and styled even when building its
        // text failed.
        holder.user_name.setVisibility(View.VISIBLE);
        holder.user_name.setTypeface(mediumFont);
        holder.work_stopped.setTypeface(font);
        BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.contractor);


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list is reported as 0 rows instead of throwing.
        int resp = 0;
        if (activityLogData != null) {
            resp = activityLogData.size();
        }

        return resp;

    }

}
