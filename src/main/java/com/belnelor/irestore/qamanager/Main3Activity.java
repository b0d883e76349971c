/*
 * onCreate takes one of two paths: with a stored auth token and user id it forwards at once,
 * otherwise it builds the form and waits for the button. A tap runs signIn, which checks the
 * fields and the network, disables the button and sends one asynchronous JSON POST. The callback
 * re-enables the form first, then either saves the profile and forwards or shows a message in
 * errorView. The preferences object and its single editor are created before either path and are
 * shared by every method that reads or writes the profile.
 */
package com.belnelor.irestore.qamanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnelor.irestore.qamanager.Application.Global;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Sign-in screen, opened by SplashScreen. It posts the email and password to Global.login and
 * stores the returned profile and token in the preference_file_key preferences, under the keys
 * the other screens read, then opens JobListActivity. A stored profile skips straight to it.
 */
public class Main3Activity extends AppCompatActivity {
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    EditText emailField, passwordField;
    Button signInBtn;
    TextView errorView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor is created once here and reused by storeProfile, which commits it.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // Signed in before: the stored profile and token are used as they are.
        if (!sharedPref.getString("authToken", "").isEmpty() && !sharedPref.getString("userID", "").isEmpty()) {
            // The return skips building the form, so on this path the view fields stay null and no
            // method may touch them.
            openDashboard();
            return;
        }

        setContentView(R.layout.activity_main3);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Typeface typeFaceBook = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");

        emailField = (EditText) findViewById(R.id.signInEmail);
        passwordField = (EditText) findViewById(R.id.signInPassword);
        signInBtn = (Button) findViewById(R.id.signInBtn);
        errorView = (TextView) findViewById(R.id.signInError);
        progressBar = (ProgressBar) findViewById(R.id.signInProgress);
        emailField.setTypeface(typeFaceBook);
        passwordField.setTypeface(typeFaceBook);
        signInBtn.setTypeface(typeFaceBook);
        errorView.setTypeface(typeFaceBook);

        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        errorView.setVisibility(View.GONE);
        // The email is trimmed but the password is not, so spaces around a password are sent
        // exactly as typed.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // The checks run in order (email, password, network), and the first one that fails stops
        // the sign-in, marking its field or showing the error.
        if (email.isEmpty()) {
            emailField.setError(getString(R.string.sign_in_email_required));
            emailField.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            passwordField.setError(getString(R.string.sign_in_password_required));
            passwordField.requestFocus();
            return;
        }
        if (!Global.isNetworkAvailable(this)) {
            showError(getString(R.string.internet_error));
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-application", "QAM");
        StringEntity entity = null;
        try {
            JSONObject body = new JSONObject();
            body.put("email", email);
            body.put("password", password);
            entity = new StringEntity(body.toString(), "application/json", "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The button stays disabled until a callback calls signInDone, so a second tap cannot
        // start another request while one is pending.
        signInBtn.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        client.post(this, Global.login, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                signInDone();
                try {
                    JSONObject json = new JSONObject(responseString);
                    // A successful HTTP answer can still be a refusal. An "Error" of true shows
                    // the server's Message, or the generic text if Message is missing. A missing
                    // "Error" counts as success.
                    if (json.optBoolean("Error", false)) {
                        showError(json.optString("Message", getString(R.string.sign_in_failed)));
                    } else {
                        // storeProfile throws if user, token or a required user field is missing;
                        // the catch below then shows the generic failure and openDashboard is not
                        // reached.
                        storeProfile(json);
                        openDashboard();
                    }
                } catch (JSONException e) {
                    showError(getString(R.string.sign_in_failed));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                signInDone();
                // A refused sign-in (401) carries the server's reason in "Message"; no answer at
                // all means the server could not be reached.
                String message = getString(R.string.sign_in_failed);
                try {
                    // A null body, a body that is not JSON, or JSON without Message all throw here
                    // and leave the generic message in place.
                    message = new JSONObject(responseString).getString("Message");
                } catch (Exception e) {
                }
                showError(message);
            }
        });
    }

    /**
     * Keys and types as the readers use them: userID is a numeric string (Integer.valueOf),
     * the role flags are booleans, and the token goes under both "authToken" (loopj calls) and
     * "token" (HttpURLConnection calls).
     */
    private void storeProfile(JSONObject json) throws JSONException {
        JSONObject user = json.getJSONObject("user");
        String token = json.getString("token");
        // The numeric id is stored as its decimal string, so an id of 42 is saved as "42".
        editor.putString("userID", String.valueOf(user.getInt("id")));
        editor.putString("firstName", user.getString("firstName"));
        editor.putString("lastName", user.getString("lastName"));
        editor.putString("emailAddress", user.getString("email"));
        editor.putString("phoneNumber", user.getString("phone"));
        editor.putString("accountKey", user.getString("accountKey"));
        editor.putString("firebaseDb", user.getString("firebaseDb"));
        // The optional buckets default to an empty string and the role flags to false, so a flag
        // the server leaves out means that role is not granted.
        editor.putString("s3Bucket", user.optString("s3Bucket", ""));
        editor.putString("profilePicBucket", user.optString("profilePicBucket", ""));
        editor.putString("profilePicThumbnailsBucket", user.optString("profilePicThumbnailsBucket", ""));
        editor.putBoolean("isAdmin", user.optBoolean("isAdmin", false));
        editor.putBoolean("isSupervisor", user.optBoolean("isSupervisor", false));
        editor.putBoolean("isInspector", user.optBoolean("isInspector", false));
        editor.putBoolean("isCrewLeader", user.optBoolean("isCrewLeader", false));
        editor.putBoolean("isContractor", user.optBoolean("isContractor", false));
        editor.putString("authToken", token);
        editor.putString("token", token);
        // commit writes synchronously, so the values are on disk before openDashboard starts the
        // next screen that reads them.
        editor.commit();
    }

    /**
     * Both callbacks call this first, so the form is usable again whatever the outcome.
     */
    private void signInDone() {
        signInBtn.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    private void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    private void openDashboard() {
        startActivity(new Intent(Main3Activity.this, JobListActivity.class));
        // finish removes the sign-in screen from the back stack, so pressing Back on
        // JobListActivity does not return to it.
        finish();
    }
}
