/*
 * Shows the photo just taken or picked, lets the user type a comment, and then either goes back to
 * the camera or files the photo's URI and comment into one of several shared lists. The target
 * list is chosen by static flags in Global, always checked in the same order: targeted, quality,
 * compliance, deficiency, inspections, and otherwise the update list. The three simpler branches
 * store only the URI and comment. The other three build an Images record from the saved user
 * profile, a timestamp and coordinates. All state comes from static fields of Global and
 * AndroidCameraApi, so those must be set before this screen opens.
 */
package com.belnelor.irestore.qamanager.cutomCamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.adapter.ComplaintQuestionAdapter;
import com.belnelor.irestore.qamanager.global.GPSTracker;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import static com.belnelor.irestore.qamanager.Application.Global.bitmapComplianceMainImage;
import static com.belnelor.irestore.qamanager.Application.Global.bitmapDeficiency;
import static com.belnelor.irestore.qamanager.Application.Global.bitmapInspections;
import static com.belnelor.irestore.qamanager.Application.Global.bitmapOne;
import static com.belnelor.irestore.qamanager.Application.Global.bitmapQualityMainImage;
import static com.belnelor.irestore.qamanager.Application.Global.bitmapTargatedMainImage;
import static com.belnelor.irestore.qamanager.Application.Global.comment_images_array;
import static com.belnelor.irestore.qamanager.Application.Global.images_array;
import static com.belnelor.irestore.qamanager.Application.Global.images_array_compliance;
import static com.belnelor.irestore.qamanager.Application.Global.images_comment;
import static com.belnelor.irestore.qamanager.Application.Global.images_comment_compliance;
import static com.belnelor.irestore.qamanager.Application.Global.images_comment_targated;
import static com.belnelor.irestore.qamanager.Application.Global.images_comment_targated_compliance;
import static com.belnelor.irestore.qamanager.Application.Global.mImageCheck;
import static com.belnelor.irestore.qamanager.Application.Global.mImageCheckCompliance;
import static com.belnelor.irestore.qamanager.Application.Global.mImageChecktargeted;
import static com.belnelor.irestore.qamanager.Application.Global.mImageDeficiency;
import static com.belnelor.irestore.qamanager.Application.Global.mImageInspections;
import static com.belnelor.irestore.qamanager.Application.Global.showDefeciency_images_array;
import static com.belnelor.irestore.qamanager.Application.Global.showInspections_images_array;
import static com.belnelor.irestore.qamanager.Application.Global.update_images_array;
import static com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi.fromGallery;
import static com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi.imgTimeStamp;
import static com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi.thumbnailURL1;
import static com.belnelor.irestore.qamanager.global.GlobalData.mRole;
import static com.belnelor.irestore.qamanager.global.GlobalData.returnISO;

public class ShowPictureTakenActivity extends AppCompatActivity {
    ImageView photoView;
    static int count = 1;
    EditText comments;
    Typeface typeFace;

