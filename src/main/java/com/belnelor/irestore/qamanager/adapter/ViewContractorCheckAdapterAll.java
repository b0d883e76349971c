/*
 * Shows contractor OQ check records as rows in a RecyclerView and opens the tapped record in
 * ContractorCheckActivity. The constructor keeps the context and the list. onCreateViewHolder
 * inflates a row, attaches a click listener and caches the row's views in MyViewHolder, and
 * onBindViewHolder fills those views from the record at the given position. A tap finds its row
 * index through the static list view held by ViewAllOQChecksActivity, so that view must be the one
 * showing this adapter's rows.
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

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.ContractorCheckActivity;
import com.belnelor.irestore.qamanager.Data.ViewContractDetails;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewAllOQChecksActivity;

import java.util.ArrayList;

public class ViewContractorCheckAdapterAll extends RecyclerView.Adapter<ViewContractorCheckAdapterAll.MyViewHolder> {

    Context context;
    /**
     * Row positions index straight into this list and getItemCount reports its size. Only the
     * caller's list reference is kept, so later changes to that list are what the adapter reads.
     */
    ArrayList<ViewContractDetails> viewContractDetailsArrayList = null;

    public ViewContractorCheckAdapterAll(Context context, ArrayList<ViewContractDetails> viewContractDetailsArray) {
        this.context = context;
        this.viewContractDetailsArrayList = viewContractDetailsArray;
    }

    @Override
    public ViewContractorCheckAdapterAll.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is attached once per inflated row, not on each bind. The record is
        // therefore looked up from the row's current adapter position at tap time, so it stays
        // correct after the view is recycled for another position.
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_of_contractor_oq, parent, false);

        // open the contractor check for the clicked row
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = ViewAllOQChecksActivity.contractorListOQ.getChildAdapterPosition(v);
                // During a layout change the position can be NO_POSITION (-1); the tap is
                // ignored then.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ViewContractDetails viewContractDetails = viewContractDetailsArrayList.get(position);

                // The context passed to the constructor starts the activity, and only the name,
                // url and SAT flag of the tapped record are handed over.
                Intent intent = new Intent(context, ContractorCheckActivity.class);
                intent.putExtra("contractorName", viewContractDetails.getContractorName());
                intent.putExtra("url", viewContractDetails.getUrl());
                intent.putExtra("isSat", viewContractDetails.getIsSAT());

                context.startActivity(intent);
            }

        });

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewContractorCheckAdapterAll.MyViewHolder holder, int position) {

        ViewContractDetails viewContractDetails = viewContractDetailsArrayList.get(position);
        holder.nameTextView.setText(viewContractDetails.getContractorName());
        holder.companyNameTextView.setText(viewContractDetails.getCompanyName());
        holder.jobName.setText("Job Name: " + viewContractDetails.getJobName());
        holder.jobNumber.setText("Job Number: " + viewContractDetails.getJobNumber());
        holder.timeTextView.setText("On: " + Global.convertDate(viewContractDetails.getDisplayTimestamp()));

        // set performed by
        if (viewContractDetails.getPerformedBy() != null) {
            holder.performedBy.setText("By: " + viewContractDetails.getPerformedBy());
        } else {
            holder.performedBy.setText("By: ");
        }

        // Each branch sets both the label and the icon, so a recycled row never keeps the result
        // of the record it showed before.
        if (viewContractDetails.getIsSAT() == true) {
            holder.satResult.setText("OQ Check SAT");
            holder.satisfied_image.setImageDrawable(context.getResources().getDrawable(R.drawable.view_contractor_qualified));
        } else {
            holder.satisfied_image.setImageDrawable(context.getResources().getDrawable(R.drawable.view_contractor_disqualified));
            holder.satResult.setText("OQ Check UNSAT");
        }

    }

    @Override
    public int getItemCount() {
        return viewContractDetailsArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView satisfied_image, userImage;
        public TextView nameTextView, companyNameTextView, workTextView,
                timeTextView, deficiencyCount, jobName, jobNumber, performedBy, satResult;

        /**
         * The views are looked up once here and reused for every record later bound to this
         * holder.
         */
        public MyViewHolder(View view) {
            super(view);
            satisfied_image = (ImageView) view.findViewById(R.id.satisfied_image);
            nameTextView = (TextView) view.findViewById(R.id.user_name);
            jobName = (TextView) view.findViewById(R.id.jobName);
            jobNumber = (TextView) view.findViewById(R.id.jobNumber);
            companyNameTextView = (TextView) view.findViewById(R.id.user_Companyname);
            timeTextView = view.findViewById(R.id.time_text_view);
            performedBy = view.findViewById(R.id.by_text_view);
            satResult = view.findViewById(R.id.sat_text_view);
        }
    }

}
