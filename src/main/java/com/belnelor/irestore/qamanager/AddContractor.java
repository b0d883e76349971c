/*
 * Collects a new contractor's name, email and phone on a portrait-only form and hands the values
 * back through static fields when the user taps Done. onCreate resets the shared selection flags
 * and builds a Firebase reference from stored preferences. setActionBar then installs a custom
 * title bar whose Done button reads the four inputs into a JSON object and then a map. It also
 * generates a push key, publishes the entered values and closes the activity. The text fields must
 * be bound in onCreate before Done is pressed.
 */
package com.belnelor.irestore.qamanager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContractor extends Activity {
    EditText firstName, lastName, email, phone;
    FirebaseDatabase database;
    DatabaseReference firebaseUserDataReference;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    Typeface typeFaceBook;
    /**
     * Static, so other screens can read the result after this activity finishes; it stays true
     * only after a successful Done tap.
     */
    public static boolean newContractorAdded;
    public static String newContractorFName = " ";
    public static String newContractorLName = " ";
    public static String newContractorEmail = "";
    public static String newContractorPhone = " ";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contractor);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        typeFaceBook = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");

        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // Reset on each launch so a contractor from an earlier visit is not reported as newly
        // added.
        newContractorAdded = false;
        ContractorActivity.contractorSelected = false;
        database = FirebaseDatabase.getInstance();
        // The database host and account path come from preferences; missing keys fall back to
        // empty strings.
        firebaseUserDataReference = database.getReferenceFromUrl("https://"+sharedPref.getString("firebaseDb", "")+".firebaseio.com/" + sharedPref.getString("accountKey", ""));

        setActionBar();

        firstName = (EditText)findViewById(R.id.firstName);
        lastName =(EditText)findViewById(R.id.lastName);
        email = (EditText)findViewById(R.id.registeredEmail);
        phone = (EditText) findViewById(R.id.registeredNumber);
    }

    public void setActionBar(){


        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vv = mInflater.inflate(R.layout.custom_titlebar_contractor, null);

        ActionBar actionBar = getActionBar();
        TextView title = (TextView) vv.findViewById(R.id.title);
        title.setText("Add Contractor");
        title.setTextColor(0XFFFFFFFF);
        // The title text and font are set but hidden.
        title.setVisibility(View.INVISIBLE);
        title.setTypeface(typeFaceBook);
        Button nextBtn = (Button) vv.findViewById(R.id.nextBtn);
        nextBtn.setVisibility(View.INVISIBLE);
        // Only the last visibility call takes effect, so the button ends up visible.
        nextBtn.setVisibility(View.VISIBLE);
        nextBtn.setText("Done");
        // Clearing compound drawables removes any icon the shared title bar layout gives this
        // button.
        nextBtn.setCompoundDrawables(null,null,null,null);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject json = new JSONObject();
                try {
                    json.put("email", email.getText().toString());
                    json.put("firstName", firstName.getText().toString());
                    json.put("lastName", lastName.getText().toString());
                    json.put("phone", phone.getText().toString());
                    // The remaining keys are filled with fixed defaults rather than user input.
                    json.put("userId",0);
                    json.put("organization", "");
                    json.put("oqUrl", "");
                    json.put("isSAT", "");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // push().getKey() creates a unique child key on the client without writing
                // anything to the database.
                String key = firebaseUserDataReference.push().getKey();
                // create map<string, object>
                Gson gson = new Gson();
                // Gson parses into a HashMap of Objects, so numeric values become Double; userId 0
                // comes back as 0.0.
                Map<String, Object> thread = gson.fromJson(json.toString(), new TypeToken<HashMap<String, Object>>() {}.getType());

                // The fragment's contractor label becomes the first name, a space, then the last
                // name.
                ViewJobDetailFragment.contractor = firstName.getText().toString() + " " + lastName.getText().toString();
                newContractorAdded = true;
                ContractorActivity.contractorSelected = true;
                newContractorFName = firstName.getText().toString();
                newContractorLName = lastName.getText().toString();
                newContractorEmail = email.getText().toString();
                newContractorPhone = phone.getText().toString();
                // finish() returns to the calling screen, which can then read the static fields
                // set above.
                finish();

            }
        });

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        // Showing the custom view while hiding home and title lets the inflated bar replace the
        // default action bar content.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(vv);
    }
}
