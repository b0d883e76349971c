/*
 * Lists the filters for OQ checks, with one row per OQFilters item showing its display name and
 * the value currently chosen for it. The value is not stored in the item but read on each bind
 * from shared static selections, so a row only reflects a changed selection when it is rebound.
 * Display names are matched without regard to case.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.Data.OQFilters;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewAllOQChecksActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OQFilterAdapter extends ArrayAdapter<OQFilters> implements View.OnClickListener{

    private ArrayList<OQFilters> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView filterTypeName;
        TextView filterTypeValue;

    }

    public OQFilterAdapter(ArrayList<OQFilters> data, Context context) {
        super(context, R.layout.filter_row, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "AvenirLTStd-Book.otf");

        Map<OQFilters, String> filtersMap = new HashMap<>();
        // Get the data item for this position
        OQFilters item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Only a new row inflates filter_row and caches its two TextViews in the tag; recycled
        // rows reuse that holder.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.filter_row, parent, false);
            viewHolder.filterTypeName = (TextView) convertView.findViewById(R.id.filterType);
            viewHolder.filterTypeValue = (TextView) convertView.findViewById(R.id.selectedFilterValues);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.filterTypeName.setText(item.getDisplayName());
        viewHolder.filterTypeName.setTypeface(typeface);

        // A null or empty crew name falls back to a prompt, giving "Enter Name" when the display
        // name is Name.
        if(item.getDisplayName().equalsIgnoreCase("Name")){
            if(GlobalData.selectedCrewNameOQ!=null ){
                if(!GlobalData.selectedCrewNameOQ.isEmpty()) {
                    viewHolder.filterTypeValue.setText(GlobalData.selectedCrewNameOQ);
                }else{

                    viewHolder.filterTypeValue.setText("Enter "+item.getDisplayName());
                }
            }else{
                viewHolder.filterTypeValue.setText("Enter "+item.getDisplayName());
            }
        }
        if(item.getDisplayName().equalsIgnoreCase("Year")) {
            // Unlike the name, an empty year string is shown as it is; only null gives the Please
            // Select prompt.
            if(GlobalData.selectedYearOQ!=null ){
                viewHolder.filterTypeValue.setText(GlobalData.selectedYearOQ);
            }else{
                viewHolder.filterTypeValue.setText("Please Select");
            }
        }
        if(item.getDisplayName().equalsIgnoreCase("Contractor Firm")) {
            // The contractor firm selection is a static field on the activity rather than in
            // GlobalData, and it follows the same null rule as the year.
            if(ViewAllOQChecksActivity.selectedContFirmName!=null ){
                viewHolder.filterTypeValue.setText(ViewAllOQChecksActivity.selectedContFirmName);
            }else{
                viewHolder.filterTypeValue.setText("Please Select");
            }
        }
        // No branch sets the value text for display names other than these three.
        viewHolder.filterTypeValue.setTypeface(typeface);

        return convertView;
    }



}
