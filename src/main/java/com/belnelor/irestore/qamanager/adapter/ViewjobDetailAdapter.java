/*
 * Shows each job from a list of DashboardDataObject entries as a row in a RecyclerView and, when a
 * row is tapped, opens DetailViewActivity for that job. Binding fills the row's labels, draws a
 * footage progress bar for Planned jobs, and loads a contractor logo whose URL comes from a JSON
 * map kept in shared preferences. A tap copies the job's non-null fields into Intent extras and
 * into static fields on GlobalData and Global, so later screens can read the selected job either
 * way. The adapter reads the list on every bind and tap, so the list must be changed on the UI
 * thread and followed by a notify call.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.DashboardDataObject;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewJobFragmentDetails;
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewjobDetailAdapter extends RecyclerView.Adapter<ViewjobDetailAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied: changes the caller makes to this list show up here once the
     * adapter is notified.
     */
    ArrayList<DashboardDataObject> jobsDataList;
    Context mContext;
    int newPosition = -1;
    /**
     * Opened once in the constructor from the file named by R.string.preference_file_key; only the
     * "contFirmLogo" entry is read, on each bind.
     */
    SharedPreferences sharedPref;
    boolean isPerform=false;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView user_name_status;
        public TextView ticket;
        public TextView jobType;
        public TextView jobName;
        public TextView time_created;
        public TextView job_status;
        public TextView work_stopped;
        public TextView percentageValue;
        FrameLayout percentageLayout, questionLayout;
        ProgressBar pBar_Big, pBar_Small;
        ImageView logo;



        /**
         * Looks up every child view once per holder, so binding does not repeat findViewById for
         * each row.
         */
        public MyViewHolder(View view) {
            super(view);
            pBar_Big = (ProgressBar) view.findViewById(R.id.pbar_big);
            pBar_Small = (ProgressBar) view.findViewById(R.id.pbar_small);
            ticket = (TextView) view.findViewById(R.id.ticket);
            jobType = (TextView) view.findViewById(R.id.jobType);
            jobName = (TextView)view.findViewById(R.id.jobName);
            time_created = (TextView) view.findViewById(R.id.time_created);
            job_status = (TextView) view.findViewById(R.id.job_status);
            percentageValue = (TextView)view.findViewById(R.id.percentageValue);
            questionLayout = (FrameLayout) view.findViewById(R.id.questionLayout);
            percentageLayout = (FrameLayout) view.findViewById(R.id.percentageLayout);
            logo=(ImageView)view.findViewById(R.id.logo);

            if (!isPerform)
            {
                isPerform=true;
            }

        }



    }

    /**
     * The context is cast to Activity when a row is tapped, so it must be an Activity and not an
     * application context.
     */
    public ViewjobDetailAdapter(Context context, ArrayList<DashboardDataObject> data) {
        this.jobsDataList = data;
        mContext = context;
        isPerform=false;
        sharedPref=mContext.getSharedPreferences(mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     * One click listener is attached per inflated row view and stays with that view as it is
     * recycled, so the listener works out the row's current position at tap time instead of
     * capturing it here.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.joblist, parent, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        // The position comes from the fragment's static jobsListView, so that list
                        // must be the RecyclerView showing this adapter; otherwise the index may
                        // not match jobsDataList.
                        int itemPosition = ViewJobFragmentDetails.jobsListView.getChildAdapterPosition(v);

                        // If the view is no longer attached to an adapter position,
                        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) and the tap
                        // is ignored.
                        if (itemPosition == RecyclerView.NO_POSITION) return;
                        // The position is resolved on every tap, so after rows are inserted or
                        // removed the current item is used, not the one first bound to this view.
                        DashboardDataObject item = jobsDataList.get(itemPosition);

                        Intent detailViewIntent = new Intent(mContext, DetailViewActivity.class);

                        //completeJSON
                        if (item.getTicketNumber() != null) {
                            // The full JSON and the ticket are sent only when a ticket number
                            // exists; for a row without one, Global.selectedJobJSON and
                            // GlobalData.jobID keep whatever an earlier tap set.
                            Global.selectedJobJSON = item.getCompleteJSON().toString();
                            detailViewIntent.putExtra("completeJSON", item.getCompleteJSON().toString());
                            detailViewIntent.putExtra("ticket", item.getTicketNumber());
                            GlobalData.jobID = item.getTicketNumber();

                        }

                        //Division
                        if (item.getDivision() != null) {
                            detailViewIntent.putExtra("division", item.getDivision());
                        }
                        // streetName -> address
                        if (item.getStreetName() != null) {
                            detailViewIntent.putExtra("address", item.getStreetName());
                        }
                        //dateCreated
                        if (item.getDateCreatd() != null) {
                            detailViewIntent.putExtra("datecreated", item.getDateCreatd());
                        }
                        //date -> lastModified
                        if (item.getDate() != null) {
                            detailViewIntent.putExtra("date", item.getDate());
                        }
                        //ticketStatus -> status
                        if (item.getTicketStatus() != null) {
                            detailViewIntent.putExtra("jobstatus", item.getTicketStatus());
                            GlobalData.jobStatus = item.getTicketStatus();
                        }
                        //workOrder
                        if (item.getWorkOrder() != null) {
                            detailViewIntent.putExtra("workorder", item.getWorkOrder());
                            GlobalData.workOrder = item.getWorkOrder();
                        }
                        //description
                        if (item.getdescription() != null) {
                            detailViewIntent.putExtra("description", item.getdescription());
                            GlobalData.mDescription = item.getdescription();
                        }
                        //jobName
                        if (item.getJobName() != null) {
                            detailViewIntent.putExtra("jobName", item.getJobName());
                            GlobalData.jobName = item.getJobName();
                        }
                        //jobType
                        if (item.getJobType() != null) {
                            detailViewIntent.putExtra("jobType", item.getJobType());
                            GlobalData.jobType = item.getJobType();
                        }
                        //estimatedFootage
                        if (item.getEstimatedFootage() != null) {
                            detailViewIntent.putExtra("estimatedFootage", item.getEstimatedFootage());
                            GlobalData.estimatedFootage = item.getEstimatedFootage();
                        }
                        //totalFootage
                        if (item.getTotalFootage() != null) {
                            detailViewIntent.putExtra("totalFootage", item.getTotalFootage());
                            GlobalData.totalFootage = item.getTotalFootage();
                        }
                        //jobNumber
                        if (item.getJobNumber() != null) {
                            detailViewIntent.putExtra("jobNumber", item.getJobNumber());

                        }
                        //supervisor
                        if (item.getSupervisor() != null) {
                            detailViewIntent.putExtra("supervisor", item.getSupervisor());
                        }
                        //inspector
                        if (item.getInspector() != null) {
                            detailViewIntent.putExtra("inspector", item.getInspector());
                        }
                        //contractor
                        if (item.getContractor() != null) {
                            detailViewIntent.putExtra("contractor", item.getContractor());
                            GlobalData.contractorName = item.getContractor();
                        }
                        //contOrganization
                        if (item.getContOrganization() != null) {
                            detailViewIntent.putExtra("contractorFirm", item.getContOrganization());
                        }
                        //contOrganizationId
                        if (item.getContOrganizationId() != 0) {
                            // An id of 0 is taken to mean no firm, so no contractorFirmId extra is
                            // added for it and the receiver sees the key as missing.
                            detailViewIntent.putExtra("contractorFirmId", item.getContOrganizationId());
                        }
                        //latitude, longitude
                        if (item.getLattude() != null) {
                            detailViewIntent.putExtra("latitude", item.getLattude());
                            GlobalData.lattitude = item.getLattude();
                        }
                        if (item.getLongitude() != null) {
                            detailViewIntent.putExtra("longitude", item.getLongitude());
                            GlobalData.longitude = item.getLongitude();
                        }
                        //multimedia
                        if (item.getImageOne() != null) {
                            detailViewIntent.putExtra("imageOne", item.getImageOne());

                        }
                        if (item.getImageTwo() != null) {
                            detailViewIntent.putExtra("imageTwo", item.getImageTwo());
                        }
                        if (item.getImageThree() != null) {
                            detailViewIntent.putExtra("imageThree", item.getImageThree());

                        }
                        if (item.getImageFour() != null) {
                            detailViewIntent.putExtra("imageFour", item.getImageFour());
                        }

                        // Each extra above is added only for a non-null value, so
                        // DetailViewActivity has to cope with any key being absent; likewise each
                        // GlobalData field is only overwritten when its value is present.
                        mContext.startActivity(detailViewIntent);
                    }
                });
            }
        });
        return new MyViewHolder(itemView);
    }

    /**
     * Turns a timestamp in the form yyyy-MM-dd'T'HH:mm:ss.SSS into MM/dd/yyyy. A null input gives
     * a single space; input that does not parse gives null, which the caller then shows as the
     * text "null".
     */
    private String formatedDate(String dateTime) {
        SimpleDateFormat dateFromDB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy");
        String finaldate=null;
        try {
            if (dateTime != null) {
                finaldate = date.format(dateFromDB.parse(dateTime));
            }else {
                finaldate=" ";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finaldate;
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The adapter only writes newPosition; binding reads nothing back from it.
        newPosition = position;
        final DashboardDataObject data = jobsDataList.get(position);

        // Both fonts are loaded from app assets on every bind; these file names must exist under
        // assets or createFromAsset throws.
        Typeface needFont1w = Typeface.createFromAsset(mContext.getAssets(), "AvenirLTStd-Book.otf");
        Typeface needFont2 = Typeface.createFromAsset(mContext.getAssets(), "AvenirLTStd-Medium.otf");

        try {
            // The ticket label shows the job name, not the ticket number; with no ticket number
            // the label is not set at all, so a recycled holder keeps the text from the row it
            // showed before.
            if (data.getTicketNumber() != null) {
                String ticketNameFull =data.getJobName();
                if (ticketNameFull != null) {
                    holder.ticket.setText(ticketNameFull);
                }else{
                    holder.ticket.setText(" ");
                }

                holder.ticket.setTypeface(needFont2, Typeface.BOLD);
            }
     }  catch (Exception e) {
      }
        try {

            // String concatenation turns a null organization into the text "Contractor: null".
            holder.time_created.setText("Contractor: " + data.getContOrganization());
            holder.time_created.setTypeface(needFont2);
        } catch (Exception e) {
        }
        String finalDate=null;
        finalDate=formatedDate(data.getDate());
        holder.job_status.setText("Last Modified: "+finalDate);
        holder.job_status.setTypeface(needFont1w);

        try {
            // A null status is shown as "Status: null" for the same reason.
            holder.jobName.setText("Status: " + data.getTicketStatus());
        }catch (Exception e)
        {
        }
        holder.jobName.setVisibility(View.VISIBLE);
        holder.jobName.setTypeface(needFont2);
        try {
            if (data.getJobType() != null) {
                holder.jobType.setText("Type: " + data.getJobType());
            } else {

                holder.jobType.setText("Type: ");
            }
        } catch (Exception e) {
        }
        //should show for only planned

        if ("Planned".equalsIgnoreCase(data.getJobType())) {
           // Visible layouts here are set again inside each branch below, so every Planned row
           // ends with exactly one of the progress bar or the question mark shown.
           holder.percentageLayout.setVisibility(View.VISIBLE);
            holder.questionLayout.setVisibility(View.GONE);

                // An estimate that is blank or not a number counts as zero here, so the inner
                // parse of the estimate only ever sees a number.
                if (data.getEstimatedFootage() != null && !data.getEstimatedFootage().trim().isEmpty() && footageValue(data.getEstimatedFootage()) != 0) {
                    holder.percentageLayout.setVisibility(View.VISIBLE);
                    holder.questionLayout.setVisibility(View.GONE);
                    // The outer test has already ruled out null, blank and zero estimates, so the
                    // else branch below cannot run and estimateFoot is always a nonzero number
                    // here.
                    double estimateFoot = 0;
                    if (data.getEstimatedFootage() != null && !data.getEstimatedFootage().trim().isEmpty()) {
                        estimateFoot = Double.valueOf(data.getEstimatedFootage());
                    }
                    else
                    {
                        estimateFoot=0;
                    }
                    double totalFoot = 0;
                    // A total given as the literal text "null", in any case, is treated like a
                    // missing total and counts as 0 feet.
                    if (data.getTotalFootage() != null && !data.getTotalFootage().trim().isEmpty() && !data.getTotalFootage().equalsIgnoreCase("null")) {
                        totalFoot = Double.valueOf(data.getTotalFootage());
                    }
                    else
                    {
                        totalFoot=0;
                    }
                    int percent = 0;
                    if (estimateFoot != 0 && totalFoot != 0)
                    {
                        // The cast drops the fraction, so an estimate of 300 and a total of 100
                        // give 33.33 and show 33%. A missing total makes percent 0.
                        percent = (int)(totalFoot * 100 / estimateFoot);
                    }
                    else {
                        percent = 0;
                    }
                    // Work past the estimate is drawn on the second bar: an estimate of 200 and a
                    // total of 250 give 125, so pBar_Small gets 25 and pBar_Big is set to 125.
                    if (percent > 100) {
                        holder.pBar_Small.setVisibility(View.VISIBLE);
                        holder.pBar_Small.setProgress(percent - 100);
                    } else {
                        holder.pBar_Small.setVisibility(View.GONE);
                    }
                    holder.pBar_Big.setProgress(percent);
                    holder.percentageValue.setText(percent + "%");
                    holder.percentageValue.setTypeface(needFont2, Typeface.BOLD);
                }
                else
                {
                    // a zero estimate on a completed job counts as fully done
                    if(data.getEstimatedFootage() != null && !data.getEstimatedFootage().isEmpty() && "Completed".equalsIgnoreCase(data.getTicketStatus())){
                        // Reached when the estimate is non-empty but zero or not a number; isEmpty
                        // does not trim, so a blank estimate of spaces on a Completed job also
                        // shows 100%.
                        holder.percentageLayout.setVisibility(View.VISIBLE);
                        holder.questionLayout.setVisibility(View.GONE);
                        holder.pBar_Small.setVisibility(View.GONE);

                        holder.pBar_Big.setProgress(100);
                        holder.percentageValue.setText("100%");
                        holder.percentageValue.setTypeface(needFont2, Typeface.BOLD);
                    }
                    else
                    {
                        // Any other Planned job with no usable estimate shows the question mark
                        // layout instead of a percentage.
                        holder.questionLayout.setVisibility(View.VISIBLE);
                        holder.percentageLayout.setVisibility(View.GONE);
                    }

                }
        } else {
            // INVISIBLE rather than GONE keeps the space reserved, so non-Planned rows line up
            // with Planned ones.
            holder.percentageLayout.setVisibility(View.INVISIBLE);
            holder.questionLayout.setVisibility(View.INVISIBLE);
                            }

        holder.jobType.setTypeface(needFont2);
        Gson gson = new Gson();
        // The stored value is parsed as a JSON object mapping organization name to logo URL; when
        // nothing is stored the result can be null, which the check below allows for.
        HashMap<String,String> hashMap = gson.fromJson(sharedPref.getString("contFirmLogo",""),
                new TypeToken<HashMap<String, String>>(){}.getType());
        // A row with no logo URL clears the image, so a recycled holder does not keep the
        // previous row's logo.
        if( hashMap != null && data.getContOrganization() != null && hashMap.get(data.getContOrganization()) != null && !hashMap.get(data.getContOrganization()).isEmpty()){

            // Glide loads the URL into the holder's ImageView tied to mContext's lifecycle; the
            // lookup is by exact organization name.
            Glide.with(mContext).load( hashMap.get(data.getContOrganization())).into(holder.logo);
        } else {
            Glide.with(mContext).clear(holder.logo);
        }

    }

    /**
     * Trims and parses a footage string, turning any non-number into 0 so it can be tested against
     * zero. The argument must not be null; the one caller checks that first.
     */
    private static double footageValue(String footage) {
        try {
            return Double.parseDouble(footage.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the shared list, so the list and any notify call must
        // change together.
        return jobsDataList.size();
    }
}
