package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.Data.GridItem;
import com.belnelor.irestore.qamanager.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Photo grid of the gallery screen: each cell shows the item's picture (a local file path or a
 * download URL) cropped to the cell, and its name when it has one. The list is the caller's own,
 * so removing from it and calling notifyDataSetChanged updates the grid.
 */
public class GridViewAdapter extends ArrayAdapter<GridItem> {
    /**
     * The layout must contain grid_item_image and grid_item_title.
     */
    private final int layoutResourceId;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<GridItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // A recycled row already carries its holder; only new rows are inflated.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.grid_item_image);
            holder.title = (TextView) row.findViewById(R.id.grid_item_title);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Title and picture are set on every call, since a recycled row still shows its previous
        // item.
        GridItem item = getItem(position);
        // A null name shows as empty text, which also clears the name left by a recycled row.
        holder.title.setText(item.getImageName() != null ? item.getImageName() : "");
        // A server image without a presigned URL (offline) has no picture; the cell stays blank.
        Glide.with(getContext()).load(item.getImage()).centerCrop().into(holder.image);
        return row;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
    }
}