    static String commentsOne;
    static String commentsTwo;

    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture_taken);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The font is loaded before setActionBar runs, because setActionBar applies typeFace to
        // the title and the button.
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");

        // Holds the user profile (name, email, phone, userID) that buttonOnClick copies into each
        // Images record.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        setActionBar();
        photoView = (ImageView)findViewById(R.id.photoView);
        comments = (EditText)findViewById(R.id.comments);

        // Uses the same flag order as buttonOnClick, so the bitmap shown is the one whose URI and
        // comment get filed into the matching list.
        if (mImageChecktargeted){
            photoView.setImageBitmap(bitmapTargatedMainImage);
        }else if (mImageCheck){
            photoView.setImageBitmap(bitmapQualityMainImage);
        }else if (mImageCheckCompliance){
            photoView.setImageBitmap(bitmapComplianceMainImage);
        }else if (mImageDeficiency){
            photoView.setImageBitmap(bitmapDeficiency);
        }else if (mImageInspections){
            photoView.setImageBitmap(bitmapInspections);
        }else {
            photoView.setImageBitmap(bitmapOne);
        }


    }

    /**
     * Swaps the default action bar title for the inflated custom_titlebar view, with a fixed title
     * and the shared font. The layout's next button is hidden because this screen uses its own
     * discard and keep buttons.
     */
    public void setActionBar() {
        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_titlebar, null);
        ActionBar mActionBar = getSupportActionBar();
        TextView mTitleTextView = (TextView) v.findViewById(R.id.title);
        mTitleTextView.setText("Add comments and use");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTypeface(typeFace);
        Button nextButton = (Button) v.findViewById(R.id.nextBtn);
        nextButton.setTypeface(typeFace);
        nextButton.setVisibility(View.INVISIBLE);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(v);
    }

    /**
     * Both photo buttons call this handler, and it branches on the clicked view's id. Discard
     * opens a new camera screen. Keep files the photo, then opens FingerPaint.
     */
    public void buttonOnClick(View v){

        int getID = v.getId();

       if (getID == R.id.discardPhoto){

               // Starting a fresh AndroidCameraApi and finishing this screen lets the user retake
               // the photo without keeping this one on the back stack.
               Intent intent =new Intent();
               intent.setClass(ShowPictureTakenActivity.this,AndroidCameraApi.class);
               startActivity(intent);
               finish();

       } else if (getID == R.id.keepPhoto){
             new File(thumbnailURL1.getPath());
               String emailAddress = sharedPref.getString("emailAddress", "");
               String firstName = sharedPref.getString("firstName", "");
               String lastName = sharedPref.getString("lastName", "");
               String name = firstName+" "+lastName;
               String phoneNumber = sharedPref.getString("phoneNumber", "");
               String role = mRole;
               // If userID is missing or not numeric, Integer.valueOf throws
               // NumberFormatException. That happens before the try block below, so it is not
               // caught here.
               int userID = Integer.valueOf(sharedPref.getString("userID", ""));

               String IsoTime = returnISO();
               String img_time = "";
               // img_time gets one of three values. For a gallery photo with a timestamp, it is
               // the reformatted timestamp. For a gallery photo without one, it stays an empty
               // string. For a camera photo, it is the current ISO time from returnISO.
               if (fromGallery)
               {

                   if (imgTimeStamp!=null)
                   {
                        // The 'Z' is a quoted literal and both formats use the default time zone.
                        // The value is only reshaped, not converted to UTC.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

                       try {

                           // For example, a timestamp of the form yyyy:MM:dd HH:mm:ss has its date
                           // colons turned into dashes and its space replaced by T. It then gets
                           // .000Z appended, because the source has no milliseconds.
                           img_time = df.format(sdf.parse(imgTimeStamp));

                       } catch (ParseException e) {
                           e.printStackTrace();
                           // If the timestamp can't be parsed, the current ISO time is used
                           // instead, so the record still gets a time.
                           img_time = IsoTime;
                       }
                   }
               }
               else
               {
                   img_time = returnISO();
               }

               try {

                   // Every branch that doesn't throw reaches the FingerPaint launch below. The
                   // finish() calls in the first three branches only mark this activity to close;
                   // they don't end the method.
                   if (mImageChecktargeted){
                       comment_images_array.add(thumbnailURL1);
                       // The URI always goes into comment_images_array. The photocheckedcomplince
                       // flag from ComplaintQuestionAdapter only decides which comment list gets
                       // the text.
                       if (ComplaintQuestionAdapter.photocheckedcomplince){
                           images_comment_targated_compliance.add(comments.getText().toString());
                       }else {
                           images_comment_targated.add(comments.getText().toString());
                       }

                       finish();
                   }else if (mImageCheck) { // Add to quality arrays

                       // images_array and images_comment are appended together, so matching
                       // indexes pair a URI with its comment. The compliance pair below follows
                       // the same rule.
                       images_array.add(thumbnailURL1);
                       images_comment.add(comments.getText().toString());
                       finish();

                   }else if (mImageCheckCompliance){

                       images_array_compliance.add(thumbnailURL1);
                       images_comment_compliance.add(comments.getText().toString());
                       finish();
                   }else if (mImageDeficiency)
                   {
                        // The location is fetched before the gallery check but is used only for
                        // camera photos. Gallery photos take their coordinates from the intent.
                        Location myLocation = fetchLocation();

                        if (fromGallery)
                       {
                           // Gallery coordinates come from the imgLat and imgLng intent extras and
                           // default to 0 when absent. The URI string is passed in three argument
                           // positions, and the record is marked "new" and "ANDROID".
                           showDefeciency_images_array.add(new Images(thumbnailURL1.getName(), thumbnailURL1.toString(), thumbnailURL1.toString(), "new", false, comments.getText().toString(), thumbnailURL1.toString(), name, emailAddress, phoneNumber, role, "ANDROID", userID,img_time,getIntent().getDoubleExtra("imgLat",0),getIntent().getDoubleExtra("imgLng",0)));

                       }else
                       {
                           if (myLocation!=null)
                           {
                               showDefeciency_images_array.add(new Images(thumbnailURL1.getName(), thumbnailURL1.toString(), thumbnailURL1.toString(), "new", false, comments.getText().toString(), thumbnailURL1.toString(), name, emailAddress, phoneNumber, role, "ANDROID", userID,img_time,myLocation.getLatitude(),myLocation.getLongitude()));

                           }else
                           {
                               // With no location fix, the record is still saved, with coordinates
                               // 0.0, 0.0.
                               showDefeciency_images_array.add(new Images(thumbnailURL1.getName(), thumbnailURL1.toString(), thumbnailURL1.toString(), "new", false, comments.getText().toString(), thumbnailURL1.toString(), name, emailAddress, phoneNumber, role, "ANDROID", userID,img_time,0.0,0.0));
                           }

                       }

                   }else if (mImageInspections)
                    {

                        // Follows the same steps as the deficiency branch, but adds the record to
                        // showInspections_images_array.
                        Location myLocation = fetchLocation();

                        if (fromGallery)
                        {


                            showInspections_images_array.add(new Images(thumbnailURL1.getName(), thumbnailURL1.toString(), thumbnailURL1.toString(), "new", false, comments.getText().toString(), thumbnailURL1.toString(), name, emailAddress, phoneNumber, role, "ANDROID", userID,img_time,getIntent().getDoubleExtra("imgLat",0),getIntent().getDoubleExtra("imgLng",0)));



                        }
                        else
                        {
                            if (myLocation!=null)
                            {
                                showInspections_images_array.add(new Images(thumbnailURL1.getName(), thumbnailURL1.toString(), thumbnailURL1.toString(), "new", false, comments.getText().toString(), thumbnailURL1.toString(), name, emailAddress, phoneNumber, role, "ANDROID", userID,img_time,myLocation.getLatitude(),myLocation.getLongitude()));

                            }else
                            {
                                showInspections_images_array.add(new Images(thumbnailURL1.getName(), thumbnailURL1.toString(), thumbnailURL1.toString(), "new", false, comments.getText().toString(), thumbnailURL1.toString(), name, emailAddress, phoneNumber, role, "ANDROID", userID,img_time,0.0,0.0));


                            }

                        }

                    }
                   else { // Add to update arrays

                       // The fallback update branch builds records the same way as the deficiency
                       // and inspections branches.
                       Location myLocation = fetchLocation();


                       if (fromGallery)
                       {

                           update_images_array.add(new Images(thumbnailURL1.getName(), thumbnailURL1.toString(), thumbnailURL1.toString(), "new", false, comments.getText().toString(), thumbnailURL1.toString(), name, emailAddress, phoneNumber, role, "ANDROID", userID,img_time,getIntent().getDoubleExtra("imgLat",0),getIntent().getDoubleExtra("imgLng",0)));
                       }
                       else
                       {
                           update_images_array.size();

                           if (myLocation!=null)
                           {
                               update_images_array.add(new Images(thumbnailURL1.getName(), thumbnailURL1.toString(), thumbnailURL1.toString(), "new", false, comments.getText().toString(), thumbnailURL1.toString(), name, emailAddress, phoneNumber, role, "ANDROID", userID,img_time,myLocation.getLatitude(),myLocation.getLongitude()));

                           }else
                           {
                               update_images_array.add(new Images(thumbnailURL1.getName(), thumbnailURL1.toString(), thumbnailURL1.toString(), "new", false, comments.getText().toString(), thumbnailURL1.toString(), name, emailAddress, phoneNumber, role, "ANDROID", userID,img_time,0.0,0.0));

                           }


                       }


                   }


                   // Passes the URI as a string under "bitmapshow" so FingerPaint can load the
                   // same image.
                   Intent i = new Intent();
                   i.setClass(ShowPictureTakenActivity.this,FingerPaint.class);
                   i.putExtra("bitmapshow",thumbnailURL1.toString());
                   startActivity(i);
                   finish();

               } catch (Exception e) {
                   e.printStackTrace();
               }

       }
    }

    /**
     * Replaced with a new tracker on each fetchLocation call.
     */
    GPSTracker gps;

    /**
     * Creates a new GPSTracker each time and returns its current location. The result may be null,
     * and every caller checks for that before reading latitude and longitude.
     */
    public Location fetchLocation(){
        gps = new GPSTracker(ShowPictureTakenActivity.this);

        Location myLocation = gps.getLocation();
        gps.canGetLocation();

        return  myLocation;
    }
}
