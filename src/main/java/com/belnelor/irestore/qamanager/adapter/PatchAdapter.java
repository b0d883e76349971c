/*
 * Lists patch inspections, with each row showing the patch type and the formatted creation date,
 * followed by one blank row. The constructor appends a null placeholder to the caller's list
 * itself, and getCount reports that list's size, so the placeholder always takes the last
 * position.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.Data.InspectionData;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.util.ArrayList;

public class PatchAdapter extends ArrayAdapter<InspectionData> {
    LayoutInflater layoutInflater;
    ArrayList<InspectionData> inspectionData = new ArrayList<>();
    InspectionData dummy = null;
    Context mContext;

    public PatchAdapter(Context context, int resource, ArrayList<InspectionData> data) {
        // No items go to the base adapter; the count and the row data come only from
        // inspectionData.
        super(context, resource);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears the field's initial empty list before it is replaced by the caller's list; the
        // caller's list is not cleared.
        inspectionData.clear();
        inspectionData = data;
        // Each construction adds a null to the list that was passed in; for example, three
        // inspections give a count of 4, with position 3 blank.
        inspectionData.add(dummy);
        mContext = context;
    }

    @Override
    public int getCount() {
        return inspectionData.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ViewHolder holder = null;

        if(convertView == null){

            holder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            row = layoutInflater.inflate(R.layout.inspetion_item_view,parent,false);
            holder.time = (TextView) row.findViewById(R.id.time_view);
            holder.name = (TextView) row.findViewById(R.id.name_view);
            holder.container = (LinearLayout) row.findViewById(R.id.cardcontainer);

            row.setTag(holder);
        }else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }

        // The last entry is the null placeholder; its container is hidden so a recycled row shows
        // no earlier content.
        if(position < inspectionData.size()-1) {
            holder.container.setVisibility(View.VISIBLE);
            // The patch type line is written only when the value is non-null.
            if (inspectionData.get(position).getPatchType() != null && holder.time != null) {
                holder.time.setText("Patch Type: " + inspectionData.get(position).getPatchType());
            }
            if (inspectionData.get(position).getDateCreated() != null && holder.name != null) {

                // GlobalData.formatedDate may return null, in which case a single space is shown
                // so the reused view drops its earlier date.
                String formatedTime = GlobalData.formatedDate(inspectionData.get(position).getDateCreated());
                if(formatedTime!=null) {
                    holder.name.setText("on " + formatedTime);
                }else{
                    holder.name.setText(" ");
                }
            }

        } else {
            holder.container.setVisibility(View.INVISIBLE);
        }

        return row;
    }

    private class ViewHolder {
        TextView time;
        TextView name;
        LinearLayout container;

    }
}
