/*
 * Lists selectable filter values, showing each value's name with a check mark that is visible only
 * when the item is marked selected. The check mark is hidden with INVISIBLE rather than GONE, so
 * it still takes up its space and rows keep the same layout whether or not they are selected.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.Data.SelectFilterValues;
import com.belnelor.irestore.qamanager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectedFilterValesAdapter extends ArrayAdapter<SelectFilterValues> implements View.OnClickListener{

    private ArrayList<SelectFilterValues> dataSet;
    public static HashMap<Integer, String> myList = new HashMap<Integer, String>();
    Context mContext;
    ListView listView;

    private static class ViewHolder {
        TextView inspectionName;
        ImageView inspectionImage;

    }

    public SelectedFilterValesAdapter(ArrayList<SelectFilterValues> data, Context context) {
        // getView replaces the base adapter's default row and inflates inspection_data_item, so
        // the layout given here is not the one the list shows.
        super(context, R.layout.adapter_department, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "AvenirLTStd-Book.otf");
        Map<String, String> m = new HashMap<>();
        // Get the data item for this position
        SelectFilterValues item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // A new row inflates inspection_data_item and keeps its name text and check image in the
        // tag; recycled rows reuse them.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.inspection_data_item, parent, false);
            viewHolder.inspectionName = (TextView) convertView.findViewById(R.id.probleTypeName);
            viewHolder.inspectionImage = (ImageView) convertView.findViewById(R.id.chkMarkImage);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.inspectionName.setText(item.getName());
        viewHolder.inspectionName.setTypeface(typeface);

        // Both branches set the visibility explicitly, so a recycled row never keeps the check
        // mark of the item it showed before.
        if(dataSet.get(position).getSelected()==true){

            viewHolder.inspectionImage.setVisibility(View.VISIBLE);
        }else{

            dataSet.get(position).setSelected(false);
            viewHolder.inspectionImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }



}
