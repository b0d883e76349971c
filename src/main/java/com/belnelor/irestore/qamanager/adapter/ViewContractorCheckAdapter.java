/*
 * Feeds a RecyclerView of contractor OQ check cards from a list of ViewContractDetails held by
 * reference. Each bound card shows the contractor and company, the formatted timestamp, the
 * submitter's name, and a SAT or UNSAT label with a matching icon. A tap finds the card's current
 * position through ViewContractorCheckActivity.contractorList and opens ContractorCheckActivity
 * with that item's name, url and SAT flag.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.ContractorCheckActivity;
import com.belnelor.irestore.qamanager.Data.ViewContractDetails;
import com.belnelor.irestore.qamanager.ImageConverter;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewContractorCheckActivity;

import java.util.ArrayList;

public class ViewContractorCheckAdapter extends RecyclerView.Adapter<ViewContractorCheckAdapter.MyViewHolder> {

    Context context;
    /**
     * Held by reference, so getItemCount and binding see whatever the owner puts in it.
     */
    ArrayList<ViewContractDetails> viewContractDetailsArrayList = null;

    public ViewContractorCheckAdapter(Context ctx, final ArrayList<ViewContractDetails> viewContractDetailsArrayList) {
        this.context = ctx;
        this.viewContractDetailsArrayList = viewContractDetailsArrayList;
    }

    /**
     * Caches the card's child views; the fields looked up in the constructor are the ones
     * onBindViewHolder fills.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView;
        public TextView workTextView;
        public TextView deficiencyCount;
        public ImageView userImage;
        public ImageView satisfied_image;
        public TextView companyNameTextView;
        public TextView timeTextView;
        public TextView performedBy;
        public TextView satResult;

        public MyViewHolder(View v) {
            super(v);
            satisfied_image = v.findViewById(R.id.satisfied_image);
            userImage = v.findViewById(R.id.contractor_image);
            nameTextView = v.findViewById(R.id.user_name);
            companyNameTextView = v.findViewById(R.id.user_Companyname);
            timeTextView = v.findViewById(R.id.time_text_view);
            performedBy = v.findViewById(R.id.by_text_view);
            satResult = v.findViewById(R.id.sat_text_view);
        }
    }

    @Override
    public ViewContractorCheckAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.content_view_list_of_contractor_oq, parent, false);
        // One listener is attached per created view. The position is looked up at click time, so a
        // recycled card opens the item it currently shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle click events here in the adapter class
                int itemPosition = ViewContractorCheckActivity.contractorList.getChildAdapterPosition(v);
                if (itemPosition == RecyclerView.NO_POSITION) return;
                ViewContractDetails viewContractDetails = viewContractDetailsArrayList.get(itemPosition);
                Intent intent = new Intent(context, ContractorCheckActivity.class);
                intent.putExtra("contractorName",viewContractDetails.getContractorName());
                intent.putExtra("url",viewContractDetails.getUrl());
                intent.putExtra("isSat",viewContractDetails.getIsSAT());
                context.startActivity(intent);
            }

        });
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ViewContractDetails viewContractDetails = viewContractDetailsArrayList.get(position);
        holder.nameTextView.setText(viewContractDetails.getContractorName());
        holder.companyNameTextView.setText(viewContractDetails.getCompanyName());
        // Global.convertDate formats the raw timestamp behind a fixed "On:" label.
        holder.timeTextView.setText("On:    "+ Global.convertDate(viewContractDetails.getDisplayTimestamp()));
        // submittedBy is a map read by its "name" key. When the map is null, the label is just
        // "By: ".
        if (viewContractDetails.getSubmittedBy()!=null){
            holder.performedBy.setText("By:    "+viewContractDetails.getSubmittedBy().get("name"));
        }else{
            holder.performedBy.setText("By: ");
        }
        // Both branches set the text and the icon, so a recycled card never keeps the other
        // result's label.
        if(viewContractDetails.getIsSAT()){
            holder.satResult.setText("OQ Check SAT");
            holder.satisfied_image.setImageDrawable(context.getResources().getDrawable(R.drawable.view_contractor_qualified));
        }else{
            holder.satisfied_image.setImageDrawable(context.getResources().getDrawable(R.drawable.view_contractor_disqualified));
            holder.satResult.setText("OQ Check UNSAT");
        }

        // Sets a placeholder avatar rounded with radius 100, then hides the view, so no avatar
        // appears on the card.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contractor);
        bitmap=ImageConverter.getRoundedCornerBitmap(bitmap,100);
        holder.userImage.setImageBitmap(bitmap);
        holder.userImage.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return viewContractDetailsArrayList.size();
    }
}
