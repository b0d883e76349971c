/* Stand-in for BSImagePicker (com.asksira.android:bsimagepicker is not served here): a bottom sheet
   built in code that lists the device's images (MediaStore, newest first) in a grid, thumbnails
   drawn by the host's ImageLoaderDelegate. In single mode a tap hands that image's Uri to the
   host; in multi mode taps toggle a selection (up to the maximum, the bar then shows the limit in
   the over-select colour) and "Done" hands the list over. Dismissing the sheet otherwise tells the
   host the pick was cancelled. The host is the parent fragment, else the activity, implementing
   the listener. The real picker's camera tile, which needs the FileProvider authority, is not
   offered. */
package com.asksira.bsimagepicker;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BSImagePicker extends BottomSheetDialogFragment {
    public interface OnSingleImageSelectedListener {
        void onSingleImageSelected(Uri uri, String tag);
    }

    public interface OnMultiImageSelectedListener {
        void onMultiImageSelected(List<Uri> uriList, String tag);
    }

    public interface ImageLoaderDelegate {
        void loadImage(Uri imageUri, ImageView ivImage);
    }

    public interface OnSelectImageCancelledListener {
        void onCancelled(boolean isMultiSelecting, String tag);
    }

    private static final String ARG_MULTI = "multi";
    private static final String ARG_MAX = "max";
    private static final String ARG_BAR_BG = "barBg";
    private static final String ARG_TEXT = "text";
    private static final String ARG_DONE = "done";
    private static final String ARG_OVER = "over";

    private final List<Uri> images = new ArrayList<>();
    private final ArrayList<Uri> selected = new ArrayList<>();
    private TextView countView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        boolean multi = args.getBoolean(ARG_MULTI);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        loadImages();
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (multi) {
            LinearLayout bar = new LinearLayout(requireContext());
            bar.setBackgroundColor(color(ARG_BAR_BG, Color.WHITE));
            bar.setPadding(pad, pad, pad, pad);
            countView = new TextView(requireContext());
            TextView done = new TextView(requireContext());
            done.setText("Done");
            done.setTextColor(color(ARG_DONE, Color.BLUE));
            done.setOnClickListener(v -> {
                OnMultiImageSelectedListener listener = host(OnMultiImageSelectedListener.class);
                if (!selected.isEmpty() && listener != null) {
                    listener.onMultiImageSelected(new ArrayList<>(selected), getTag());
                    dismiss();
                }
            });
            bar.addView(countView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(done);
            layout.addView(bar);
            showCount(false);
        }
        if (images.isEmpty()) {
            TextView empty = new TextView(requireContext());
            empty.setText("No images found");
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(pad, pad * 4, pad, pad * 4);
            layout.addView(empty);
            return layout;
        }
        GridView grid = new GridView(requireContext());
        grid.setNumColumns(3);
        grid.setNestedScrollingEnabled(true);
        grid.setAdapter(new ImagesAdapter());
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Uri uri = images.get(position);
            if (!multi) {
                OnSingleImageSelectedListener listener = host(OnSingleImageSelectedListener.class);
                if (listener != null) {
                    listener.onSingleImageSelected(uri, getTag());
                }
                dismiss();
            } else if (selected.remove(uri)) {
                showCount(false);
            } else if (selected.size() >= args.getInt(ARG_MAX)) {
                showCount(true);
            } else {
                selected.add(uri);
                showCount(false);
            }
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        });
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        OnSelectImageCancelledListener listener = host(OnSelectImageCancelledListener.class);
        if (listener != null) {
            listener.onCancelled(requireArguments().getBoolean(ARG_MULTI), getTag());
        }
    }

    /**
     * The images are queried synchronously on the main thread each time the view is created, while
     * the library's picker loads them through a LoaderManager cursor loader.
     */
    private void loadImages() {
        images.clear();
        String[] projection = {MediaStore.Images.Media._ID};
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        } catch (SecurityException e) {
            // Without the storage permission no images can be listed; the sheet says so.
        }
    }

    private void showCount(boolean overSelected) {
        int max = requireArguments().getInt(ARG_MAX);
        countView.setText(overSelected ? "You can select up to " + max + " images" : selected.size() + " / " + max + " selected");
        countView.setTextColor(overSelected ? color(ARG_OVER, Color.RED) : color(ARG_TEXT, Color.BLACK));
    }

    private int color(String key, int fallback) {
        int res = requireArguments().getInt(key);
        return res == 0 ? fallback : ContextCompat.getColor(requireContext(), res);
    }

    private <T> T host(Class<T> type) {
        Fragment parent = getParentFragment();
        if (type.isInstance(parent)) {
            return type.cast(parent);
        }
        return type.isInstance(getActivity()) ? type.cast(getActivity()) : null;
    }

    private class ImagesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(parent.getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                    }
                };
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
            Uri uri = images.get(position);
            ImageLoaderDelegate loader = host(ImageLoaderDelegate.class);
            if (loader != null) {
                loader.loadImage(uri, view);
            } else {
                view.setImageURI(uri);
            }
            if (selected.contains(uri)) {
                view.setColorFilter((color(ARG_DONE, Color.BLUE) & 0x00FFFFFF) | 0x80000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                view.clearColorFilter();
            }
            return view;
        }
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        /** The authority is the FileProvider of the real picker's camera tile, which the stand-in lacks. */
        public Builder(String fileProviderAuthority) {
            args.putInt(ARG_MAX, 1);
        }

        public Builder isMultiSelect() {
            args.putBoolean(ARG_MULTI, true);
            return this;
        }

        public Builder setMaximumMultiSelectCount(int count) {
            args.putInt(ARG_MAX, count);
            return this;
        }

        public Builder setMultiSelectBarBgColor(int colorRes) {
            args.putInt(ARG_BAR_BG, colorRes);
            return this;
        }

        public Builder setMultiSelectTextColor(int colorRes) {
            args.putInt(ARG_TEXT, colorRes);
            return this;
        }

        public Builder setMultiSelectDoneTextColor(int colorRes) {
            args.putInt(ARG_DONE, colorRes);
            return this;
        }

        public Builder setOverSelectTextColor(int colorRes) {
            args.putInt(ARG_OVER, colorRes);
            return this;
        }

        public BSImagePicker build() {
            BSImagePicker picker = new BSImagePicker();
            picker.setArguments(new Bundle(args));
            return picker;
        }
    }
}
