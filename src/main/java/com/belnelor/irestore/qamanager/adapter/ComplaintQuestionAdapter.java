/*
 * Shows each compliance question as a list row with thumbs-up, thumbs-down and N/A buttons, a
 * camera thumbnail and a comment button, and records the tapped answer into lists held in static
 * fields of other classes. Rows are read from preconstructionDatas when that list is non-null,
 * otherwise from readSubmitInspectCompainDatas, and almost every step branches on which activity
 * mContext is. Binding a row appends a placeholder entry to GlobalData.submitComplainDataArrayList
 * until it is as long as the activity's question list, and most answer listeners then replace the
 * entry at the row's position, so they rely on that entry existing. The camera and the comment
 * dialog hand results back through static fields: the camera launch fills the GlobalData fields
 * ending in C, and a dialog photo tap sets photocheckedcomplince so that the next getView call
 * moves the first captured file into the targeted compliance list and the dialog's photo view.
 */
package com.belnelor.irestore.qamanager.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.CommetsPhoto;
import com.belnelor.irestore.qamanager.Data.PreconstructionData;
import com.belnelor.irestore.qamanager.Data.ReadSubmitInspectCompainData;
import com.belnelor.irestore.qamanager.Data.commentImages;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.PinchZoomActivity_Quality;
import com.belnelor.irestore.qamanager.PostInspectionActivity;
import com.belnelor.irestore.qamanager.PreconstructionActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.TargatedInspectionActivity;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.ReviewPhotosActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Custom adapter class for the compliance question list of the inspection screens
 */
public class ComplaintQuestionAdapter extends ArrayAdapter<PreconstructionData> {

    //arraylists
    ArrayList<PreconstructionData> preconstructionDatas = new ArrayList<>();
    /**
     * Second row source, used for the count and the question text only when preconstructionDatas
     * is null, and for the text when a row's display name there is null.
     */
    ArrayList<ReadSubmitInspectCompainData> readSubmitInspectCompainDatas = new ArrayList<>();
    //views
    View mView;
    /**
     * Camera view of the most recently opened comment dialog, kept in a field so that a later
     * getView pass can show the photo captured from that dialog.
     */
    ImageView photo;
    /**
     * Latest bottom sheet; the dialog's button dismisses whatever this field holds when it is
     * tapped, so a new dialog replaces the old reference.
     */
    BottomSheetDialog dialog;
    /**
     * Progress bar of the latest dialog, shown while a remote photo loads and hidden by the load
     * callbacks.
     */
    ProgressBar pBar;
    //context for activities
    Context mContext;
    //layout inflater
    LayoutInflater layoutInflater;
    //global veriables
    public static int selectedposition = -1;
    /**
     * Set to false here just before the compliance camera is launched from a row's camera icon.
     */
    public static boolean isAdapterPhotoClickedCompliance = true;
    /**
     * Set when the dialog photo is tapped and cleared by the first getView call that follows, so
     * the captured photo is applied once.
     */
    public static boolean photocheckedcomplince;

    /**
     * The ArrayAdapter superclass is given no list, so its own data stays empty and getCount is
     * overridden to count the lists passed in here. Creating an adapter also replaces
     * GlobalData.targetedcomplaintimage with an empty list, so photos collected by an earlier
     * adapter are dropped.
     */
    public ComplaintQuestionAdapter(Context context, int resource, ArrayList<PreconstructionData> preconstructionData, ArrayList<ReadSubmitInspectCompainData> readSubmitInspectCompainData) {
        super(context, resource);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.preconstructionDatas = preconstructionData;
        this.readSubmitInspectCompainDatas = readSubmitInspectCompainData;
        this.mContext = context;
        GlobalData.targetedcomplaintimage = new ArrayList<>();

    }

    @Override
    public int getCount() {
        // A non-null preconstructionDatas wins even when empty; the other list is counted only
        // when it is null, so at least one of the two lists must be non-null.
        if (preconstructionDatas != null) {
            return preconstructionDatas.size();
        } else {
            return readSubmitInspectCompainDatas.size();
        }
    }

