/*
 * Lists job records as rows and, on a tap, opens DetailViewActivity for the chosen job. Binding
 * fills a row from the record at its position. The click listener set at inflation looks up the
 * tapped position through the static RecyclerView in ViewJobDetailFragment. Before starting the
 * activity, the click copies the job's fields into intent extras and also into static fields of
 * GlobalData and AddContractor, where later screens can read them. Most bind steps run in their
 * own try block with an empty catch, so a failure in one field still leaves the others bound.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.AddContractor;
import com.belnelor.irestore.qamanager.Data.DashboardDataObject;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.ImageConverter;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewJobDetailFragment;
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ViewJobsAdapter
        extends RecyclerView.Adapter<ViewJobsAdapter.MyViewHolder> {

    /**
     * Positions from binding and from clicks both index straight into this list, and getItemCount
     * reports its size.
     */
    ArrayList<DashboardDataObject> jobsDataList;
    int newPosition = -1;
    Context mContext;
    boolean isPerform = false;


    public ViewJobsAdapter(Context ctx, ArrayList<DashboardDataObject> jobsData)
    {
        this.jobsDataList = jobsData;
        this.mContext = ctx;
        this.isPerform = false;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.job_list_row, parent, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the static ViewJobDetailFragment.mRecyclerView. A
                // click while the position is NO_POSITION (-1) is ignored.
                int position = ViewJobDetailFragment.mRecyclerView.getChildAdapterPosition(v);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Each extra is added only when its value is non-null, so the receiving activity
                // finds the key absent rather than holding null when the job lacks that field.
                DashboardDataObject jobData = jobsDataList.get(position);

                Intent intent = new Intent(mContext, DetailViewActivity.class);
                // The ticket number gates both the ticket and completeJSON extras. A job without a
                // ticket number sends no completeJSON, whatever its JSON holds.
                if (jobData.getTicketNumber() != null) {
                    intent.putExtra("completeJSON", jobData.getCompleteJSON().toString());
                    intent.putExtra("ticket", jobData.getTicketNumber());
                    // The static GlobalData and AddContractor fields are written only when the
                    // value is non-null. A job lacking a field therefore leaves the value from a
                    // previously tapped job in place.
                    GlobalData.jobID = jobData.getTicketNumber();
                }
                if (jobData.getStreetName() != null) {
                    intent.putExtra("address", jobData.getStreetName());
                }
                if (jobData.getDate() != null) {
                    intent.putExtra("date", jobData.getDate());
                }
                if (jobData.getDateCreatd() != null) {
                    intent.putExtra("datecreated", jobData.getDateCreatd());
                }
                if (jobData.getTicketStatus() != null) {
                    intent.putExtra("jobstatus", jobData.getTicketStatus());
                    GlobalData.jobStatus = jobData.getTicketStatus();
                }
                if (jobData.getWorkOrder() != null) {
                    intent.putExtra("workorder", jobData.getWorkOrder());
                }
                if (jobData.getdescription() != null) {
                    intent.putExtra("description", jobData.getdescription());
                }
                if (jobData.getJobName() != null) {
                    intent.putExtra("jobName", jobData.getJobName());
                    GlobalData.jobName = jobData.getJobName();
                }
                if (jobData.getJobNumber() != null) {
                    intent.putExtra("jobNumber", jobData.getJobNumber());
                }
                if (jobData.getJobType() != null) {
                    intent.putExtra("jobType", jobData.getJobType());
                }

                if (jobData.getSupervisor() != null) {
                    intent.putExtra("supervisor", jobData.getSupervisor());
                }
                if (jobData.getInspector() != null) {
                    intent.putExtra("inspector", jobData.getInspector());
                }
                if (jobData.getContractor() != null) {
                    intent.putExtra("contractor", jobData.getContractor());
                    GlobalData.contractorName = jobData.getContractor();
                    AddContractor.newContractorFName = jobData.getContractor();
                }
                if (jobData.getContractorLName() != null) {
                    AddContractor.newContractorLName = jobData.getContractorLName();
                }
                if (jobData.getContractorEmail() != null) {
                    AddContractor.newContractorEmail = jobData.getContractorEmail();
                }
                if (jobData.getContractorPhone() != null) {
                    AddContractor.newContractorPhone = jobData.getContractorPhone();
                }
                if (jobData.getContOrganization() != null) {
                    intent.putExtra("contractorFirm", jobData.getContOrganization());
                }
                // An organization id of 0 is treated as no id, and no extra is sent.
                if (jobData.getContOrganizationId() != 0) {
                    intent.putExtra("contractorFirmId", jobData.getContOrganizationId());
                }
                // Unlike the other static fields, the location is reset to 0 when the job has no
                // coordinate. A previous job's latitude or longitude therefore never carries over.
                if (jobData.getLattude() != null) {
                    intent.putExtra("latitude", jobData.getLattude());
                    GlobalData.currentLocation.setLatitude(jobData.getLattude());
                } else {
                    GlobalData.currentLocation.setLatitude(0);
                }

                if (jobData.getLongitude() != null) {
                    intent.putExtra("longitude", jobData.getLongitude());
                    GlobalData.currentLocation.setLongitude(jobData.getLongitude());
                } else {
                    GlobalData.currentLocation.setLongitude(0);
                }

                mContext.startActivity(intent);
            }
        });

        return new MyViewHolder(itemView);
    }

    /**
     * Parses a timestamp laid out as year-month-day followed by hour, minute and second, and
     * rewrites it as month/day/year with the time dropped. A string that fails to parse prints the
     * stack trace and yields null.
     */
    private String formatedDate(String dateValue) {

        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate;
        try {
            formattedDate = targetFormat.format(originalFormat.parse(dateValue));
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = null;
        }
        return formattedDate;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        this.newPosition = position;
        DashboardDataObject jobsData = jobsDataList.get(position);

        // Both fonts are loaded from the app's assets on every bind. The regular face is used for
        // the date, status and work-stopped text, and the bold face for the ticket and user name.
        Typeface regular = Typeface.createFromAsset(mContext.getAssets(), "AvenirLTStd-Book.otf");
        Typeface bold = Typeface.createFromAsset(mContext.getAssets(), "AvenirLTStd-Medium.otf");

        try {
            if (jobsData.getTicketNumber() != null) {
                // drop the first 11 characters of the ticket number
                String idValue = jobsData.getTicketNumber().substring(11);
                holder.ticket.setText("Job #" + idValue);
                holder.ticket.setTypeface(bold);
            }
        } catch (Exception ex) {
        }

        try {
            // When formatedDate returns null after a parse failure, the date text is set to null,
            // which the TextView shows as empty.
            holder.time_created.setText(formatedDate(jobsData.getDate()));
            holder.time_created.setTypeface(regular);
        } catch (Exception ex) {
        }


        try {
            // A null or empty status hides the view, and the other branch makes it visible again,
            // so a recycled row shows a status only for records that have one.
            if (jobsData.getTicketStatus() != null && !jobsData.getTicketStatus().isEmpty()) {
                holder.job_status.setVisibility(View.VISIBLE);
                holder.job_status.setText(jobsData.getTicketStatus());
                holder.job_status.setTypeface(regular);
            } else {
                holder.job_status.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }

        try {
            holder.user_name.setText(jobsData.getUpdatedBy());
        } catch (Exception ex) {
        }

        // These steps run outside any try block. On every bind, the user image is decoded again
        // from the contractor drawable and passed to ImageConverter.getRoundedCornerBitmap with
        // the value 100.
        holder.user_name.setVisibility(View.VISIBLE);
        holder.user_name.setTypeface(bold);
        holder.work_stopped.setTypeface(regular);
        Bitmap originalBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.contractor);
        Bitmap roundBitmap = ImageConverter.getRoundedCornerBitmap(originalBitmap, 100);
        holder.userImage.setImageBitmap(roundBitmap);

    }

    @Override
    public int getItemCount() {
        return jobsDataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView userImage;
        public TextView work_stopped, ticket, time_created, job_status, user_name, user_name_status, time_status;

        /**
         * The row's views are looked up once here and reused for every job later bound to this
         * holder.
         */
        public MyViewHolder(View view) {
            super(view);
            ticket = (TextView) view.findViewById(R.id.ticket);
            time_status = (TextView) view.findViewById(R.id.time_status);
            user_name = (TextView) view.findViewById(R.id.user_name);
            time_created = (TextView) view.findViewById(R.id.time_created);
            job_status = (TextView) view.findViewById(R.id.job_status);
            work_stopped = (TextView) view.findViewById(R.id.work_stopped);
            user_name_status = (TextView) view.findViewById(R.id.user_name_status);
            userImage = (ImageView) view.findViewById(R.id.user_image);
            if (isPerform == false) {
                isPerform = true;
            }

        }
    }

}
