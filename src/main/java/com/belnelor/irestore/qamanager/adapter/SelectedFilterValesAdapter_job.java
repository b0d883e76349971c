/*
 * Supplies rows for a list of SelectFilterValues, each showing the item's value in a custom font
 * with a check mark beside it. Only the row whose position equals selectedIndex shows the mark.
 * setSelectedIndex moves the mark, and rows are recycled through a ViewHolder kept in each row's
 * tag.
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

public class SelectedFilterValesAdapter_job extends ArrayAdapter<SelectFilterValues> implements View.OnClickListener {

    /**
     * Same list object given to super, so ArrayAdapter's getItem reads from it.
     */
    private ArrayList<SelectFilterValues> dataSet;
    Context mContext;
    public static HashMap<Integer, String> myList = new HashMap<>();
    // View lookup cache
    private static class ViewHolder {
        TextView inspectionName;
        ImageView inspectionImage;
    }

    ListView listView;
    /**
     * Starts at -1, which matches no position, so no row is checked until setSelectedIndex is
     * called.
     */
    int selectedIndex = -1;
    /**
     * Only stores the index and does not ask the list to redraw, so rows already on screen change
     * when they are next bound.
     */
    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
    }

    public SelectedFilterValesAdapter_job(ArrayList<SelectFilterValues> data, Context context) {
        super(context, R.layout.inspection_data_item, data);
        this.dataSet = data;
        this.mContext=context;
    }



    @Override
    public void onClick(View v) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Typeface myCustomFont = Typeface.createFromAsset(mContext.getAssets(), "AvenirLTStd-Book.otf");
        HashMap<Integer, String> myList = new HashMap<Integer, String>();
        // view lookup cache stored in tag

        final ViewHolder viewHolder;

        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // child views are looked up once and cached in the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.inspection_data_item, parent, false);
            viewHolder.inspectionName = (TextView) convertView.findViewById(R.id.typeName);
            viewHolder.inspectionImage = (ImageView) convertView.findViewById(R.id.chkMarkImage);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SelectFilterValues filterVal = getItem(position);
        viewHolder.inspectionName.setText(filterVal.getValue());
        viewHolder.inspectionName.setTypeface(myCustomFont);



        // Both branches are needed because a recycled row may still show the mark. With
        // selectedIndex 2, row 2 is VISIBLE and every other row is INVISIBLE, which keeps its
        // space.
        if(selectedIndex==position){
            viewHolder.inspectionImage.setVisibility(View.VISIBLE);
        }else{
            viewHolder.inspectionImage.setVisibility(View.INVISIBLE);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
