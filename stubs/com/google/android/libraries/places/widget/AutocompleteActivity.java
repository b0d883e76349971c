/* Stand-in for the Places SDK's AutocompleteActivity (not served here; the real one asks Google's
   servers): a screen built in code where the user types a place and confirms it with OK. The
   typed text is the place's address, returned when the IntentBuilder asked for it. Without
   Places.initialize it ends with RESULT_ERROR and a status, back ends with RESULT_CANCELED. */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.List;

/**
 * No suggestions are fetched or listed, unlike the real screen: whatever non-empty text the user
 * confirms comes back as the place, and of the requested fields only ADDRESS is ever filled.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private EditText query;
    private TextView error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AutocompleteActivityMode.OVERLAY.name().equals(getIntent().getStringExtra(Autocomplete.EXTRA_MODE))) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        }
        super.onCreate(savedInstanceState);
        if (!Places.isInitialized()) {
            setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "Places must be initialized.")));
            finish();
            return;
        }
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_DONE);
        query.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
        error = new TextView(this);
        error.setTextColor(Color.RED);
        error.setVisibility(View.GONE);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> submit());
        layout.addView(query);
        layout.addView(error);
        layout.addView(ok);
        setContentView(layout);
    }

    private void submit() {
        String text = query.getText().toString().trim();
        if (text.isEmpty()) {
            showError("Enter a place");
            return;
        }
        String[] names = getIntent().getStringArrayExtra(Autocomplete.EXTRA_FIELDS);
        List<String> fields = names == null ? Arrays.<String>asList() : Arrays.asList(names);
        Intent result = new Intent();
        if (fields.contains(Place.Field.ADDRESS.name())) {
            result.putExtra(Autocomplete.EXTRA_ADDRESS, text);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private void showError(String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }
}
