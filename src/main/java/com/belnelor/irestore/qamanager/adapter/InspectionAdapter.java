package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.Data.InspectionData;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.util.ArrayList;

/**
 * List of one kind of inspection on a job: each row shows who submitted it and when, in local
 * time. The list is the caller's own, so item clicks can index it directly.
 */
public class InspectionAdapter extends ArrayAdapter<InspectionData> {
    private final int resource;

    public InspectionAdapter(Context context, int resource, ArrayList<InspectionData> data) {
        super(context, resource, data);
        this.resource = resource;
    }

    /**
     * Rows are recycled: a new row is inflated once and its views cached in a ViewHolder tag, so
     * findViewById does not run on every scroll.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.inspectorName);
            holder.date = (TextView) row.findViewById(R.id.inspectionDate);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        InspectionData data = getItem(position);
        // Both outcomes set the text, so a recycled row never keeps the previous inspector's name.
        holder.name.setText(data.getName() != null ? "By " + data.getName() : "");
        // Timestamps are stored as UTC ISO strings; one in another form is shown as it is.
        String timestamp = data.getDisplayTimestamp();
        // As with the name, an absent timestamp clears the text left by a recycled row.
        holder.date.setText(timestamp != null
                ? "on " + GlobalData.uTCToLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM/dd/yyyy hh:mm a", timestamp)
                : "");
        return row;
    }

    private static class ViewHolder {
        TextView name;
        TextView date;
    }
}
