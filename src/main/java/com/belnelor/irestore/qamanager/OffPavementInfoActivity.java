/*
 * Collects the length, width and optional depth of one off-pavement surface type, derives area and
 * volume from them, and keeps all five values in a static JSON object under keys prefixed by that
 * type. onCreate binds the views, reloads any earlier values for the type named in the
 * "OffPavType" extra, and builds the title bar whose Save button writes the values back. Tapping
 * an editable row goes through onClick to ShowDialog, whose confirm handlers update the row's text
 * and recompute area and volume on screen only. Save then validates length and width, copies every
 * value view into offPavObject and finishes the screen. FootageDetailActivity.patchEditable, read
 * in setActionBar and ShowDialog, decides whether any of this can be edited.
 */
package com.belnelor.irestore.qamanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one off-pavement type, chosen by the "OffPavType" extra; the activity is itself the
 * click listener for its editable rows.
 */
public class OffPavementInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Tappable rows. The length, width and depth rows get click listeners and are enabled or
     * disabled together in setActionBar, while the area and volume rows only display results
     * computed in the dialog handlers.
     */
    LinearLayout offPav_LengthLayout, offPav_WidthLayout, offPavPatchThicknessLayout, offPavPatchAreaLayout, offPavPatchDepthLayout, offPavPatchVolumeLayout;
    /**
     * Label and value views. The value views hold the text that Save parses with Double.valueOf,
     * so whatever the dialog writes into them has to stay a plain decimal string or be empty.
     */
    TextView offPav_lengthLabel, offPav_WidthLabel, offPav_patchThicknessLabel, offPav_patchAreaLabel,
            offPav_lengthValue, offPav_WidthValue, offPav_patchThicknessValue, offPav_patchAreaValue, offPav_patchDepthLabel,
            offPav_patchDepthValue, offPav_patchVolumeLabel, offPav_patchVolumeValue;
    /**
     * offPavType is the extra read in onCreate. Its value, compared without regard to case, picks
     * the key prefix (concrete, gravel, brick, lawn, other, roadShoulder) used for both reading
     * and writing.
     */
    String offPavType, patchID, newPatchId;
    /**
     * Scratch values parsed from the length, width and depth views each time area and volume are
     * recomputed. Every handler reassigns them before reading them, so they carry nothing between
     * dialogs.
     */
    Float l,w,d;
    int patchPosition;
    /**
     * Loaded once in onCreate and applied in setTypeface, setActionBar and each dialog, so it has
     * to be set before any of those runs.
     */
    private Typeface typeface;
    SharedPreferences sharedPref;
    /**
     * Static and public, so it outlives the activity: values saved before finish() are still here
     * when the screen opens again, and onCreate reloads them. Each type writes under its own key
     * prefix, so entries for several types can sit side by side in this one object.
     */
    public static JSONObject offPavObject=new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_pavement_info);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Above API level 9 the thread policy is replaced with one that permits every operation,
        // so StrictMode does not flag disk or network work done on the main thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Read from the app assets once and kept for every view and dialog on this screen.
        typeface = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
        sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        offPav_LengthLayout = (LinearLayout) findViewById(R.id.offPav_LengthLayout);
        offPav_WidthLayout = (LinearLayout) findViewById(R.id.offPav_WidthLayout);
        offPavPatchThicknessLayout = (LinearLayout) findViewById(R.id.offPavPatchThicknessLayout);
        offPavPatchAreaLayout = (LinearLayout) findViewById(R.id.offPavPatchAreaLayout);
        offPavPatchDepthLayout = (LinearLayout) findViewById(R.id.offPavPatchDepthLayout);
        offPavPatchVolumeLayout = (LinearLayout) findViewById(R.id.offPavPatchVolumeLayout);

        offPav_lengthLabel = (TextView) findViewById(R.id.offPav_lengthLabel);
        offPav_WidthLabel = (TextView) findViewById(R.id.offPav_WidthLabel);
        offPav_patchThicknessLabel = (TextView) findViewById(R.id.offPav_patchThicknessLabel);
        offPav_patchAreaLabel = (TextView) findViewById(R.id.offPav_patchAreaLabel);
        offPav_patchDepthLabel = (TextView) findViewById(R.id.offPav_patchDepthLabel);
        offPav_patchVolumeLabel = (TextView) findViewById(R.id.offPav_patchVolumeLabel);

        offPav_lengthValue = (TextView) findViewById(R.id.offPav_LengthValue);
        offPav_WidthValue = (TextView) findViewById(R.id.offPav_WidthValue);
        offPav_patchThicknessValue = (TextView) findViewById(R.id.offPav_patchThicknessValue);
        offPav_patchAreaValue = (TextView) findViewById(R.id.offPav_patchAreaValue);
        offPav_patchDepthValue = (TextView) findViewById(R.id.offPav_patchDepthValue);
        offPav_patchVolumeValue = (TextView) findViewById(R.id.offPav_patchVolumeValue);

        // Only these three rows open the entry dialog. Area and volume are derived values, so
        // their rows get no listener.
        offPav_LengthLayout.setOnClickListener(this);
        offPav_WidthLayout.setOnClickListener(this);
        offPavPatchDepthLayout.setOnClickListener(this);

        // Without extras offPavType stays null and nothing is reloaded from offPavObject.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A value that matches none of the six prefixes leaves every view as the layout
            // defines it. A missing value makes the first equalsIgnoreCase throw; the catch below
            // absorbs that, with the same result.
            offPavType = extras.getString("OffPavType");

            // The catch swallows any exception without a message. For example, a key holding a
            // non-numeric value makes getDouble throw, which stops the filling at that field and
            // leaves the later fields of that type unset.
            try {
                if (offPavObject != null && offPavObject.length() != 0) { // If jsonobject is not empty, fill all the values from jsonobject

                    // Each type block reads the same five measures under its own prefix and shows
                    // only the keys that are present. Entries written by Save always carry all
                    // five keys.
                    if (offPavType.equalsIgnoreCase("concrete")) {
                        if (offPavObject.has("concreteLength")) {
                            // BigDecimal of the stored double and stripTrailingZeros turn 12.0
                            // into "12" and 12.50 into "12.5", matching how the dialog writes
                            // values. A double like 0.1 gives "0.1", not its full binary
                            // expansion.
                            offPav_lengthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("concreteLength")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("concreteWidth")) {
                            offPav_WidthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("concreteWidth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("concreteDepth")) {
                            offPav_patchDepthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("concreteDepth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("concreteVolume")) {
                            offPav_patchVolumeValue.setText(BigDecimal.valueOf(offPavObject.getDouble("concreteVolume")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("concreteArea")) {
                            offPav_patchAreaValue.setText(BigDecimal.valueOf(offPavObject.getDouble("concreteArea")).stripTrailingZeros().toPlainString());
                        }
                    }
                    // Same five-field reload for the "gravel" prefix. The type checks are separate
                    // if statements, but the six strings differ, so at most one block runs.
                    if (offPavType.equalsIgnoreCase("gravel")) {
                        if (offPavObject.has("gravelLength")) {
                            offPav_lengthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("gravelLength")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("gravelWidth")) {
                            offPav_WidthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("gravelWidth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("gravelDepth")) {
                            offPav_patchDepthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("gravelDepth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("gravelVolume")) {
                            offPav_patchVolumeValue.setText(BigDecimal.valueOf(offPavObject.getDouble("gravelVolume")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("gravelArea")) {
                            offPav_patchAreaValue.setText(BigDecimal.valueOf(offPavObject.getDouble("gravelArea")).stripTrailingZeros().toPlainString());
                        }
                    }
                    // Reload for the "brick" prefix, in the same field order as the blocks above.
                    if (offPavType.equalsIgnoreCase("brick")) {
                        if (offPavObject.has("brickLength")) {
                            offPav_lengthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("brickLength")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("brickWidth")) {
                            offPav_WidthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("brickWidth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("brickDepth")) {
                            offPav_patchDepthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("brickDepth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("brickVolume")) {
                            offPav_patchVolumeValue.setText(BigDecimal.valueOf(offPavObject.getDouble("brickVolume")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("brickArea")) {
                            offPav_patchAreaValue.setText(BigDecimal.valueOf(offPavObject.getDouble("brickArea")).stripTrailingZeros().toPlainString());
                        }
                    }
                    // Reload for the "lawn" prefix.
                    if (offPavType.equalsIgnoreCase("lawn")) {
                        if (offPavObject.has("lawnLength")) {
                            offPav_lengthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("lawnLength")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("lawnWidth")) {
                            offPav_WidthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("lawnWidth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("lawnDepth")) {
                            offPav_patchDepthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("lawnDepth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("lawnVolume")) {
                            offPav_patchVolumeValue.setText(BigDecimal.valueOf(offPavObject.getDouble("lawnVolume")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("lawnArea")) {
                            offPav_patchAreaValue.setText(BigDecimal.valueOf(offPavObject.getDouble("lawnArea")).stripTrailingZeros().toPlainString());
                        }
                    }
                    // Reload for the "other" prefix.
                    if (offPavType.equalsIgnoreCase("other")) {
                        if (offPavObject.has("otherLength")) {
                            offPav_lengthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("otherLength")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("otherWidth")) {
                            offPav_WidthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("otherWidth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("otherDepth")) {
                            offPav_patchDepthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("otherDepth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("otherVolume")) {
                            offPav_patchVolumeValue.setText(BigDecimal.valueOf(offPavObject.getDouble("otherVolume")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("otherArea")) {
                            offPav_patchAreaValue.setText(BigDecimal.valueOf(offPavObject.getDouble("otherArea")).stripTrailingZeros().toPlainString());
                        }
                    }
                    // The comparison ignores case, so an extra of "roadshoulder" also selects
                    // these keys, which keep their camel-case prefix.
                    if (offPavType.equalsIgnoreCase("roadShoulder")) {
                        if (offPavObject.has("roadShoulderLength")) {
                            offPav_lengthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("roadShoulderLength")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("roadShoulderWidth")) {
                            offPav_WidthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("roadShoulderWidth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("roadShoulderDepth")) {
                            offPav_patchDepthValue.setText(BigDecimal.valueOf(offPavObject.getDouble("roadShoulderDepth")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("roadShoulderVolume")) {
                            offPav_patchVolumeValue.setText(BigDecimal.valueOf(offPavObject.getDouble("roadShoulderVolume")).stripTrailingZeros().toPlainString());
                        }
                        if (offPavObject.has("roadShoulderArea")) {
                            offPav_patchAreaValue.setText(BigDecimal.valueOf(offPavObject.getDouble("roadShoulderArea")).stripTrailingZeros().toPlainString());
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Both calls come after the views are bound, because they set fonts on the fields assigned
        // above and enable or disable them.
        setActionBar();
        setTypeface();
    }

    /**
     * Applies the asset font to all twelve label and value views. The title bar and dialog views
     * get the font separately, where they are inflated.
     */
    private void setTypeface() {
        offPav_lengthLabel.setTypeface(typeface);
        offPav_WidthLabel.setTypeface(typeface);
        offPav_patchThicknessLabel.setTypeface(typeface);
        offPav_patchAreaLabel.setTypeface(typeface);
        offPav_lengthValue.setTypeface(typeface);
        offPav_WidthValue.setTypeface(typeface);
        offPav_patchThicknessValue.setTypeface(typeface);
        offPav_patchAreaValue.setTypeface(typeface);
        offPav_patchDepthLabel.setTypeface(typeface);
        offPav_patchVolumeLabel.setTypeface(typeface);
        offPav_patchDepthValue.setTypeface(typeface);
        offPav_patchVolumeValue.setTypeface(typeface);
    }

    /**
     * Replaces the action bar content with a custom title bar that carries a Save button, and uses
     * FootageDetailActivity.patchEditable to switch the screen between editable and read-only.
     * Save validates the current type's length and width, writes all five measures to
     * offPavObject, and closes the screen.
     */
    public void setActionBar() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so it is attached only when setCustomView installs it at
        // the end of this method.
        View v = inflator.inflate(R.layout.custom_titlebarnew, null);

        ActionBar mActionBar = getActionBar();

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setTypeface(typeface);
        title.setText("Off Pavement");
        title.setVisibility(View.VISIBLE);

        Button nextBtn = (Button) v.findViewById(R.id.nextBtn);
        nextBtn.setTypeface(typeface);
        // When editing is off, Save is hidden but keeps its layout space (INVISIBLE, not GONE),
        // and the three rows are disabled so that taps on them do not open the entry dialog.
        if (!FootageDetailActivity.patchEditable) {
            nextBtn.setVisibility(View.INVISIBLE);
            offPav_LengthLayout.setEnabled(false);
            offPavPatchDepthLayout.setEnabled(false);
            offPav_WidthLayout.setEnabled(false);
        } else {
            nextBtn.setVisibility(View.VISIBLE);
            offPav_LengthLayout.setEnabled(true);
            offPav_WidthLayout.setEnabled(true);
            offPavPatchDepthLayout.setEnabled(true);
        }
        // The layout's button is reused as Save. Its click handler below is the only place in this
        // class that writes offPavObject.
        nextBtn.setText("Save");
        Button cancelBtn = v.findViewById(R.id.cancelBtn);
        // Only Save is offered. Leaving with the back key writes nothing, so offPavObject keeps
        // its earlier values.
        cancelBtn.setVisibility(View.INVISIBLE);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each type block checks, in order, for an empty length, an empty width, a length
                // not above zero and a width not above zero. It stops at the first failure with a
                // toast and leaves the screen open. For example, length "0" with an empty width
                // gives "Please enter width", because emptiness is tested before sign.
                try {
                    if (offPavType.equalsIgnoreCase("concrete")) {
                        if (offPav_lengthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter length", Toast.LENGTH_LONG).show();
                            return;
                        } else if (offPav_WidthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter width", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_lengthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_lengthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Length should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_WidthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_WidthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Width should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            // Stored as doubles. On reload, onCreate turns them back into text
                            // through BigDecimal, so "12.5" saved here shows as "12.5" again.
                            offPavObject.put("concreteLength", Double.valueOf(offPav_lengthValue.getText().toString()));
                            offPavObject.put("concreteWidth", Double.valueOf(offPav_WidthValue.getText().toString()));
                            // Depth and volume are optional. An empty view is stored as 0 rather
                            // than left out, so every saved entry has all five keys.
                            if (offPav_patchDepthValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("concreteDepth",0.00);
                            } else {
                                offPavObject.put("concreteDepth", Double.valueOf(offPav_patchDepthValue.getText().toString()));
                            }
                            // Area is read as shown, having been set by a dialog from length and
                            // width or reloaded in onCreate.
                            offPavObject.put("concreteArea", Double.valueOf(offPav_patchAreaValue.getText().toString()));
                            if (offPav_patchVolumeValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("concreteVolume",0.00);
                            } else {
                                offPavObject.put("concreteVolume", Double.valueOf(offPav_patchVolumeValue.getText().toString()));
                            }

                            // Runs only after all five puts succeed. If a put throws, the catch at
                            // the end logs it and the screen stays open.
                            OffPavementInfoActivity.this.finish();
                        }
                    }
                    // Gravel writes the same five keys as concrete under its own prefix, with area
                    // put before depth. The order of puts makes no difference to the JSON object.
                    if (offPavType.equalsIgnoreCase("gravel")) {
                        if (offPav_lengthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter length", Toast.LENGTH_LONG).show();
                            return;
                        } else if (offPav_WidthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter width", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_lengthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_lengthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Length should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_WidthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_WidthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Width should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            offPavObject.put("gravelLength", Double.valueOf(offPav_lengthValue.getText().toString()));
                            offPavObject.put("gravelWidth", Double.valueOf(offPav_WidthValue.getText().toString()));
                            offPavObject.put("gravelArea", Double.valueOf(offPav_patchAreaValue.getText().toString()));
                            if (offPav_patchDepthValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("gravelDepth",0.00);
                            } else {
                                offPavObject.put("gravelDepth", Double.valueOf(offPav_patchDepthValue.getText().toString()));
                            }
                            if (offPav_patchVolumeValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("gravelVolume",0.00);
                            } else {
                                offPavObject.put("gravelVolume", Double.valueOf(offPav_patchVolumeValue.getText().toString()));
                            }
                            OffPavementInfoActivity.this.finish();
                        }
                    }
                    // Lawn uses the same four checks and five writes as concrete.
                    if (offPavType.equalsIgnoreCase("lawn")) {
                        if (offPav_lengthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter length", Toast.LENGTH_LONG).show();
                            return;
                        } else if (offPav_WidthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter width", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_lengthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_lengthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Length should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_WidthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_WidthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Width should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            offPavObject.put("lawnLength", Double.valueOf(offPav_lengthValue.getText().toString()));
                            offPavObject.put("lawnWidth", Double.valueOf(offPav_WidthValue.getText().toString()));
                            offPavObject.put("lawnArea", Double.valueOf(offPav_patchAreaValue.getText().toString()));
                            if (offPav_patchDepthValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("lawnDepth",0.00);
                            } else {
                                offPavObject.put("lawnDepth", Double.valueOf(offPav_patchDepthValue.getText().toString()));
                            }
                            if (offPav_patchVolumeValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("lawnVolume",0.00);
                            } else {
                                offPavObject.put("lawnVolume", Double.valueOf(offPav_patchVolumeValue.getText().toString()));
                            }
                            OffPavementInfoActivity.this.finish();
                        }
                    }
                    // Brick uses the same four checks and five writes.
                    if (offPavType.equalsIgnoreCase("brick")) {
                        if (offPav_lengthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter length", Toast.LENGTH_LONG).show();
                            return;
                        } else if (offPav_WidthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter width", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_lengthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_lengthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Length should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_WidthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_WidthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Width should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            offPavObject.put("brickLength", Double.valueOf(offPav_lengthValue.getText().toString()));
                            offPavObject.put("brickWidth", Double.valueOf(offPav_WidthValue.getText().toString()));
                            offPavObject.put("brickArea", Double.valueOf(offPav_patchAreaValue.getText().toString()));
                            if (offPav_patchDepthValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("brickDepth",0.00);
                            } else {
                                offPavObject.put("brickDepth", Double.valueOf(offPav_patchDepthValue.getText().toString()));
                            }
                            if (offPav_patchVolumeValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("brickVolume",0.00);
                            } else {
                                offPavObject.put("brickVolume", Double.valueOf(offPav_patchVolumeValue.getText().toString()));
                            }
                            OffPavementInfoActivity.this.finish();
                        }
                    }
                    // Road shoulder uses the same four checks and five writes, again matched
                    // without regard to case.
                    if (offPavType.equalsIgnoreCase("roadShoulder")) {
                        if (offPav_lengthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter length", Toast.LENGTH_LONG).show();
                            return;
                        } else if (offPav_WidthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter width", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_lengthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_lengthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Length should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_WidthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_WidthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Width should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            offPavObject.put("roadShoulderLength", Double.valueOf(offPav_lengthValue.getText().toString()));
                            offPavObject.put("roadShoulderWidth", Double.valueOf(offPav_WidthValue.getText().toString()));
                            offPavObject.put("roadShoulderArea", Double.valueOf(offPav_patchAreaValue.getText().toString()));
                            if (offPav_patchDepthValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("roadShoulderDepth",0.00);
                            } else {
                                offPavObject.put("roadShoulderDepth", Double.valueOf(offPav_patchDepthValue.getText().toString()));
                            }
                            if (offPav_patchVolumeValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("roadShoulderVolume",0.00);
                            } else {
                                offPavObject.put("roadShoulderVolume", Double.valueOf(offPav_patchVolumeValue.getText().toString()));
                            }
                            OffPavementInfoActivity.this.finish();
                        }
                    }
                    // Last block, for "other". A type that matches none of the six blocks passes
                    // through with no toast and no save, and the screen stays open.
                    if (offPavType.equalsIgnoreCase("other")) {
                        if (offPav_lengthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter length", Toast.LENGTH_LONG).show();
                            return;
                        } else if (offPav_WidthValue.getText().toString().trim().isEmpty()) {
                            Toast.makeText(OffPavementInfoActivity.this, "Please enter width", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_lengthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_lengthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Length should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!offPav_WidthValue.getText().toString().trim().isEmpty() && Double.valueOf(offPav_WidthValue.getText().toString().trim()) <= 0) {
                            Toast.makeText(OffPavementInfoActivity.this, "Width should be greater then zero", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            offPavObject.put("otherLength", Double.valueOf(offPav_lengthValue.getText().toString()));
                            offPavObject.put("otherWidth", Double.valueOf(offPav_WidthValue.getText().toString()));
                            offPavObject.put("otherArea", Double.valueOf(offPav_patchAreaValue.getText().toString()));
                            if (offPav_patchDepthValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("otherDepth",0.00);
                            } else {
                                offPavObject.put("otherDepth", Double.valueOf(offPav_patchDepthValue.getText().toString()));
                            }
                            if (offPav_patchVolumeValue.getText().toString().trim().isEmpty()) {
                                offPavObject.put("otherVolume",0.00);
                            } else {
                                offPavObject.put("otherVolume", Double.valueOf(offPav_patchVolumeValue.getText().toString()));
                            }
                            OffPavementInfoActivity.this.finish();
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here. It is printed to the log and the user
                    // sees no message.
                    e.printStackTrace();
                }
            }
        });
        // Hides the icon and the default title so that only the custom view shows.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(v);
    }

    /**
     * Routes a tap on a row to the entry dialog. It passes the label, which later picks the value
     * view to update, and the row's current text as the starting value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.offPav_LengthLayout:
                ShowDialog("Length", "NUMERIC", offPav_lengthValue.getText().toString().trim());
                break;
            case R.id.offPav_WidthLayout:
                ShowDialog("Width", "NUMERIC", offPav_WidthValue.getText().toString().trim());
                break;
            case R.id.offPavPatchThicknessLayout:
                ShowDialog("Patch Thickness", "NUMERIC", offPav_patchThicknessValue.getText().toString());
                break;
            case R.id.offPavPatchDepthLayout:
                ShowDialog("Depth", "NUMERIC", offPav_patchDepthValue.getText().toString().trim());
                break;
        }
    }

    /**
     * Opens a full-window dialog to enter one measure, prefilled with value. Confirming with
     * Enter, Done or the reset button writes the cleaned value into the view chosen by name,
     * recomputes area and volume from all three views, and closes the dialog. Nothing reaches
     * offPavObject until Save.
     */
    private void ShowDialog(final String name, String inputType, String value) {
        // Fixed two-decimal pattern with US symbols, so the output always uses a dot and
        // BigDecimal can parse it under any device locale. Under a comma locale, 2.5 would format
        // as "2,50" and fail to parse.
        final DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        final Dialog dialog = new Dialog(OffPavementInfoActivity.this, R.style.Theme_Dialog);
        LayoutInflater inflater = LayoutInflater.from(OffPavementInfoActivity.this);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.values_dialog, null);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The content has to be set before dialog.findViewById, because the lookups below search
        // only that content.
        dialog.setContentView(dialogView);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Enter Value");
        dialogTitle.setTypeface(typeface);
        final EditText inputValues = (EditText) dialog.findViewById(R.id.inputValues);
        // The input is disabled when editing is off, a second guard alongside the disabled rows.
        if (FootageDetailActivity.patchEditable) {
            inputValues.setEnabled(true);
        } else {
            inputValues.setEnabled(false);
        }

        inputValues.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9, 2)});

        // An empty starting value leaves the field blank. Otherwise the cursor goes after the last
        // character, so typing appends to it.
        if (!value.isEmpty()) {
            inputValues.setText(value);
            inputValues.setSelection(value.length());
            inputValues.setSelection(inputValues.getText().toString().length());
        }
        inputValues.setVisibility(View.VISIBLE);
        final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            // Forces the soft keyboard up as the dialog opens. Both confirm handlers hide it again
            // before dismissing.
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        inputValues.requestFocus();
        TextView label = (TextView) dialog.findViewById(R.id.label);
        label.setText(name);
        label.setTypeface(typeface, Typeface.BOLD);
        // Asks the dialog window to show the keyboard when it gains focus, alongside the forced
        // toggle above.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Only "NUMERIC" requests are restricted. The key listener limits typing to digits, dot
        // and minus, so a negative sign is accepted here; for length and width it is rejected only
        // by Save's greater-than-zero check.
        if (inputType.contains("NUMERIC")) {
            inputValues.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            inputValues.setKeyListener(DigitsKeyListener.getInstance("0123456789" + "." + "-"));
            inputValues.setSelection(inputValues.getText().toString().length());
        }
        // The reset button confirms rather than resets; see its listener below.
        TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
        resetBtn.setTypeface(typeface);


        // Runs on the Enter key or the IME Done action. Returning false lets the default
        // editor-action handling run as well after the dialog is dismissed.
        inputValues.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // name is the label passed from onClick. Only Length, Width and Depth update a
                    // view, so any other name changes nothing before the recalculation.
                    if (name.equalsIgnoreCase("Length")) {
                        // "0.0" and "0.00" are shown as "0" directly; other zero forms like "0" or
                        // "00" go through BigDecimal, which gives "0" too. Input that is not a
                        // number, such as empty input, leaves the field blank.
                        if (!inputValues.getText().toString().equalsIgnoreCase("0.0") && !inputValues.getText().toString().equalsIgnoreCase("0.00")) {
                            offPav_lengthValue.setText(plainValue(inputValues.getText().toString()));
                        } else {
                            offPav_lengthValue.setText("0");
                        }
                    }
                    if (name.equalsIgnoreCase("Width")) {
                        if (!inputValues.getText().toString().equalsIgnoreCase("0.0") && !inputValues.getText().toString().equalsIgnoreCase("0.00")) {
                            offPav_WidthValue.setText(plainValue(inputValues.getText().toString()));
                        } else {
                            offPav_WidthValue.setText("0");
                        }
                    }
                    if (name.equalsIgnoreCase("Depth")) {
                        if (!inputValues.getText().toString().equalsIgnoreCase("0.0") && !inputValues.getText().toString().equalsIgnoreCase("0.00")) {
                            offPav_patchDepthValue.setText(plainValue(inputValues.getText().toString()));
                        } else {
                            offPav_patchDepthValue.setText("0");
                        }
                    }
                    // Area needs both length and width. If either is blank, area is cleared, so a
                    // stale area never remains after a measure is emptied. For example, length
                    // 12.5 and width 4 give 50.0, formatted as "50.00" and shown as "50".
                    if (!offPav_WidthValue.getText().toString().trim().isEmpty() && !offPav_lengthValue.getText().toString().trim().isEmpty()) {
                        l = Float.valueOf(offPav_lengthValue.getText().toString().trim());
                        w = Float.valueOf(offPav_WidthValue.getText().toString().trim());
                        // A product that rounds to zero at two decimals, such as 0.1 by 0.02 =
                        // 0.002, formats as "0.00" and is shown as "0".
                        if (!df.format((l * w)).equalsIgnoreCase("0.0") && !df.format((l * w)).equalsIgnoreCase("0.00")) {
                            offPav_patchAreaValue.setText(new BigDecimal(df.format((l * w))).stripTrailingZeros().toPlainString());
                        } else {
                            offPav_patchAreaValue.setText("0");
                        }
                    } else {
                        offPav_patchAreaValue.setText("");
                    }
                    // Volume also needs depth. A blank depth clears volume even while area is
                    // shown.
                    if (!offPav_WidthValue.getText().toString().trim().isEmpty() && !offPav_lengthValue.getText().toString().trim().isEmpty() && !offPav_patchDepthValue.getText().toString().trim().isEmpty()) {
                        l = Float.valueOf(offPav_lengthValue.getText().toString().trim());
                        w = Float.valueOf(offPav_WidthValue.getText().toString().trim());
                        // Parsed as Float, so the products carry float precision before
                        // DecimalFormat rounds them to two decimals with its default half-even
                        // rounding.
                        d = Float.valueOf(offPav_patchDepthValue.getText().toString().trim());
                        // volume in cubic yards
                        if (!df.format(((l * w * d) / 27)).equalsIgnoreCase("0.0") && !df.format(((l * w * d) / 27)).equalsIgnoreCase("0.00")) {
                            // For example, 12 by 9 by 3 is 324, and 324 / 27 = 12, formatted as
                            // "12.00" and shown as "12". 10 by 10 by 0.5 gives 1.85185..., shown
                            // as "1.85".
                            offPav_patchVolumeValue.setText(new BigDecimal(df.format(((l * w * d) / 27))).stripTrailingZeros().toPlainString());
                        } else {
                            offPav_patchVolumeValue.setText("0");
                        }
                    } else {
                        offPav_patchVolumeValue.setText("");
                    }
                    // Hides the keyboard before dismissing, since it was forced open when the
                    // dialog appeared.
                    mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);
                    dialog.dismiss();
                }
                return false;
            }
        });

        // Runs the same steps as confirming: it applies the typed text to the matching view,
        // recomputes area and volume, and closes the dialog. It does not restore the earlier
        // value.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.equalsIgnoreCase("Length")) {
                    if (!inputValues.getText().toString().equalsIgnoreCase("0.0") && !inputValues.getText().toString().equalsIgnoreCase("0.00")) {
                        offPav_lengthValue.setText(plainValue(inputValues.getText().toString()));
                    } else {
                        offPav_lengthValue.setText("0");
                    }
                }
                if (name.equalsIgnoreCase("Width")) {
                    if (!inputValues.getText().toString().equalsIgnoreCase("0.0") && !inputValues.getText().toString().equalsIgnoreCase("0.00")) {
                        offPav_WidthValue.setText(plainValue(inputValues.getText().toString()));
                    } else {
                        offPav_WidthValue.setText("0");
                    }
                }
                if (name.equalsIgnoreCase("Depth")) {
                    if (!inputValues.getText().toString().equalsIgnoreCase("0.0") && !inputValues.getText().toString().equalsIgnoreCase("0.00")) {
                        offPav_patchDepthValue.setText(plainValue(inputValues.getText().toString()));
                    } else {
                        offPav_patchDepthValue.setText("0");
                    }
                }
                // Same recalculation as in the editor handler. A change to either formula has to
                // be made in both places to keep them in step.
                if (!offPav_WidthValue.getText().toString().trim().isEmpty() && !offPav_lengthValue.getText().toString().trim().isEmpty()) {
                    l = Float.valueOf(offPav_lengthValue.getText().toString().trim());
                    w = Float.valueOf(offPav_WidthValue.getText().toString().trim());
                    if (!df.format((l * w)).equalsIgnoreCase("0.0") && !df.format((l * w)).equalsIgnoreCase("0.00")) {
                        offPav_patchAreaValue.setText(new BigDecimal(df.format((l * w))).stripTrailingZeros().toPlainString());
                    } else {
                        offPav_patchAreaValue.setText("0");
                    }
                } else {
                    offPav_patchAreaValue.setText("");
                }
                if (!offPav_WidthValue.getText().toString().trim().isEmpty() && !offPav_lengthValue.getText().toString().trim().isEmpty() && !offPav_patchDepthValue.getText().toString().trim().isEmpty()) {
                    l = Float.valueOf(offPav_lengthValue.getText().toString().trim());
                    w = Float.valueOf(offPav_WidthValue.getText().toString().trim());
                    d = Float.valueOf(offPav_patchDepthValue.getText().toString().trim());
                    // volume in cubic yards
                    if (!df.format(((l * w * d) / 27)).equalsIgnoreCase("0.0") && !df.format(((l * w * d) / 27)).equalsIgnoreCase("0.00")) {
                        offPav_patchVolumeValue.setText(new BigDecimal(df.format(((l * w * d) / 27))).stripTrailingZeros().toPlainString());
                    } else {
                        offPav_patchVolumeValue.setText("0");
                    }
                } else {
                    offPav_patchVolumeValue.setText("");
                }

                mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        // Shown last, after every listener is attached.
        dialog.show();
    }

    /**
     * Turns typed text into its shortest plain decimal form: "12.50" gives "12.5", "007" gives "7"
     * and "-0" gives "0". Text that BigDecimal cannot parse, such as "", "-" or ".", gives an
     * empty string, which leaves the field blank and so clears the derived area and volume.
     */
    private static String plainValue(String text) {
        try {
            return new BigDecimal(text).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
