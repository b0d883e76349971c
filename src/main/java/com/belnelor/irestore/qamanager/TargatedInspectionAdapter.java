/*
 * Adapts a list of TargatedTemplete items to filter_row rows. Each row shows the template's
 * display name in the Avenir book font and its date as "Expires On :" followed by the output of
 * Global.convertDate. getView recycles rows through a ViewHolder stored in the view's tag, so the
 * two TextViews are looked up only when a row is first inflated.
 */
package com.belnelor.irestore.qamanager;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.Application.Global;

import java.util.ArrayList;
import java.util.HashMap;

public class TargatedInspectionAdapter extends ArrayAdapter<TargatedTemplete> implements View.OnClickListener{

    private ArrayList<TargatedTemplete> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView filterTypeName;
        TextView filterTypeValue;
    }

    public TargatedInspectionAdapter(ArrayList<TargatedTemplete> data, Context context) {
        super(context, R.layout.filter_row, data);
        // The same list goes to ArrayAdapter, which uses it for getItem and the row count.
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TargatedTemplete userItem = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        // The typeface is loaded from assets on every getView call. createFromAsset throws if the
        // font file is missing from assets.
        Typeface myFont = Typeface.createFromAsset(mContext.getAssets(), "AvenirLTStd-Book.otf");
        HashMap<String, String> map = new HashMap<String, String>();



        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.filter_row, parent, false);
            viewHolder.filterTypeName = (TextView) convertView.findViewById(R.id.filterType);
            viewHolder.filterTypeValue = (TextView) convertView.findViewById(R.id.selectedFilterValues);

            result=convertView;
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its ViewHolder. The cast holds only because every row
            // this adapter inflates gets setTag in the branch above.
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        viewHolder.filterTypeName.setText(userItem.getDisplayName());

       // Only the name gets the custom font, and the value line keeps the layout's font.
       viewHolder.filterTypeName.setTypeface(myFont);
        viewHolder.filterTypeValue.setText("Expires On :"+ Global.convertDate(userItem.getDate()));
        // Return the completed view to render on screen
        return convertView;
    }
}
