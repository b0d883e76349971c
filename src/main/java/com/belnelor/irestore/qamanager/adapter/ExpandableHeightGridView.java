package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that, once expanded, is as tall as all its rows, so several grids can sit one under
 * another in a ScrollView. Not expanded, it measures and scrolls like a GridView.
 */
public class ExpandableHeightGridView extends GridView {

    /**
     * Off by default, so the view behaves as a plain GridView until setExpanded(true).
     */
    boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Measures again, so a change of mode takes effect at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!expanded) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // AT_MOST with the largest size the spec can carry makes GridView measure every row.
        int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeightSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Pins the full height in the layout params so the enclosing ScrollView lays it out at
            // that size.
            params.height = getMeasuredHeight();
        }
    }
}
