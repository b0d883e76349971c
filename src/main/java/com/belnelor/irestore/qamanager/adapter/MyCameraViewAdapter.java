/*
 * Shows captured photos as RecyclerView cards, each with its comment text, the image decoded from
 * its local file path, and buttons to annotate or delete it. Annotate starts the FingerPaint
 * activity for a result with request code 1, passing the image path under the BITMAP key and the
 * row position under "position". Delete removes the row here and the entry at the same index in
 * Global.images_array, so both lists must hold the photos in the same order.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.cutomCamera.Camera;
import com.belnelor.irestore.qamanager.cutomCamera.FingerPaint;

import java.io.File;
import java.util.ArrayList;

public class MyCameraViewAdapter extends RecyclerView.Adapter<MyCameraViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    Typeface typeface;
    public static final String BITMAP = "bitmap";
    /**
     * Shared across all rows and overwritten by each bind with the most recently decoded image.
     */
    public static Bitmap bitmap;
    private ArrayList<Camera> mDataset;
    private static MyClickListener myClickListener;
    /**
     * Set from each holder's item view; the annotate click casts it to Activity, so the list must
     * live in an Activity context.
     */
    private static Context contextV;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView comments;
        ImageView image;
        Button annotateBtn,deleteBtn;


        public DataObjectHolder(View itemView) {
            super(itemView);
            comments = (TextView) itemView.findViewById(R.id.commentsText);
            image = (ImageView) itemView.findViewById(R.id.ycImage);
            annotateBtn = (Button) itemView.findViewById(R.id.annotateBtn);
            deleteBtn = (Button) itemView.findViewById(R.id.deleteBtn);
            contextV = itemView.getContext();
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public MyCameraViewAdapter(ArrayList<Camera> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.camera_preview_row, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
         // Each new holder reloads the typeface into the shared field.
         typeface = Typeface.createFromAsset(dataObjectHolder.itemView.getContext().getAssets(), "AvenirLTStd-Book.otf");
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        holder.comments.setText(mDataset.get(position).getComments());

        // If building the path throws, bitmap keeps the image from the previous bind, and the row
        // shows that image; a file that cannot be decoded gives null and an empty image.
        try {
            File imgFile = new File(mDataset.get(position).getImageUrl());
            String abPath = imgFile.getAbsolutePath();
            bitmap = BitmapFactory.decodeFile(abPath);
        } catch (Exception e) {
            System.out.println(e);
        }
        holder.image.setImageBitmap(bitmap);

        holder.annotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(contextV, FingerPaint.class);
                intent.putExtra(BITMAP, mDataset.get(position).getImageUrl());
                intent.putExtra("position", position);
                ((Activity)contextV).startActivityForResult(intent, 1);

            }
        });
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is read at click time because earlier deletions shift the rows;
                // NO_POSITION means the holder is no longer bound to an item, so nothing is
                // removed.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                deleteItem(pos);
                // Removed after deleteItem, at the same index, so the global image list stays
                // aligned with mDataset.
                Global.images_array.remove(pos);

            }
        });
    }

    /**
     * index must lie between 0 and the current size; announcing the insert lets only that row be
     * animated in.
     */
    public void addItem(Camera items, int index) {
        mDataset.add(index, items);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
