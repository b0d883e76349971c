/*
 * Spinner adapter for strings that styles the closed view at 14sp in gray with the app's font,
 * while dropdown rows get only the font.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MySpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Field initializers run after the super constructor, so getContext already returns the
     * context that was passed in.
     */
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "AvenirLTStd-Book.otf");

    public MySpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView v = (TextView) super.getView(position, convertView, parent);

        v.setTextSize(14);
        v.setTextColor (Color.parseColor("#999999"));
        v.setTypeface(font);
        return v;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setTypeface(font);
        return v;

    }

}
