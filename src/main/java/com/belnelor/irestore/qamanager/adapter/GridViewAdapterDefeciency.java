package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;

import com.belnelor.irestore.qamanager.Data.GridItem;

import java.util.ArrayList;

/**
 * Read-only grid of the deficiency photos shown beside a job's own photos; cells as in GridViewAdapter.
 */
public class GridViewAdapterDefeciency extends GridViewAdapter {

    /**
     * Takes the same layout contract as GridViewAdapter: grid_item_image and grid_item_title.
     */
    public GridViewAdapterDefeciency(Context context, int layoutResourceId, ArrayList<GridItem> data) {
        super(context, layoutResourceId, data);
    }
}
