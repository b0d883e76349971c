/*
 * Lists year values by name in a custom font, narrowed by a search filter, with a check mark on
 * the row whose name matches GlobalData.selectedYearOQ, ignoring case. filter rebuilds the shared
 * list from the snapshot taken at construction and then redraws it.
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
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SelectedValesAdapter_Year extends ArrayAdapter<SelectFilterValues> implements View.OnClickListener {

    /**
     * Also the list ArrayAdapter reads, so filtering changes what getItem and getCount return.
     */
    private ArrayList<SelectFilterValues> dataSet;
    /**
     * Holds every item given at construction and is the source that filter rebuilds dataSet from.
     */
    private ArrayList<SelectFilterValues> mAllItems = null;
    Context mContext;
    public static HashMap<Integer, String> myList = new HashMap<>();
    // View lookup cache
    private static class ViewHolder {
        TextView inspectionName;
        ImageView inspectionImage;
    }

    ListView listView;
    int selectedIndex = -1;
    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
    }

    public SelectedValesAdapter_Year(ArrayList<SelectFilterValues> data, Context context) {
        super(context, R.layout.inspection_data_item, data);
        this.dataSet = data;
        this.mContext=context;
        // Filled once from the constructor's list and not updated afterwards.
        this.mAllItems = new ArrayList<>();
        this.mAllItems.addAll(dataSet);
    }

    /**
     * Substring match on lower-cased names. For example "1" keeps every name containing a 1, while
     * an empty string restores all items. charText must not be null.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        dataSet.clear();
        if (charText.length() == 0) {
            dataSet.addAll(mAllItems);

        } else {
            for (SelectFilterValues selectedFilterValues : mAllItems) {
                if (selectedFilterValues.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    dataSet.add(selectedFilterValues);
                }
            }
        }
        // Redraws the attached list from the rebuilt data.
        notifyDataSetChanged();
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

        // Views are inflated only when none can be recycled; otherwise the cached holder comes
        // from the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.inspection_data_item_new, parent, false);
            viewHolder.inspectionName = (TextView) convertView.findViewById(R.id.typeName);
            viewHolder.inspectionImage = (ImageView) convertView.findViewById(R.id.chkMarkImage);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SelectFilterValues filterVal = getItem(position);
        viewHolder.inspectionName.setText(filterVal.getName());
        viewHolder.inspectionName.setTypeface(myCustomFont);

        // Hidden first so a recycled row can't keep an old mark.
        viewHolder.inspectionImage.setVisibility(View.INVISIBLE);
        // A null selectedYearOQ matches nothing, since equalsIgnoreCase returns false for null.
        // Non-matching rows are GONE and take no space.
        if( dataSet.get(position).getName().equalsIgnoreCase(GlobalData.selectedYearOQ))
        {
            viewHolder.inspectionImage.setVisibility(View.VISIBLE);
        } else
        {
            viewHolder.inspectionImage.setVisibility(View.GONE);
        }


        // Return the completed view to render on screen
        return convertView;
    }
}
