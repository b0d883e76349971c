/*
 * Renders a list of quality-inspection questions. Each row has a rating bar, an N/A toggle and a
 * camera thumbnail, and on the targeted screen a comment button that opens a bottom-sheet dialog.
 * Rows come either from a question template list or from previously submitted answers, and
 * behaviour branches on which of three activities the context is. Rating changes and N/A taps
 * overwrite the entry at the row's position in GlobalData.submitQaulityDataArrayList, so that
 * shared list needs an entry for every row first; getView appends those entries for template rows.
 * Opening the camera hands state over through static fields in GlobalData, Global and this class,
 * which the next getView call reads back.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.PreconstructionData;
import com.belnelor.irestore.qamanager.Data.ReadSubmitInspectQualityData;
import com.belnelor.irestore.qamanager.Data.commentImages;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.PinchZoomActivity_Quality;
import com.belnelor.irestore.qamanager.PostInspectionActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.TargatedInspectionActivity;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.ReviewPhotosActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class QualityQuestionAdapter extends ArrayAdapter<PreconstructionData> {
    /**
     * Set true when the dialog's photo is tapped before the camera opens. The next getView call to
     * see it consumes it and resets it to false. Being static, it is shared by every adapter
     * instance.
     */
    public static boolean photocheckedqualitty = false;
    /**
     * Row index of the most recently opened comment dialog. The value -1 means no dialog has been
     * opened, and the photo hand-off in getView is then skipped.
     */
    public static int selectedposition = -1;
    Context mContext;
    /**
     * Replaced by the constructor argument, which may be null; getView and the listeners check for
     * null before indexing.
     */
    ArrayList<PreconstructionData> preconstructionDatas = new ArrayList<PreconstructionData>();
    ArrayList<ReadSubmitInspectQualityData> preconstructionQualityData = new ArrayList<ReadSubmitInspectQualityData>();
    LayoutInflater layoutInflater;
    /**
     * The dialog, mView, photo and pBar fields all belong to the most recently opened comment
     * dialog and are overwritten on each open. The photo field is read again by getView to show a
     * newly captured picture.
     */
    BottomSheetDialog dialog;
    View mView;
    ImageView photo;
    ProgressBar pBar;
    AmazonS3 s3;
    /**
     * Starts true and is set false when a row's camera thumbnail launches the camera.
     */
    public static boolean isAdapterPhotoClicked = true;
    SharedPreferences sharedPref;

    /**
     * Only the layout id reaches the superclass, so ArrayAdapter's own item list stays empty. The
     * row count therefore comes from the overridden getCount and the two list fields.
     */
    public QualityQuestionAdapter(Context context, int resorceId, ArrayList<PreconstructionData> objects, ArrayList<ReadSubmitInspectQualityData> preconstructionQualityDatas) {
        super(context, resorceId);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.preconstructionDatas = objects;
        this.preconstructionQualityData = preconstructionQualityDatas;
        this.mContext = context;
        // Each new adapter starts the targeted photo record list afresh, dropping entries added
        // while an earlier adapter was in use.
        GlobalData.targetedqualityimage = new ArrayList<>();

    }

    @Override
    public int getCount() {
        // When both lists are non-null the submitted-answer list decides the count. For example, 5
        // template questions and 3 submitted answers give 3 rows, and two null lists give 0.
        int size = 0;
        if (preconstructionDatas != null) {
            size = preconstructionDatas.size();
        }
        if (preconstructionQualityData != null) {
            size = preconstructionQualityData.size();
        }
        return size;
    }

    @Override
    public long getItemId(int position) {
        // Defers to ArrayAdapter, which uses the position itself as the id.
        return super.getItemId(position);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Preferences are fetched again on each row bind.
        sharedPref = mContext.getSharedPreferences(
            mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final ViewHolder finalViewHolder;
        // Only when fromTargated is set are recycled rows reused through the ViewHolder kept in
        // the row's tag; otherwise a fresh row is inflated every time and convertView is ignored.
        if (GlobalData.fromTargated) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.quality_ques_item_view, parent, false);
                holder.question = (TextView) convertView.findViewById(R.id.question);
                holder.notActive = (ImageView) convertView.findViewById(R.id.na);
                holder.cameraImage = (ImageView) convertView.findViewById(R.id.camera_images);
                holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.lay);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
                holder.comment = (ImageView)convertView.findViewById(R.id.commentquality);
                holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progress);
                // The comment button's tag is set to the row position on every call. The comment
                // dialog later reads the position back from this tag.
                holder.comment.setTag(position);

                // The N/A icon starts active on the in-progress and targeted screens, matching the
                // "N/A" default response those screens store, and inactive elsewhere.
                if((mContext instanceof InProgressActivity) || (mContext instanceof TargatedInspectionActivity)){
                    holder.notActive.setImageResource(R.drawable.na_active);
                }else
                    holder.notActive.setImageResource(R.drawable.na_inactive);
                convertView.setTag(holder);
                finalViewHolder = holder;
            } else {
                // A recycled row now shows a different question, so its comment button must be
                // re-tagged with the new position for the dialog to open the right entry.
                finalViewHolder = holder = (ViewHolder) convertView.getTag();
                holder.comment.setTag(position);
            }

        } else {
            final ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.quality_ques_item_view, parent, false);
            holder.question = (TextView) convertView.findViewById(R.id.question);
            holder.notActive = (ImageView) convertView.findViewById(R.id.na);
            holder.cameraImage = (ImageView) convertView.findViewById(R.id.camera_images);
            holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.lay);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            holder.comment = (ImageView)convertView.findViewById(R.id.commentquality);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progress);
            if((mContext instanceof InProgressActivity) || (mContext instanceof TargatedInspectionActivity)){
                holder.notActive.setImageResource(R.drawable.na_active);
            }else
                holder.notActive.setImageResource(R.drawable.na_inactive);
            holder.comment.setTag(position);
            convertView.setTag(holder);
            finalViewHolder = holder;
        }
        // Hidden by default; only targeted rows whose question allows comments or photos make it
        // visible again below.
        finalViewHolder.comment.setVisibility(View.INVISIBLE);

        // In read-only mode the rating bar consumes all touches so it cannot be changed
        if(GlobalData.threeDotsEnabled){
            finalViewHolder.notActive.setEnabled(false);
            finalViewHolder.ratingBar.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                finalViewHolder.ratingBar.setFocusable(false);
        }else{
            finalViewHolder.ratingBar.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            finalViewHolder.ratingBar.setFocusable(true);
            finalViewHolder.ratingBar.setEnabled(true);
            finalViewHolder.notActive.setEnabled(true);
        }

        if (mContext instanceof TargatedInspectionActivity) {
            // The comment and photo flags are strings compared case-insensitively to "true";
            // either one being true is enough to show the comment button.
            if ((GlobalData.targetedqualityList != null) && (GlobalData.targetedqualityList.get(position).getCommentActive().equalsIgnoreCase("true")
            || GlobalData.targetedqualityList.get(position).getPhotoActive().equalsIgnoreCase("true"))) {
                finalViewHolder.comment.setVisibility(View.VISIBLE);
            }
            // Targeted rows hide the layout's frame; their photos go through the comment dialog
            // instead of the row thumbnail.
            finalViewHolder.frameLayout.setVisibility(View.GONE);

        } else {
            // While qualityImagesEnabled is set, the rating and N/A controls on non-targeted
            // screens become display-only.
            if (GlobalData.qualityImagesEnabled) {
                finalViewHolder.ratingBar.setEnabled(false);
                finalViewHolder.ratingBar.setEnabled(false);
                finalViewHolder.notActive.setEnabled(false);
            } else {
                finalViewHolder.ratingBar.setFocusable(true);
                finalViewHolder.ratingBar.setEnabled(true);
                finalViewHolder.notActive.setEnabled(true);
            }
        }


        // Template rows take precedence: the saved-answer branch below runs only when this list is
        // null or has no display name at this row.
        if (preconstructionDatas != null && preconstructionDatas.get(position).getDisplayName() != null) {

            final String displayName = preconstructionDatas.get(position).getDisplayName();
            finalViewHolder.question.setText(displayName);
            String name = null;
            String displayOrders = "";
            String names = "";
            // The name and the parallel entry come from the host activity's static question list
            // at the same row index. The targeted screen uses question ids instead of names and
            // checks the index against that list's size first.
            if (mContext instanceof PostInspectionActivity) {
                name = preconstructionDatas.get(position).getName();
                displayOrders = PostInspectionActivity.preconstructionQualityDataArrayList.get(position).getDisplayName();
                names = PostInspectionActivity.preconstructionQualityDataArrayList.get(position).getName();
            } else if (mContext instanceof InProgressActivity) {
                name = preconstructionDatas.get(position).getName();
                displayOrders = InProgressActivity.preconstructionQualityDataArrayList.get(position).getDisplayName();
                names = InProgressActivity.preconstructionQualityDataArrayList.get(position).getName();
            } else if (mContext instanceof TargatedInspectionActivity) {
                if (position < TargatedInspectionActivity.preconstructionQualityDataArrayList.size()) {
                    name = preconstructionDatas.get(position).getQuestionId();
                    displayOrders = TargatedInspectionActivity.preconstructionQualityDataArrayList.get(position).getDisplayName();
                    names = TargatedInspectionActivity.preconstructionQualityDataArrayList.get(position).getQuestionId();
                }
            }
            try {
                int displayOrder = 0;
                // The display order is the row position when on the targeted screen or when a name
                // was found. In any other context name stays null, so the order is 0.
                if ((mContext instanceof TargatedInspectionActivity) || name != null) {
                    displayOrder = position;
                }
                ReadSubmitInspectQualityData readSubmitInspectQualityData = null;
                // The in-progress and targeted screens default the response to "N/A", other
                // screens to a single space. URL and original URL always start as a single-space
                // placeholder.
                if ((mContext instanceof InProgressActivity) || (mContext instanceof TargatedInspectionActivity)) {
                    readSubmitInspectQualityData = new ReadSubmitInspectQualityData(displayOrders, names, "N/A", " ", " ", displayOrder);
                } else {
                    readSubmitInspectQualityData = new ReadSubmitInspectQualityData(displayOrders, names, " ", " ", " ", displayOrder);
                }
                // Fill the submit list once, one entry per question
                if (mContext instanceof PostInspectionActivity && GlobalData.submitQaulityDataArrayList.size() < PostInspectionActivity.preconstructionQualityDataArrayList.size()) {
                    // The entry is appended to the end of the list rather than set at this row.
                    // With rows first drawn in order 0, 1, 2, each entry index therefore matches
                    // the row position that the later set(position, ...) calls rely on.
                    GlobalData.submitQaulityDataArrayList.add(readSubmitInspectQualityData);
                } else if (mContext instanceof InProgressActivity && GlobalData.submitQaulityDataArrayList.size() < InProgressActivity.preconstructionQualityDataArrayList.size()) {
                    GlobalData.submitQaulityDataArrayList.add(readSubmitInspectQualityData);
                } else if (mContext instanceof TargatedInspectionActivity && GlobalData.submitQaulityDataArrayList.size() < TargatedInspectionActivity.preconstructionQualityDataArrayList.size()) {
                    GlobalData.submitQaulityDataArrayList.add(readSubmitInspectQualityData);
                }
            } catch (NumberFormatException nfe) {
            }

        } else if (preconstructionQualityData != null && preconstructionQualityData.get(position).getDisplayName() != null) {
            final ViewHolder finalViewHolder2 = finalViewHolder;
            // The saved-answer binding runs 500 ms later on the Handler of the calling thread's
            // Looper, not during this getView call.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finalViewHolder2.question.setText( preconstructionQualityData.get(position).getDisplayName());
                    String value = preconstructionQualityData.get(position).getReponse();
                    // Both "N/A" and "0.0" count as not applicable: the N/A icon is lit and the
                    // stars are cleared.
                    if (value != null && (value.equalsIgnoreCase("N/A") || value.equalsIgnoreCase("0.0"))) {
                        finalViewHolder2.notActive.setImageResource(R.drawable.na_active);
                        finalViewHolder2.ratingBar.setRating(0.0f);
                    } else if (value != null && (!value.isEmpty() && !value.trim().isEmpty())) {
                        float rating = Float.valueOf(value);
                        finalViewHolder2.ratingBar.setRating(rating);
                        finalViewHolder2.notActive.setImageResource(R.drawable.na_inactive);
                    }

                    // Thumbnails on non-targeted screens read the photo URL from the submit list
                    // at the same row, not from the saved-answer list.
                    if (!(mContext instanceof TargatedInspectionActivity)) {
                        // A null URL or the single-space placeholder written when the entry was
                        // created both mean no photo, so the plain camera icon is shown.
                        if (GlobalData.submitQaulityDataArrayList.get(position).getUrl() == null || GlobalData.submitQaulityDataArrayList.get(position).getUrl().equalsIgnoreCase(" ")) {
                            finalViewHolder2.cameraImage.setImageResource(R.drawable.ic_menu_camera);
                            if (GlobalData.qualityImagesEnabled) {
                                finalViewHolder2.cameraImage.setEnabled(false);
                            } else {
                                finalViewHolder2.cameraImage.setEnabled(true);
                            }

                        } else {
                            // Any URL containing "https" is fetched remotely; everything else is
                            // treated as a local file path.
                            if (GlobalData.submitQaulityDataArrayList.get(position).getUrl().contains("https")) {
                                String url = GlobalData.submitQaulityDataArrayList.get(position).getUrl();
                                finalViewHolder2.progressBar.setVisibility(View.VISIBLE);
                                Picasso.with(mContext).load(url).noFade().placeholder(R.drawable.camera_black_white).resize(50,50).into(finalViewHolder2.cameraImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        finalViewHolder2.progressBar.setVisibility(View.GONE);
                                        // Only in image-review mode does a loaded remote photo
                                        // become tappable. Because onSuccess runs after the camera
                                        // listener set further down, this zoom listener replaces
                                        // it and opens the image with its comments.
                                        if(GlobalData.qualityImagesEnabled){
                                            finalViewHolder2.cameraImage.setEnabled(true);
                                            finalViewHolder2.cameraImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(mContext, PinchZoomActivity_Quality.class);
                                                    intent.putExtra("url", url);
                                                    intent.putExtra("imageComments",GlobalData.submitQaulityDataArrayList.get(position).getImageComments());
                                                    intent.putExtra("displayTimestamp", "");
                                                    mContext.startActivity(intent);
                                                }
                                            });
                                        }else
                                            finalViewHolder2.progressBar.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onError() {
                                        finalViewHolder2.progressBar.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                // A local capture is loaded from disk and resized to the same 50
                                // by 50 pixels, without a progress indicator.
                                File file = new File(GlobalData.submitQaulityDataArrayList.get(position).getUrl());
                                Picasso.with(mContext).load(file).noFade().resize(50,50).placeholder(R.drawable.camera_black_white).into(finalViewHolder2.cameraImage);
                            }
                        }
                    }
                }
            }, 500);
        }

        final ViewHolder holder = finalViewHolder;
        // Targeted rows get no thumbnail listener, because their photos are taken from the comment
        // dialog.
        if (mContext instanceof TargatedInspectionActivity) {
            Log.i("QAManager", "testingg");
        } else {
            holder.cameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera flow reads these GlobalData values, so all of them must be set
                    // before the activity is started below.
                    GlobalData.mCamaeraImage = true;
                    String displayName = "", name = "";
                    String rating = "";
                    int displayOrder = -1;
                    // If a lookup hits a null, the nested catches leave the remaining values at
                    // their defaults: empty strings and display order -1.
                    try {
                        if (mContext instanceof TargatedInspectionActivity) {
                            displayName = preconstructionDatas.get(position).getDisplayName();
                        } else {
                            displayName = GlobalData.submitQaulityDataArrayList.get(position).getDisplayName();
                        }
                        try {
                            if (mContext instanceof TargatedInspectionActivity) {
                                name = preconstructionDatas.get(position).getQuestionId();
                                displayOrder = position;
                                try {
                                    rating = preconstructionDatas.get(position).getRating().toString();
                                } catch (NullPointerException nullPointerException) {
                                    try {
                                        rating = GlobalData.submitQaulityDataArrayList.get(position).getReponse();
                                    } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                                    }
                                }
                            } else {
                                name = GlobalData.submitQaulityDataArrayList.get(position).getName();
                                // The display order is the last digit of the question name
                                displayOrder = Integer.parseInt(name.substring(name.length() - 1));
                                rating = GlobalData.submitQaulityDataArrayList.get(position).getReponse();
                            }

                        } catch (NullPointerException e) {
                        }
                    } catch (NullPointerException n) {
                    }

                    GlobalData.displayName = displayName;
                    GlobalData.name = name;
                    GlobalData.displayOrder = displayOrder;
                    GlobalData.selectedPosition = position;
                    GlobalData.response = rating;
                    // Unlike the lookups above, this line is outside the try blocks, so a row
                    // beyond the end of the submit list throws here.
                    GlobalData.imagesComments = GlobalData.submitQaulityDataArrayList.get(position).getImageComments();

                    isAdapterPhotoClicked = false;
                    ReviewPhotosActivity.isNextClicked = true;

                    Intent intent = new Intent(mContext, AndroidCameraApi.class);
                    // The "quality" extra tells the camera screen this capture belongs to a rated
                    // question; the comment dialog sends "targeted" instead.
                    intent.putExtra("quality", "quality");
                    mContext.startActivity(intent);

                }
            });
        }

        // The listener rebuilds the submit entry at this row, keeping its URL and original URL and
        // storing the stars as text, for example 3.0f as "3.0". The fromUser flag is ignored, so
        // rating changes made by code also write the entry.
        finalViewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                if (mContext instanceof InProgressActivity) {
                    if (preconstructionDatas != null) {

                        String names = preconstructionDatas.get(position).getName();
                        int displayOrder = position;
                        // Only the in-progress screen passes the image comments through the
                        // seven-argument constructor; the other screens use the six-argument form.
                        GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(preconstructionDatas.get(position).getDisplayName(), names, rating + "", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder, GlobalData.submitQaulityDataArrayList.get(position).getImageComments()));
                    } else {
                        // Without a saved name the entry keeps the single-space name and display
                        // order 0; with a name, the order is the row position.
                        String names = " ";
                        if (preconstructionQualityData != null && preconstructionQualityData.get(position).getName() != null) {
                            names = preconstructionQualityData.get(position).getName();
                        }
                        int displayOrder = 0;
                        if (names != null && !names.equals(" ")) {
                            displayOrder = position;
                        }
                        GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(GlobalData.submitQaulityDataArrayList.get(position).getDisplayName(), names, rating + "", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder, GlobalData.submitQaulityDataArrayList.get(position).getImageComments()));
                    }
                } else if (mContext instanceof PostInspectionActivity) {
                    if (preconstructionDatas != null) {

                        String names = preconstructionDatas.get(position).getName();
                        int displayOrder = position;
                        GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(preconstructionDatas.get(position).getDisplayName(), names, rating + "", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder));
                    } else {
                        String names = " ";
                        if (preconstructionQualityData != null && preconstructionQualityData.get(position).getName() != null) {
                            names = preconstructionQualityData.get(position).getName();
                        }
                        int displayOrder = 0;
                        if (names.equals(" ")) {
                        } else {
                            displayOrder = position;
                        }
                        GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(GlobalData.submitQaulityDataArrayList.get(position).getDisplayName(), names, rating + "", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder));

                    }
                } else if (mContext instanceof TargatedInspectionActivity) {
                    if (preconstructionDatas != null) {

                        // The targeted screen keys entries by question id rather than name, the
                        // same as when the entry was first created.
                        String names = preconstructionDatas.get(position).getQuestionId();
                        int displayOrder = position;
                        GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(preconstructionDatas.get(position).getDisplayName(), names, rating + "", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder));
                    } else {
                        String names = " ";
                        if (preconstructionQualityData != null && preconstructionQualityData.get(position) != null && preconstructionQualityData.get(position).getName() != null) {
                            try {
                                names = preconstructionQualityData.get(position).getName();
                            } catch (NumberFormatException e) {
                            }

                        }
                        int displayOrder = position;
                        try {
                            GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(GlobalData.submitQaulityDataArrayList.get(position).getDisplayName(), names, rating + "", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder));
                        } catch (NumberFormatException e) {
                        }
                    }
                }

                // The N/A icon follows the stars: zero stars lights it, and any positive rating
                // dims it.
                if (ratingBar.getRating() == 0) {
                    finalViewHolder.notActive.setImageResource(R.drawable.na_active);

                } else {
                    finalViewHolder.notActive.setImageResource(R.drawable.na_inactive);
                }
            }

        });
        // Show the photo just taken for the question whose comment dialog is open
        if (photocheckedqualitty) {
            photocheckedqualitty = false;

            if (photo != null) {
                if (Global.comment_images_array != null && Global.comment_images_array.size() > 0) {

                    if (selectedposition != -1) {
                        // The first captured file and its comment, at index 0 of the shared lists,
                        // are recorded against the dialog's row and shown in the dialog's photo
                        // view. Whichever row happens to be bound first after returning from the
                        // camera does this, because the flag is cleared straight away.
                        File file = Global.comment_images_array.get(0);
                        String imageComment = Global.images_comment_targated.get(0);
                        commentImages commentImages = new commentImages(file, selectedposition);
                        GlobalData.targetedqualityimage.add(commentImages);
                        GlobalData.targetedqualityList.get(selectedposition).setImageUrl(file + "");
                        GlobalData.targetedqualityList.get(selectedposition).setImageComments(imageComment);
                        Bitmap bitmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmp != null) {
                            photo.setImageBitmap(bitmp);
                        }
                    }
                }
            }
        }

        finalViewHolder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The row comes from the button's tag, which getView refreshes whenever a row is
                // bound to a new position.
                final int pos = (int)view.getTag();
                selectedposition = pos;

                // A new dialog is built on every click, replacing the dialog, view, photo and
                // progress fields from any earlier one.
                dialog = new BottomSheetDialog(mContext);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = inflater.inflate(R.layout.popuplayot, null);

                final EditText commentText = (EditText)mView.findViewById(R.id.comment_text);

                // When comments are inactive for the question, the text box is disabled and shown
                // with the deactivated background.
                if(GlobalData.targetedqualityList.get(position).getCommentActive().equalsIgnoreCase("true")){
                    commentText.setEnabled(true);
                    commentText.setBackgroundResource(R.drawable.editbox);
                }else{
                    commentText.setEnabled(false);
                    commentText.setBackgroundResource(R.drawable.editbox_deactivated);

                }

                if(GlobalData.targetedqualityList.get(pos).getQuestionComment()!=null){
                    commentText.setText(GlobalData.targetedqualityList.get(pos).getQuestionComment());
                }

                photo = (ImageView) mView.findViewById(R.id.camera);
                pBar = (ProgressBar) mView.findViewById(R.id.progress);
                Button next = (Button) mView.findViewById(R.id.nextButton_inDialog);

                // In read-only mode the photo and text are locked and the button only closes the
                // dialog, though it still writes the unchanged text back.
                if(GlobalData.threeDotsEnabled){
                    photo.setEnabled(false);
                    photo.setOnClickListener(null);
                    commentText.setEnabled(false);
                    next.setText("Close");
                }

                // Tapping this button is the only way the comment is saved; the entry at pos
                // receives whatever the text box holds.
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String comment = commentText.getText().toString();
                        dialog.dismiss();
                        GlobalData.targetedqualityList.get(pos).setQuestionComment(comment);

                    }
                });


                // Photos are shown only when the question allows them; otherwise the photo view is
                // disabled and dimmed to 30% opacity.
                if(GlobalData.targetedqualityList.get(pos).getPhotoActive().equalsIgnoreCase("true")){
                    if ((GlobalData.targetedqualityList.get(pos).getImageUrl() != null) && GlobalData.targetedqualityList.get(pos).getImageUrl().contains("https")) {

                        String url = GlobalData.targetedqualityList.get(pos).getImageUrl();
                        pBar.setVisibility(View.VISIBLE);
                        finalViewHolder.progressBar.setVisibility(View.VISIBLE);
                        // NO_CACHE makes Picasso skip its memory cache, so a replaced image at the
                        // same URL is fetched again.
                        Picasso.with(mContext).load(url).noFade().placeholder(R.drawable.camera_black_white).memoryPolicy(MemoryPolicy.NO_CACHE).into(photo,new Callback() {
                            @Override
                            public void onSuccess() {
                                // In read-only mode a successfully loaded photo becomes tappable
                                // and opens the zoom screen with the image comments.
                                if(GlobalData.threeDotsEnabled){
                                    photo.setEnabled(true);
                                    pBar.setVisibility(View.INVISIBLE);
                                    photo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(mContext, PinchZoomActivity_Quality.class);
                                            intent.putExtra("url", url);
                                            intent.putExtra("imageComments",GlobalData.targetedqualityList.get(pos).getImageComments());
                                            intent.putExtra("displayTimestamp", "");
                                            mContext.startActivity(intent);
                                        }
                                    });
                                }else{
                                    pBar.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onError() {
                                pBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else if (GlobalData.targetedqualityList.get(pos).getImageUrl() != null && !GlobalData.targetedqualityList.get(pos).getImageUrl().equalsIgnoreCase(" ")) {
                        File file = new File(GlobalData.targetedqualityList.get(pos).getImageUrl());
                        if(file.getAbsolutePath()!=null){
                            Bitmap bitmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (bitmp != null) {
                                photo.setImageBitmap(bitmp);

                            }
                        }
                    }
                }else{
                    photo.setEnabled(false);
                    photo.setAlpha(0.3f);
                }

                // Clearing both shared lists before launching the camera guarantees that index 0
                // read back in getView is the new capture.
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        photocheckedqualitty = true;
                        Global.comment_images_array.clear();
                        Global.images_comment_targated.clear();

                        Intent intent = new Intent(mContext, AndroidCameraApi.class);
                        intent.putExtra("targeted", "targeted");
                        mContext.startActivity(intent);


                    }
                });

                dialog.setContentView(mView);
                // Outside taps do not dismiss the dialog and the cancel listener does nothing, so
                // a back-button cancel leaves the comment unsaved.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                dialog.show();


            }


        });



        // N/A lights the icon, clears the stars and writes "N/A" as the response while keeping the
        // entry's URLs. Clearing the stars first means any rating-listener write from that change
        // happens before the N/A entry below replaces it.
        finalViewHolder.notActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalViewHolder.notActive.setImageResource(R.drawable.na_active);
                finalViewHolder.ratingBar.setRating(0.0f);
                if (mContext instanceof InProgressActivity) {
                    if (preconstructionDatas != null) {
                        String names = preconstructionDatas.get(position).getName();
                        int displayOrder = position;
                        GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(preconstructionDatas.get(position).getDisplayName(), names, "N/A", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder, GlobalData.submitQaulityDataArrayList.get(position).getImageComments()));

                    } else {
                        // For saved-answer rows the name comes from the saved list and the display
                        // name is kept from the existing submit entry.
                        String names = preconstructionQualityData.get(position).getName();
                        int displayOrder = position;
                        GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(GlobalData.submitQaulityDataArrayList.get(position).getDisplayName(), names, "N/A", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder, GlobalData.submitQaulityDataArrayList.get(position).getImageComments()));
                    }
                }else if (mContext instanceof PostInspectionActivity) {
                    if (preconstructionDatas != null) {

                        String names = preconstructionDatas.get(position).getName();
                        int displayOrder = position;
                        GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(preconstructionDatas.get(position).getDisplayName(), names, "N/A", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder));
                    } else {
                        String names = preconstructionQualityData.get(position).getName();
                        int displayOrder = position;
                        GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(GlobalData.submitQaulityDataArrayList.get(position).getDisplayName(), names, "N/A", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder));
                    }
                }else if (mContext instanceof TargatedInspectionActivity) {
                    if (preconstructionDatas != null) {

                        String names = preconstructionDatas.get(position).getQuestionId();
                        int displayOrder = position;
                        // The targeted screen stores the question id as the name here too, so N/A
                        // entries match those written by the rating listener.
                        GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(preconstructionDatas.get(position).getDisplayName(), names, "N/A", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder));
                    } else {
                        String names = preconstructionQualityData.get(position).getName();
                        int displayOrder = position;
                        GlobalData.submitQaulityDataArrayList.set(position, new ReadSubmitInspectQualityData(GlobalData.submitQaulityDataArrayList.get(position).getDisplayName(), names, "N/A", GlobalData.submitQaulityDataArrayList.get(position).getUrl(), GlobalData.submitQaulityDataArrayList.get(position).getOrginal_urltUrl(), displayOrder));
                    }
                }
                finalViewHolder.ratingBar.setRating(0.0f);
            }
        });
        return convertView;
    }


    /**
     * Caches a row's child views in the row's tag. The cache is reused only when fromTargated is
     * set; otherwise each bind creates a new holder.
     */
    private class ViewHolder {
        TextView question;
        ImageView comment, cameraImage, notActive;
        FrameLayout frameLayout;
        RatingBar ratingBar;
        ProgressBar progressBar;
    }
}
