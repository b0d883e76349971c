/*
 * Shows a list of DeficiencyData records as rows with the reporter, date, type, resolution status,
 * job details, a work-stopped line and a coloured level icon. onBindViewHolder fills each row from
 * one record and hides optional lines when their field is null or false. Tapping a row looks up
 * its position through the static list in ViewDeficiencyFragment. It then opens
 * DetailDeficiencyActivity, passing the record's fields as intent extras. The constructor's list
 * is kept by reference and must not be null, because getItemCount reads its size directly.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.Data.DeficiencyData;
import com.belnelor.irestore.qamanager.DetailDeficiencyActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewDeficiencyFragment;
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.util.ArrayList;

public class DefeciencyAdapter extends RecyclerView.Adapter<DefeciencyAdapter.MyViewHolder> {
    /**
     * Appended straight after the name, so its leading space separates the two words.
     */
    final String REPORT_STRING = " Reported.";
    ArrayList<DeficiencyData> deficiencyDataArrayList = null;
    Context context;

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView deficiencyCount;
        public TextView nameTextView, timeTextView, safetyTextView, workTextView, def_status, jobnametextview, jobNumberTextView, jobType;
        public ImageView deficiencyLevelImage;

        /**
         * Every view is looked up once per inflated row. An id missing from deficiency_llist_row
         * leaves its field null, and binding that view then throws.
         */
        public MyViewHolder(View v) {
            super(v);
            deficiencyLevelImage = (ImageView) v.findViewById(R.id.deficiency_count);
            deficiencyCount = (TextView) v.findViewById(R.id.deficiency_count_text);
            nameTextView = (TextView) v.findViewById(R.id.name_text_view);
            jobType=(TextView)v.findViewById(R.id.jobType);
            timeTextView = (TextView) v.findViewById(R.id.time_text_view);
            def_status = (TextView) v.findViewById((R.id.def_status));
            safetyTextView = (TextView) v.findViewById(R.id.safety_text_view);
            workTextView = (TextView) v.findViewById(R.id.work_stopped_text_view);
            jobNumberTextView = (TextView) v.findViewById(R.id.job_number_text);
            jobnametextview = (TextView) v.findViewById(R.id.job_name_text);



        }
    }

    public DefeciencyAdapter(Context context, ArrayList<DeficiencyData> deficiencyData) {
        this.context = context;
        this.deficiencyDataArrayList = deficiencyData;




    }

    /**
     * Set once per inflated view; the position is read only when the row is tapped, so the
     * listener still fits after the row is recycled.
     */
    @Override
    public DefeciencyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deficiency_llist_row, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Depends on the static ViewDeficiencyFragment.listOfDefeciency, so it only works
                // in that list. A tap on a detached view (position -1) is ignored.
                int pos = ViewDeficiencyFragment.listOfDefeciency.getChildAdapterPosition(view);
                if (pos == RecyclerView.NO_POSITION) return;
                final DeficiencyData deficiencyData = deficiencyDataArrayList.get(pos);
                // Each field is passed as its own named extra. "defiDetail" carries the fixed
                // value "deficiencyDetail" rather than record data. The city goes under
                // "defiAddress", and the ticket number, not the job number, goes under "jobId".
                Intent  defIntent = new Intent(context, DetailDeficiencyActivity.class);
                defIntent.putExtra("deficiencyId", deficiencyData.getdefid());
                defIntent.putExtra("defiDetail", "deficiencyDetail");
                defIntent.putExtra("defiAddress", deficiencyData.getCity());
                defIntent.putExtra("defiDate", deficiencyData.getDate());
                defIntent.putExtra("defiContractor", deficiencyData.getContractor());
                defIntent.putExtra("defiCrewLeader", deficiencyData.getCrewLeader());
                defIntent.putExtra("defiDeficiencyLevel", deficiencyData.getDeficiencyLevel());
                defIntent.putExtra("defiDeficiencyType", deficiencyData.getDeficiencyType());
                defIntent.putExtra("defiWorkStop", deficiencyData.getWorkStop());
                defIntent.putExtra("defiDescription", deficiencyData.getDescription());
                defIntent.putExtra("defiLat", deficiencyData.getLatitude());
                defIntent.putExtra("defiLong", deficiencyData.getLongitude());
                defIntent.putExtra("jobName", deficiencyData.getJobName());
                defIntent.putExtra("jobNumber", deficiencyData.getJobNumber());
                defIntent.putExtra("jobId", deficiencyData.getTicketNumber());
                defIntent.putExtra("defStatus", deficiencyData.getDefStatus());
                defIntent.putExtra("defCommentsValue",deficiencyData.getDefComments());
                defIntent.putExtra("jobType",deficiencyData.getJobType());
                context.startActivity(defIntent);
            }
        });
        DefeciencyAdapter.MyViewHolder vh = new DefeciencyAdapter.MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(DefeciencyAdapter.MyViewHolder holder, int position) {
        // Assumes the position is within the list; getItemCount gives RecyclerView its size.
        final DeficiencyData deficiencyData = deficiencyDataArrayList.get(position);
        // The level string is shown as text and also picks the icon at the end, so it must not be
        // null.
        holder.deficiencyCount.setText(deficiencyData.getDeficiencyLevel());

        // Show only the part of the submitter name before the comma
        String submitedBy = deficiencyData.getSubmitedBy();
        // Example: "Smith, John" has its comma at index 5, so "Smith" is kept and the row reads
        // "Smith Reported.". A name with no comma is kept whole, and a null submitter throws here.
        int commaIndex = submitedBy.indexOf(",");
        String sName = commaIndex >= 0 ? submitedBy.substring(0, commaIndex) : submitedBy;
        holder.nameTextView.setText(sName+REPORT_STRING);
        holder.timeTextView.setText(GlobalData.formateDate(deficiencyData.getDate()));
        holder.safetyTextView.setText(deficiencyData.getDeficiencyType());

        // Only status 1 reads as unresolved; 0, 2 or any other value reads as resolved.
        if(deficiencyData.getDefStatus()==1)
            holder.def_status.setText("Status: " + "Unresolved");
        else
            holder.def_status.setText("Status: " + "Resolved");

        // A null job name is written as the text "null" by string concatenation; this line is
        // never hidden.
        holder.jobnametextview.setText("Job Name"+": "+deficiencyData.getJobName());

        // The check is on the ticket number, but the job number is what gets shown. Views are
        // made visible first, since a recycled row may have them set to GONE.
        holder.jobNumberTextView.setVisibility(View.VISIBLE);
        holder.jobType.setVisibility(View.VISIBLE);
        holder.workTextView.setVisibility(View.VISIBLE);
        if(deficiencyData.getTicketNumber()!=null)
            holder.jobNumberTextView.setText("Job Number"+": "+deficiencyData.getJobNumber());

        else
            holder.jobNumberTextView.setVisibility(View.GONE);
        // A null job type hides the line, while an empty string still shows the "Job Type: "
        // label.
        if(deficiencyData.getJobType()!=null)
            holder.jobType.setText("Job Type"+": "+deficiencyData.getJobType());
        else
            holder.jobType.setVisibility(View.GONE);

        // The line shows only when workStop is "true" in any letter case. Null or any other text
        // hides it.
        if (deficiencyData.getWorkStop() != null) {
            if (deficiencyData.getWorkStop().equalsIgnoreCase("true"))
                holder.workTextView.setText("Work Stopped");
            else
                holder.workTextView.setVisibility(View.GONE);

        } else
            holder.workTextView.setVisibility(View.GONE);

        // Levels "1", "2" and "3" map to the red, yellow and blue drawables. Any other value sets
        // no image.
        if (deficiencyData.getDeficiencyLevel().equalsIgnoreCase("1"))
            holder.deficiencyLevelImage.setImageResource(R.drawable.deficiency_button_red);
        if (deficiencyData.getDeficiencyLevel().equalsIgnoreCase("2"))
            holder.deficiencyLevelImage.setImageResource(R.drawable.deficiency_button_yellow);
        if (deficiencyData.getDeficiencyLevel().equalsIgnoreCase("3"))
            holder.deficiencyLevelImage.setImageResource(R.drawable.deficiency_button_blue);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Unlike ActivityLogAdapter, there is no null check here, so a null list fails as soon as
        // RecyclerView asks for the count.
        return deficiencyDataArrayList.size();

    }
}
