/*
 * Shows the signed-in account's details from the app's private preferences on a portrait-only
 * screen with a custom title bar. onCreate loads the two fonts, builds the title bar, then fills
 * the text views and the picture, and setActionBar relies on typefaceBook already being loaded.
 * Each value is read from sharedPref with an empty or false default, so a missing key shows blank
 * text or leaves a role out instead of failing. The picture falls back to a bundled drawable when
 * the file is missing or cannot be decoded.
 */
package com.belnelor.irestore.qamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pkmmte.view.CircularImageView;

import java.io.File;

/**
 * The signed-in user's profile as stored at sign-in: name, e-mail, phone, the roles the account
 * holds, and the profile picture the dashboard cached as "<userID>.png".
 */
public class MyProfile extends AppCompatActivity {
    SharedPreferences sharedPref;
    Typeface typefaceBook, typefaceMedium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both fonts must be loaded before setActionBar runs, because it applies typefaceBook to
        // the title; moving that call above this point would hand it a null typeface.
        typefaceBook = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        setActionBar();

        TextView nameView = (TextView) findViewById(R.id.profile_name);
        TextView roleView = (TextView) findViewById(R.id.profile_role);
        TextView emailView = (TextView) findViewById(R.id.profile_email);
        TextView phoneView = (TextView) findViewById(R.id.profile_phone);
        // The two names are joined with a space and not trimmed, so with neither stored the view
        // shows a single space.
        nameView.setText(sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
        emailView.setText(sharedPref.getString("emailAddress", ""));
        phoneView.setText(sharedPref.getString("phoneNumber", ""));

        // Every role flag the account holds, in the order the dashboard tests them.
        StringBuilder roles = new StringBuilder();
        // keys and labels are parallel arrays: labels[i] is shown when the boolean stored under
        // keys[i] is true. For example, isAdmin and isInspector set gives "Admin, Inspector", and
        // no flags set leaves the role line empty.
        String[] keys = {"isAdmin", "isSupervisor", "isInspector", "isCrewLeader", "isContractor"};
        String[] labels = {"Admin", "Supervisor", "Inspector", "Crew Leader", "Contractor"};
        for (int i = 0; i < keys.length; i++) {
            if (sharedPref.getBoolean(keys[i], false)) {
                // The separator is added before every label but the first, so the text never ends
                // in a comma.
                if (roles.length() > 0) {
                    roles.append(", ");
                }
                roles.append(labels[i]);
            }
        }
        roleView.setText(roles.toString());
        nameView.setTypeface(typefaceMedium);
        roleView.setTypeface(typefaceBook);
        emailView.setTypeface(typefaceBook);
        phoneView.setTypeface(typefaceBook);

        CircularImageView imageView = (CircularImageView) findViewById(R.id.profile_image);
        // The file sits in a QAManager folder under the app's external pictures directory and is
        // named after the stored userID.
        File picture = new File(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "QAManager"),
                sharedPref.getString("userID", "") + ".png");
        // exists() is checked first, and a file that decodeFile cannot read also yields null, so
        // both cases show the bundled drawable.
        Bitmap bitmap = picture.exists() ? BitmapFactory.decodeFile(picture.getPath()) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.contractor);
        }
    }

    public void setActionBar() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_titlebar, null);
        ActionBar mActionBar = getSupportActionBar();
        TextView mTitleTextView = (TextView) v.findViewById(R.id.title);
        mTitleTextView.setText("My Profile");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTypeface(typefaceBook);
        Button nextButton = (Button) v.findViewById(R.id.nextBtn);
        // INVISIBLE rather than GONE, so the unused button still takes its space in the title bar
        // layout.
        nextButton.setVisibility(View.INVISIBLE);
        // Home, up and the default title are switched off so that only the custom view shows.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(v);
    }
}