    /**
     * ArrayAdapter returns the position itself as the id.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Binds a compliance question row and its answer controls.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view gets a ViewHolder stored as its tag; a recycled row reuses that holder
        // and skips the view lookups.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.complaint_qes_item_view, parent, false);
            viewHolder.question = (TextView) convertView.findViewById(R.id.question);
            viewHolder.frameLayout = (FrameLayout) convertView.findViewById(R.id.lay);
            viewHolder.notActive = (ImageView) convertView.findViewById(R.id.na);
            viewHolder.thumsUp = (ImageView) convertView.findViewById(R.id.up);
            viewHolder.thumsDown = (ImageView) convertView.findViewById(R.id.down);
            viewHolder.comment = (ImageView) convertView.findViewById(R.id.comment);
            viewHolder.progressBar = convertView.findViewById(R.id.progress);
            viewHolder.cameraImage = convertView.findViewById(R.id.camera_images);
            // The comment button's tag is refreshed to the current position on every bind, so its
            // listener reads the row it now shows, not the one it was created for.
            viewHolder.comment.setTag(position);
            // On the in-progress and targeted screens the N/A icon starts active, matching the
            // "N/A" placeholder answer those screens store for an unanswered row.
            if ((mContext instanceof InProgressActivity) || (mContext instanceof TargatedInspectionActivity)) {
                viewHolder.notActive.setImageResource(R.drawable.na_active);
            } else {
                viewHolder.notActive.setImageResource(R.drawable.na_inactive);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.comment.setTag(position);
        }
        // Hidden on every bind so a recycled row does not keep the visibility of the row it showed
        // before; only the targeted screen can show it again.
        viewHolder.comment.setVisibility(View.INVISIBLE);
        if (mContext instanceof TargatedInspectionActivity) {
            // With threeDotsEnabled set the targeted screen is read-only, so the three answer
            // buttons stop taking taps.
            if (GlobalData.threeDotsEnabled) {
                viewHolder.thumsDown.setEnabled(false);
                viewHolder.thumsUp.setEnabled(false);
                viewHolder.notActive.setEnabled(false);
            } else {
                viewHolder.thumsDown.setEnabled(true);
                viewHolder.thumsUp.setEnabled(true);
                viewHolder.notActive.setEnabled(true);
            }
            // GlobalData.targetedComplainceList is indexed by the same position as this adapter,
            // so it must hold at least as many entries as there are rows; the button shows when
            // the question allows a comment or a photo.
            if (GlobalData.targetedComplainceList != null && (GlobalData.targetedComplainceList.get(position).getCommentActive().equalsIgnoreCase("true")
                    || GlobalData.targetedComplainceList.get(position).getPhotoActive().equalsIgnoreCase("true"))
            ) {
                viewHolder.comment.setVisibility(View.VISIBLE);
            }
            // On the targeted screen the row frame is hidden and no row camera listener is set;
            // photos there are taken from the comment dialog instead.
            viewHolder.frameLayout.setVisibility(View.GONE);
        } else {
            // compliantImagesEnabled disables answering on the other screens; in that mode a
            // loaded thumbnail opens the zoom viewer instead.
            if (GlobalData.compliantImagesEnabled) {
                viewHolder.thumsDown.setEnabled(false);
                viewHolder.thumsUp.setEnabled(false);
                viewHolder.notActive.setEnabled(false);
            } else {
                viewHolder.thumsDown.setEnabled(true);
                viewHolder.thumsUp.setEnabled(true);
                viewHolder.notActive.setEnabled(true);
            }
            // Before the camera opens, the question's display name, id or name, position and
            // current answer are copied into GlobalData fields ending in C, and the "compliance"
            // extra tells the camera screen which flow it serves.
            viewHolder.cameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalData.mCamaeraImageCompliance = true;
                    boolean isFromTargatedActivity = mContext instanceof TargatedInspectionActivity;
                    String questionName = "", displayname = "", ratings = "";
                    int order = -1;
                    try {

                        // The targeted branch takes the rating from the question itself and falls
                        // back to the stored answer.
                        if (isFromTargatedActivity) {
                            displayname = preconstructionDatas.get(position).getDisplayName();
                            questionName = preconstructionDatas.get(position).getQuestionId();
                            order = position;
                            try {
                                ratings = preconstructionDatas.get(position).getRating().toString();
                            } catch (NullPointerException ez2) {
                                // fall back to the stored response when no rating is set
                                try {
                                    ratings = GlobalData.submitComplainDataArrayList.get(position).getReponse();
                                } catch (IndexOutOfBoundsException | NullPointerException ez3) {
                                }
                            }
                        } else {
                            // Other screens take the display name and answer from the stored entry
                            // at this position, and the question name from the adapter list.
                            displayname = GlobalData.submitComplainDataArrayList.get(position).getDisplayName();
                            questionName = preconstructionDatas.get(position).getName();
                            order = position;
                            ratings = GlobalData.submitComplainDataArrayList.get(position).getReponse();
                        }
                    } catch (NullPointerException ez1) {
                    }
                    GlobalData.displayNameC = displayname;
                    GlobalData.nameC = questionName;
                    GlobalData.displayOrderC = order;
                    GlobalData.selectedPositionC = position;
                    GlobalData.responseC = ratings;
                    // Read outside the try, so an entry for this position must already exist in
                    // GlobalData.submitComplainDataArrayList.
                    GlobalData.imagesCommentsC = GlobalData.submitComplainDataArrayList.get(position).getImageComments();
                    isAdapterPhotoClickedCompliance = false;
                    ReviewPhotosActivity.isNextClicked = true;
                    Intent intent = new Intent(mContext, AndroidCameraApi.class);
                    intent.putExtra("compliance", "compliance");
                    mContext.startActivity(intent);
                }
            });
        }
        // Rows with a display name in preconstructionDatas show it, then make sure a stored answer
        // entry exists for the row.
        if ((preconstructionDatas != null) && (preconstructionDatas.get(position).getDisplayName() != null)) {
            viewHolder.question.setText(preconstructionDatas.get(position).getDisplayName());
            String name = "", displayName = "";
            // The name kept with the answer is the question name on the preconstruction and
            // in-progress screens but the question id on the targeted screen.
            if (mContext instanceof PreconstructionActivity) {
                displayName = PreconstructionActivity.preconstructionDataArrayList.get(position).getDisplayName();
                name = PreconstructionActivity.preconstructionDataArrayList.get(position).getName();
            } else if (mContext instanceof InProgressActivity) {
                displayName = InProgressActivity.preconstructionComplainDataArrayList.get(position).getDisplayName();
                name = InProgressActivity.preconstructionComplainDataArrayList.get(position).getName();
            } else if (mContext instanceof TargatedInspectionActivity) {
                displayName = TargatedInspectionActivity.preconstructionComplainDataArrayList.get(position).getDisplayName();
                name = TargatedInspectionActivity.preconstructionComplainDataArrayList.get(position).getQuestionId();
            }
            try {
                ReadSubmitInspectCompainData data;
                boolean fromTargDt = (mContext instanceof TargatedInspectionActivity);
                // The placeholder's url, original url and image comments are a single space, which
                // the thumbnail code reads as "no image"; the answer is "N/A" on in-progress and
                // targeted screens and a space elsewhere.
                if ((mContext instanceof InProgressActivity) || (mContext instanceof TargatedInspectionActivity)) {
                    data = new ReadSubmitInspectCompainData(displayName, "N/A", name, position, " ", " ", " ");
                } else {
                    data = new ReadSubmitInspectCompainData(displayName, " ", name, position, " ", " ", " ");
                }
                // An entry is appended only while the stored list is shorter than the activity's
                // question list, and always at the end, so the index equals the row position only
                // when rows are first bound in ascending order. Example: with five entries and row
                // 7 bound next, the entry carrying order 7 lands at index 5.
                if ((mContext instanceof PreconstructionActivity) && (GlobalData.submitComplainDataArrayList.size() < PreconstructionActivity.preconstructionDataArrayList.size())) {
                    GlobalData.submitComplainDataArrayList.add(data);
                } else if ((mContext instanceof InProgressActivity) && (GlobalData.submitComplainDataArrayList.size() < InProgressActivity.preconstructionComplainDataArrayList.size())) {
                    GlobalData.submitComplainDataArrayList.add(data);
                } else if ((mContext instanceof TargatedInspectionActivity) && (GlobalData.submitComplainDataArrayList.size() < TargatedInspectionActivity.preconstructionComplainDataArrayList.size())) {
                    GlobalData.submitComplainDataArrayList.add(data);
                }
            } catch (Exception e) {
            }
        } else if ((readSubmitInspectCompainDatas != null) && (readSubmitInspectCompainDatas.get(position).getDisplayName() != null)) {
            // Rows from the submitted data show their stored answer as the active icon.
            viewHolder.question.setText(readSubmitInspectCompainDatas.get(position).getDisplayName());
            String response = readSubmitInspectCompainDatas.get(position).getResponse();
            // The answer is compared case-insensitively to "true", "false" and "N/A"; any other
            // value leaves the three icons as the recycled view had them.
            if (response.equalsIgnoreCase("true")) {
                viewHolder.thumsUp.setImageResource(R.drawable.good_active);
                viewHolder.notActive.setImageResource(R.drawable.na_inactive);
                viewHolder.thumsDown.setImageResource(R.drawable.bad_deactive);
            } else if (response.equalsIgnoreCase("false")) {
                viewHolder.thumsUp.setImageResource(R.drawable.good_deactive);
                viewHolder.thumsDown.setImageResource(R.drawable.bad_active);
                viewHolder.notActive.setImageResource(R.drawable.na_inactive);
            } else if (response.equalsIgnoreCase("N/A")) {
                viewHolder.notActive.setImageResource(R.drawable.na_active);
                viewHolder.thumsUp.setImageResource(R.drawable.good_deactive);
                viewHolder.thumsDown.setImageResource(R.drawable.bad_deactive);
            }
            // The thumbnail comes from the stored entry's url; null or a single space means no
            // photo has been taken.
            if (!(mContext instanceof TargatedInspectionActivity)) {
                if ((GlobalData.submitComplainDataArrayList.get(position).getUrl() != null) && (!GlobalData.submitComplainDataArrayList.get(position).getUrl().equalsIgnoreCase(" "))) {
                    Log.i("qualityCompliance", "run: " + GlobalData.submitComplainDataArrayList.get(position).getUrl());
                    // A url containing "https" is loaded over the network with a progress bar; any
                    // other value is treated as a local file path.
                    if (GlobalData.submitComplainDataArrayList.get(position).getUrl().contains("https")) {
                        final String imageUrl = GlobalData.submitComplainDataArrayList.get(position).getUrl();
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        // Final copy so the load callback can reach this row's views.
                        final ViewHolder viewHolder1 = viewHolder;
                        // Loads a 50x50 thumbnail over the camera placeholder and hides the
                        // progress bar when the load ends.
                        Picasso.with(mContext).
                                load(imageUrl).
                                noFade().
                                resize(50, 50).
                                placeholder(R.drawable.camera_black_white).
                                into(viewHolder.cameraImage, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        viewHolder1.progressBar.setVisibility(View.GONE);
                                        // In the read-only mode a loaded thumbnail becomes
                                        // tappable and opens the zoom viewer with the photo's url
                                        // and comments, replacing the camera listener.
                                        if (GlobalData.compliantImagesEnabled) {
                                            viewHolder1.cameraImage.setEnabled(true);
                                            viewHolder1.cameraImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(mContext, PinchZoomActivity_Quality.class);
                                                    intent.putExtra("url", imageUrl);
                                                    intent.putExtra("imageComments", GlobalData.submitComplainDataArrayList.get(position).getImageComments());
                                                    intent.putExtra("displayTimestamp", "");
                                                    mContext.startActivity(intent);
                                                }
                                            });
                                        } else {
                                            // When answering is allowed the camera listener set
                                            // above stays, so a tap takes a new photo.
                                            viewHolder1.progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        viewHolder1.progressBar.setVisibility(View.GONE);
                                    }
                                });
                    } else {
                        // Local files load without a callback, so the progress bar is left as it
                        // was.
                        File file = new File(GlobalData.submitComplainDataArrayList.get(position).getUrl());
                        Picasso.with(mContext).
                                load(file).
                                noFade().
                                resize(50, 50).
                                placeholder(R.drawable.camera_black_white).
                                into(viewHolder.cameraImage);
                    }
                } else {
                    // With no photo the camera icon shows, and in the read-only mode it is
                    // disabled because there is nothing to view.
                    viewHolder.cameraImage.setImageResource(R.drawable.ic_menu_camera);
                    if (GlobalData.compliantImagesEnabled) {
                        viewHolder.cameraImage.setEnabled(false);
                    } else {
                        viewHolder.cameraImage.setEnabled(true);
                    }
                }
            }
        }
        // Questions without a type show their own flags: getTrue picks the thumbs-up or
        // thumbs-down icon, then an applicable flag switches to N/A and greys both thumbs,
        // overriding that choice.
        if ((preconstructionDatas != null) && (preconstructionDatas.get(position).getType() == null)) {
            if (preconstructionDatas.get(position).getTrue()) {
                viewHolder.thumsUp.setImageResource(R.drawable.good_active);
            } else if (preconstructionDatas.get(position).getTrue() == false) {
                viewHolder.thumsDown.setImageResource(R.drawable.bad_active);
            }
            if (preconstructionDatas.get(position).getIsApplicable()) {
                viewHolder.notActive.setImageResource(R.drawable.na_active);
                viewHolder.thumsUp.setImageResource(R.drawable.good_deactive);
                viewHolder.thumsDown.setImageResource(R.drawable.bad_deactive);
            } else if (preconstructionDatas.get(position).getIsApplicable() == false) {
                viewHolder.notActive.setImageResource(R.drawable.na_inactive);
            }
        }
        // Runs on the first bind after a dialog photo was taken: the flag is cleared at once, then
        // the first captured file and its comment are recorded against the row of the last dialog
        // opened and drawn into that dialog's photo view.
        if (photocheckedcomplince) {
            photocheckedcomplince = false;
            if ((photo != null) && (Global.comment_images_array != null) && (Global.comment_images_array.size() > 0) && (selectedposition != -1)) {
                // Only index 0 is read; the photo tap clears both arrays before opening the
                // camera, so this is the capture from that tap, and the comment array must hold an
                // entry whenever the file array does.
                File file = Global.comment_images_array.get(0);
                String comment = Global.images_comment_targated_compliance.get(0);
                CommetsPhoto commetsPhoto = new CommetsPhoto(comment, selectedposition);
                commentImages commentImages = new commentImages(file, selectedposition);
                GlobalData.targetedcomplaintimage.add(commentImages);
                // Adding an empty string stores the file's path text as the image url, which the
                // dialog later loads as a local file because it has no "https".
                GlobalData.targetedComplainceList.get(selectedposition).setImageUrl(file + "");
                GlobalData.targetedComplainceList.get(selectedposition).setImageComments(comment);
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    photo.setImageBitmap(bitmap);
                }
            }
        }
        // The listener is set on every bind and reads the row from the view tag.
        viewHolder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (int) v.getTag();
                selectedposition = pos;
                // Each tap builds a new dialog, replacing the dialog, photo and pBar fields used
                // by the callbacks and by the next getView pass.
                dialog = new BottomSheetDialog(mContext);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = inflater.inflate(R.layout.popuplayot, null);                //bind views from xml to java
                final EditText commentText = (EditText) mView.findViewById(R.id.comment_text);
                // The comment box is editable only when the question's comment flag is the text
                // "true"; otherwise it is disabled with the greyed background.
                if (GlobalData.targetedComplainceList.get(position).getCommentActive().equalsIgnoreCase("true")) {
                    commentText.setEnabled(true);
                    commentText.setBackgroundResource(R.drawable.editbox);
                } else {
                    commentText.setEnabled(false);
                    commentText.setBackgroundResource(R.drawable.editbox_deactivated);
                }
                if (GlobalData.targetedComplainceList.get(pos).getQuestionComment() != null) {
                    commentText.setText(GlobalData.targetedComplainceList.get(pos).getQuestionComment());
                }
                photo = (ImageView) mView.findViewById(R.id.camera);
                pBar = mView.findViewById(R.id.progress);
                Button button = (Button) mView.findViewById(R.id.nextButton_inDialog);

                // Read-only mode disables the photo and the text and relabels the button "Close";
                // the button still saves the text it shows.
                if (GlobalData.threeDotsEnabled) {
                    photo.setEnabled(false);
                    photo.setOnClickListener(null);
                    commentText.setEnabled(false);
                    button.setText("Close");
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The text is read before the dialog is dismissed and then stored on the
                        // question, so closing through the button is the only way a typed comment
                        // is kept.
                        String comment = commentText.getText().toString();
                        dialog.dismiss();
                        GlobalData.targetedComplainceList.get(pos).setQuestionComment(comment);
                    }
                });
                // Photos are shown only when the question's photo flag is the text "true"; an
                // "https" url is fetched with the memory cache skipped, so a replaced photo is
                // fetched again instead of read from memory.
                if (GlobalData.targetedComplainceList.get(pos).getPhotoActive().equalsIgnoreCase("true")) {
                    if ((GlobalData.targetedComplainceList.get(pos).getImageUrl() != null) && GlobalData.targetedComplainceList.get(pos).getImageUrl().contains("https")) {
                        final String imageUrl = GlobalData.targetedComplainceList.get(pos).getImageUrl();
                        pBar.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).
                                load(imageUrl).
                                noFade().
                                placeholder(R.mipmap.camera).
                                memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(photo, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // In read-only mode a successful load enables the photo
                                        // and makes a tap open the zoom viewer, replacing the
                                        // camera listener set later in this method.
                                        if (GlobalData.threeDotsEnabled) {
                                            pBar.setVisibility(View.INVISIBLE);
                                            photo.setEnabled(true);
                                            photo.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(mContext, PinchZoomActivity_Quality.class);
                                                    intent.putExtra("url", imageUrl);
                                                    intent.putExtra("imageComments", GlobalData.targetedComplainceList.get(pos).getImageComments());
                                                    intent.putExtra("displayTimestamp", "");
                                                    mContext.startActivity(intent);
                                                }
                                            });
                                        } else {
                                            pBar.setVisibility(View.INVISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        pBar.setVisibility(View.INVISIBLE);
                                    }
                                });
                    } else if ((GlobalData.targetedComplainceList.get(pos).getImageUrl() != null) && (!GlobalData.targetedComplainceList.get(pos).getImageUrl().equalsIgnoreCase(" "))) {
                        File file = new File(GlobalData.targetedComplainceList.get(pos).getImageUrl());
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null) {
                            photo.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    // Questions that take no photo get a disabled, dimmed camera view.
                    photo.setEnabled(false);
                    photo.setAlpha(0.3f);
                }
                // In read-only mode the view stays disabled, so this listener only fires after a
                // successful load has enabled the view.
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag and the cleared arrays let the next getView call find this
                        // capture at index 0 of the shared arrays; the "targeted" extra tells the
                        // camera screen which flow it serves.
                        photocheckedcomplince = true;
                        Global.comment_images_array.clear();
                        Global.images_comment_targated_compliance.clear();
                        Intent intent = new Intent(mContext, AndroidCameraApi.class);
                        intent.putExtra("targeted", "targeted");
                        mContext.startActivity(intent);
                    }
                });
                dialog.setContentView(mView);
                // Touching outside does not close the sheet; back still cancels it, and the empty
                // cancel listener means typed text is then dropped.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {

                    }
                });
                dialog.show();
            }
        });
        // Final copy so the answer listeners can change this row's icons.
        final ViewHolder finalViewHolder = viewHolder;
        // A thumbs-down replaces the stored entry at this position with a new one whose answer is
        // "false", copying the url, original url and, except on the targeted screen, image
        // comments from the old entry so the photo stays attached.
        viewHolder.thumsDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof PreconstructionActivity) {
                    if (preconstructionDatas != null) {
                        String tittle = preconstructionDatas.get(position).getName();
                        GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(preconstructionDatas.get(position).getDisplayName(), "false", tittle, position, GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                    } else {
                        GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(GlobalData.submitComplainDataArrayList.get(position).getDisplayName(), "false", GlobalData.submitComplainDataArrayList.get(position).getName(), GlobalData.submitComplainDataArrayList.get(position).getDisplayOrder(), GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                    }
                } else if (mContext instanceof InProgressActivity) {
                    // In-progress and targeted taps log and return on failure, so the icons keep
                    // showing the last stored answer.
                    try {
                        if (preconstructionDatas != null) {
                            String tittle = preconstructionDatas.get(position).getName();
                            GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(preconstructionDatas.get(position).getDisplayName(), "false", tittle, position, GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                        } else {
                            GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(GlobalData.submitComplainDataArrayList.get(position).getDisplayName(), "false", GlobalData.submitComplainDataArrayList.get(position).getName(), GlobalData.submitComplainDataArrayList.get(position).getDisplayOrder(), GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                        }
                    } catch (Exception e) {
                        Log.e("qualityCompliance", "answer not stored", e);
                        return;
                    }
                } else if (mContext instanceof PostInspectionActivity) {
                    // The post-inspection screen keeps answers in its own list as question data
                    // with "not active" and "false".
                    PostInspectionActivity.preconstructionComplainDataArrayList.set(position, new PreconstructionData(preconstructionDatas.get(position).getName(), preconstructionDatas.get(position).getDisplayName(), "not active", "false"));
                } else if (mContext instanceof TargatedInspectionActivity) {
                    try {
                        if (preconstructionDatas != null) {
                            String id = preconstructionDatas.get(position).getQuestionId();
                            GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(preconstructionDatas.get(position).getDisplayName(), "false", id, position, GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url()));
                        } else {
                            GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(GlobalData.submitComplainDataArrayList.get(position).getDisplayName(), "false", GlobalData.submitComplainDataArrayList.get(position).getName(), GlobalData.submitComplainDataArrayList.get(position).getDisplayOrder(), GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url()));
                        }
                    } catch (Exception e) {
                        Log.e("qualityCompliance", "answer not stored", e);
                        return;
                    }
                }
                // The icons change only when the answer was stored.
                finalViewHolder.thumsDown.setImageResource(R.drawable.bad_active);
                finalViewHolder.thumsUp.setImageResource(R.drawable.good_deactive);
                finalViewHolder.notActive.setImageResource(R.drawable.na_inactive);
            }
        });
        // A thumbs-up stores "true" by the same replace-at-position pattern, carrying the photo
        // fields over from the old entry.
        viewHolder.thumsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof PreconstructionActivity) {

                    if (preconstructionDatas != null) {
                        String tittle = preconstructionDatas.get(position).getName();
                        GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(preconstructionDatas.get(position).getDisplayName(), "true", tittle, position, GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                    } else {
                        GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(GlobalData.submitComplainDataArrayList.get(position).getDisplayName(), "true", GlobalData.submitComplainDataArrayList.get(position).getName(), GlobalData.submitComplainDataArrayList.get(position).getDisplayOrder(), GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                    }

                } else if (mContext instanceof InProgressActivity) {
                    try {
                        if (preconstructionDatas != null) {
                            String tittle = preconstructionDatas.get(position).getName();
                            GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(preconstructionDatas.get(position).getDisplayName(), "true", tittle, position, GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                        } else {
                            GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(GlobalData.submitComplainDataArrayList.get(position).getDisplayName(), "true", GlobalData.submitComplainDataArrayList.get(position).getName(), GlobalData.submitComplainDataArrayList.get(position).getDisplayOrder(), GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                        }

                    } catch (Exception e) {
                        Log.e("qualityCompliance", "answer not stored", e);
                        return;
                    }
                } else if (mContext instanceof PostInspectionActivity) {
                    // Post-inspection stores "not active" with "true" in its own list.
                    PostInspectionActivity.preconstructionComplainDataArrayList.set(position, new PreconstructionData(preconstructionDatas.get(position).getName(), preconstructionDatas.get(position).getDisplayName(), "not active", "true"));
                } else if (mContext instanceof TargatedInspectionActivity) {
                    // On the targeted screen the entry is replaced only when the position is
                    // inside the adapter list; the fallback branch keeps the stored question id.
                    if (preconstructionDatas != null) {
                        if (position < preconstructionDatas.size()) {
                            String id = preconstructionDatas.get(position).getQuestionId();
                            GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(preconstructionDatas.get(position).getDisplayName(), "true", id, position, GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url()));
                        }
                    } else {
                        GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(GlobalData.submitComplainDataArrayList.get(position).getDisplayName(), "true", GlobalData.submitComplainDataArrayList.get(position).getQuestionId(), GlobalData.submitComplainDataArrayList.get(position).getDisplayOrder(), GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url()));
                    }
                }
                // Thumbs-up becomes the only active icon.
                finalViewHolder.thumsUp.setImageResource(R.drawable.good_active);
                finalViewHolder.thumsDown.setImageResource(R.drawable.bad_deactive);
                finalViewHolder.notActive.setImageResource(R.drawable.na_inactive);
            }
        });
        // N/A stores the answer "N/A" by the same replace-at-position pattern.
        viewHolder.notActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof PreconstructionActivity) {
                    if (preconstructionDatas != null) {
                        String tittle = preconstructionDatas.get(position).getName();
                        GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(preconstructionDatas.get(position).getDisplayName(), "N/A", tittle, position, GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                    } else {
                        GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(GlobalData.submitComplainDataArrayList.get(position).getDisplayName(), "N/A", GlobalData.submitComplainDataArrayList.get(position).getName(), GlobalData.submitComplainDataArrayList.get(position).getDisplayOrder(), GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                    }
                }
                else if (mContext instanceof InProgressActivity) {
                    // The in-progress and targeted screens store only when an entry already exists
                    // at this position; without one nothing is stored, but the icons below still
                    // switch to N/A.
                    if (preconstructionDatas != null) {
                        String tittle = preconstructionDatas.get(position).getName();
                        if (position < GlobalData.submitComplainDataArrayList.size()) {
                            GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(preconstructionDatas.get(position).getDisplayName(), "N/A", tittle, position, GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                        }
                    } else {
                        GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(GlobalData.submitComplainDataArrayList.get(position).getDisplayName(), "N/A", GlobalData.submitComplainDataArrayList.get(position).getName(), GlobalData.submitComplainDataArrayList.get(position).getDisplayOrder(), GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url(), GlobalData.submitComplainDataArrayList.get(position).getImageComments()));
                    }
                } else if (mContext instanceof PostInspectionActivity) {
                    // Post-inspection marks the question "active" with no answer value in its own
                    // list.
                    PostInspectionActivity.preconstructionComplainDataArrayList.set(position, new PreconstructionData(preconstructionDatas.get(position).getName(), preconstructionDatas.get(position).getDisplayName(), "active", null));
                }
                else if (mContext instanceof TargatedInspectionActivity) {
                    if (preconstructionDatas != null) {
                        String id = preconstructionDatas.get(position).getQuestionId();
                        if (position < GlobalData.submitComplainDataArrayList.size()) {
                            GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(preconstructionDatas.get(position).getDisplayName(), "N/A", id, position, GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url()));
                        }
                    } else {
                        GlobalData.submitComplainDataArrayList.set(position, new ReadSubmitInspectCompainData(GlobalData.submitComplainDataArrayList.get(position).getDisplayName(), "N/A", GlobalData.submitComplainDataArrayList.get(position).getQuestionId(), GlobalData.submitComplainDataArrayList.get(position).getDisplayOrder(), GlobalData.submitComplainDataArrayList.get(position).getUrl(), GlobalData.submitComplainDataArrayList.get(position).getOrginal_url()));
                    }
                }
                // N/A becomes the only active icon.
                finalViewHolder.notActive.setImageResource(R.drawable.na_active);
                finalViewHolder.thumsDown.setImageResource(R.drawable.bad_deactive);
                finalViewHolder.thumsUp.setImageResource(R.drawable.good_deactive);
            }
        });

        return convertView;
    }

    /**
     * Row views cached per list row and kept in the row view's tag, so a recycled row skips the
     * view lookups; every bind resets visibility, enabled state and listeners on these views.
     */
    private class ViewHolder {
        TextView question;
        ImageView notActive, thumsUp, thumsDown, comment, cameraImage;
        FrameLayout frameLayout;
        ProgressBar progressBar;
    }

}
