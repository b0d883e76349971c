/*
 * Shows the off-pavement surface types of a patch (concrete, lawn, road shoulder, gravel, brick
 * and other) and saves them as one patch record. Each type appears as a one-line summary of
 * length, width, area, depth and volume, and the patch also has a free-text comment. When started
 * with a patchID, onCreate fills the summaries from the entry at patchPosition in the static
 * InPavmentInfoActivity.patchArray. Tapping a type row opens OffPavementInfoActivity, and onResume
 * then redraws the summaries from the static OffPavementInfoActivity.offPavObject that both
 * screens share. Save stamps that object with an ID, comment, type and timestamps, stores it in
 * patchArray and closes the screen.
 */
package com.belnelor.irestore.qamanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.irestore.qamanager.global.GlobalData;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the six type rows and the comment row itself; the Save button and the dialog
 * button get their own anonymous listeners. It holds no patch data of its own. The record being
 * edited lives in OffPavementInfoActivity.offPavObject and the saved list in
 * InPavmentInfoActivity.patchArray, both static and shared with other screens.
 */
public class OffPavementActivity extends Activity implements OnClickListener{
    /**
     * Font loaded once from the app's assets in onCreate and applied to the labels, values, title
     * bar and dialog. It is null until then, so anything styled with it must run after that load.
     */
    private Typeface typeface;
    /**
     * Tappable rows, one per surface type; each opens the detail screen for its type through
     * onClick.
     */
    RelativeLayout concrete_layout,lawn_layout,roadShoulder_layout,gravel_layout,brick_layout,other_layout;
    /**
     * Each value view shows a summary such as "L: 12.5,W: 4, A: 50,D: 0,V: 0". It keeps whatever
     * text it already has until a record with a non-empty length for that type is read.
     */
    TextView concreteLabel,concreteValue,lawnLabel,lawnValue,gravelLabel,gravelValue,roadShoulderLabel,roadShoulderValue,brickLabel,brickValue,otherLabel,otherValue,offPavCommnentsLabel;
    /**
     * Holds the comment shown on screen. It is filled from the saved patch, updated by the dialog
     * in ShowDialog, and read when Save writes the record.
     */
    EditText offPavCommnentsValue;
    LinearLayout offPavCommentsLayout;
    /**
     * ID of the patch being edited, taken from the intent. Null means a new patch, which decides
     * both how the ID is produced and whether Save replaces an entry or appends one.
     */
    String patchID;
    /**
     * Index of the patch in InPavmentInfoActivity.patchArray when editing. It is 0 if the intent
     * carries no patchPosition extra, and it is only used when patchID is non-null.
     */
    int patchPosition;
    /**
     * ID written to the record at Save time: the existing patchID when editing, otherwise a fresh
     * PATCH_ ID built from the stored phone number and the current time.
     */
    String newPatchId;
    /**
     * Private preferences file named by R.string.preference_file_key; only its phoneNumber entry
     * is read here, when building a new ID.
     */
    SharedPreferences sharedPref;
	/**
	 * Wires up the views and click handlers, then, for an existing patch, copies its stored
	 * measurements into the summary views before the title bar and fonts are set up. All six type
	 * blocks follow one scheme: read the five keys, default missing ones to empty text, and write
	 * a summary only when the length is non-empty. onResume runs right after this and repeats the
	 * same formatting from offPavObject, so for any type that object holds a length for, its
	 * values replace what is read here.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offpavment_patch_info);
        // Locks the screen to portrait, so turning the device does not switch this layout to
        // landscape.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // StrictMode exists from API 9, so only newer versions get a thread policy; permitAll lets
        // the main thread do disk or network work without StrictMode reporting it.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Loaded here, before setActionBar and setTypeface at the end of onCreate, because both of
        // them apply this font.
        typeface = Typeface.createFromAsset(getAssets(),"AvenirLTStd-Medium.otf");
        // Opened here so the Save handler can read the phone number for new IDs.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Finds the six type rows and the comment row. The IDs come from offpavment_patch_info,
        // and a missing one would leave a null field, making the listener calls below fail.
        concrete_layout = (RelativeLayout) findViewById(R.id.concrete_layout);
        lawn_layout = (RelativeLayout) findViewById(R.id.lawn_layout);
        roadShoulder_layout = (RelativeLayout) findViewById(R.id.roadShoulder_layout);
        gravel_layout = (RelativeLayout) findViewById(R.id.gravel_layout);
        brick_layout = (RelativeLayout) findViewById(R.id.brick_layout);
        other_layout = (RelativeLayout) findViewById(R.id.other_layout);
        offPavCommentsLayout = (LinearLayout)findViewById(R.id.offPavCommentsLayout);

        concreteLabel = (TextView) findViewById(R.id.concreteLabel);
        lawnLabel = (TextView) findViewById(R.id.lawnLabel);
        gravelLabel = (TextView) findViewById(R.id.gravelLabel);
        roadShoulderLabel = (TextView) findViewById(R.id.roadShoulderLabel);
        brickLabel = (TextView) findViewById(R.id.brickLabel);
        otherLabel= (TextView) findViewById(R.id.otherLabel);

        // Value views receive the formatted summaries; the label views above only get the font.
        concreteValue = (TextView) findViewById(R.id.concreteValue);
        lawnValue = (TextView) findViewById(R.id.lawnValue);
        gravelValue = (TextView) findViewById(R.id.gravelValue);
        roadShoulderValue = (TextView) findViewById(R.id.roadShoulderValue);
        brickValue = (TextView) findViewById(R.id.brickValue);
        otherValue = (TextView) findViewById(R.id.otherValue);
        offPavCommnentsLabel = (TextView) findViewById(R.id.offPavCommnentsLabel);
        offPavCommnentsValue = (EditText) findViewById(R.id.offPavCommnentsValue);

        // All seven rows share this activity's onClick, which tells them apart by view ID.
        concrete_layout.setOnClickListener(this);
        lawn_layout.setOnClickListener(this);
        roadShoulder_layout.setOnClickListener(this);
        gravel_layout.setOnClickListener(this);
        brick_layout.setOnClickListener(this);
        other_layout.setOnClickListener(this);
        offPavCommentsLayout.setOnClickListener(this);
        // Without extras, or without a patchID among them, the screen starts as a new patch and
        // nothing is read from patchArray.
        Bundle extras = getIntent().getExtras();
        if(extras !=null){
            patchID = extras.getString("patchID");
            // Bundle.getInt returns 0 when the key is missing, so an edit launched without a
            // position reads the first patch.
            patchPosition = extras.getInt("patchPosition");
            if(patchID!= null) {
                // A JSONException here, such as one from patchPosition being outside patchArray,
                // jumps to the catch. The types after the failing read then keep their current
                // text; the order is concrete, gravel, lawn, brick, other, road shoulder, then
                // comments.
                try {
                    String concreteLength,concreteWidth,concreteDepth,concreteArea,concreteVolume;
                    // Each key is checked with has() first, so a type that was never measured
                    // yields empty strings instead of a JSONException.
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("concreteLength")){
                        concreteLength = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("concreteLength");
                    }
                    else{
                        concreteLength = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("concreteWidth")){
                        concreteWidth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("concreteWidth");
                    }
                    else{
                        concreteWidth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("concreteDepth")){
                        concreteDepth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("concreteDepth");
                    }
                    else{
                        concreteDepth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("concreteArea")){
                        concreteArea = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("concreteArea");
                    }
                    else{
                        concreteArea = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("concreteVolume")){
                        concreteVolume = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("concreteVolume");
                    }
                    else{
                        concreteVolume = "";
                    }
                    // The length alone decides whether the type is shown. Width and area then go
                    // straight into BigDecimal, which throws NumberFormatException on empty or
                    // non-numeric text. That is not a JSONException, so this try block does not
                    // catch it.
                    if(!concreteLength.isEmpty()){
                        String depthvalue = concreteDepth;
                        String volumevalue = concreteVolume;
                        // Depth and volume are shown as stored, except that the zero spellings
                        // "0", "0.0" and "0.00" are shortened to "0". Any other value, such as
                        // "2.50", keeps its trailing zeros because it does not pass through
                        // BigDecimal.
                        if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                            depthvalue = "0";
                        }
                        if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                            volumevalue = "0";
                        }
                        // Worked example: length "12.50", width "4.0", area "50.000", depth "0.00"
                        // and volume "0" give "L: 12.5,W: 4, A: 50,D: 0,V: 0". stripTrailingZeros
                        // drops the zeros, and toPlainString keeps "50" from being printed as
                        // "5E+1". Only the separator before the area carries a space.
                        concreteValue.setText("L: "+new BigDecimal(concreteLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(concreteWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(concreteArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                    }

                    // Gravel uses the same keys with the gravel prefix, and the same empty
                    // defaults and zero handling as concrete.
                    String gravelLength,gravelWidth,gravelDepth,gravelArea,gravelVolume;
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("gravelLength")){
                        gravelLength = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("gravelLength");
                    }
                    else{
                        gravelLength = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("gravelWidth")){
                        gravelWidth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("gravelWidth");
                    }
                    else{
                        gravelWidth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("gravelDepth")){
                        gravelDepth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("gravelDepth");
                    }
                    else{
                        gravelDepth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("gravelArea")){
                        gravelArea = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("gravelArea");
                    }
                    else{
                        gravelArea = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("gravelVolume")){
                        gravelVolume = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("gravelVolume");
                    }
                    else{
                        gravelVolume = "";
                    }
                    if(!gravelLength.isEmpty()){
                        String depthvalue = gravelDepth;
                        String volumevalue = gravelVolume;
                        if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                            depthvalue = "0";
                        }
                        if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                            volumevalue = "0";
                        }
                        gravelValue.setText("L: "+new BigDecimal(gravelLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(gravelWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(gravelArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                    }

                    // Lawn follows the same scheme; its prefix matches the OffPavType value the
                    // lawn row sends in onClick.
                    String lawnLength,lawnWidth,lawnDepth,lawnArea,lawnVolume;
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("lawnLength")){
                        lawnLength = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("lawnLength");
                    }
                    else{
                        lawnLength = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("lawnWidth")){
                        lawnWidth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("lawnWidth");
                    }
                    else{
                        lawnWidth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("lawnDepth")){
                        lawnDepth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("lawnDepth");
                    }
                    else{
                        lawnDepth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("lawnArea")){
                        lawnArea = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("lawnArea");
                    }
                    else{
                        lawnArea = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("lawnVolume")){
                        lawnVolume = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("lawnVolume");
                    }
                    else{
                        lawnVolume = "";
                    }
                    if(!lawnLength.isEmpty()){
                        String depthvalue = lawnDepth;
                        String volumevalue = lawnVolume;
                        if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                            depthvalue = "0";
                        }
                        if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                            volumevalue = "0";
                        }
                        lawnValue.setText("L: "+new BigDecimal(lawnLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(lawnWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(lawnArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                    }

                    // Brick block, following the same scheme as the blocks above.
                    String brickLength,brickWidth,brickDepth,brickArea,brickVolume;
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("brickLength")){
                        brickLength = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("brickLength");
                    }
                    else{
                        brickLength = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("brickWidth")){
                        brickWidth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("brickWidth");
                    }
                    else{
                        brickWidth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("brickDepth")){
                        brickDepth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("brickDepth");
                    }
                    else{
                        brickDepth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("brickArea")){
                        brickArea = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("brickArea");
                    }
                    else{
                        brickArea = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("brickVolume")){
                        brickVolume = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("brickVolume");
                    }
                    else{
                        brickVolume = "";
                    }
                    if(!brickLength.isEmpty()){
                        String depthvalue = brickDepth;
                        String volumevalue = brickVolume;
                        if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                            depthvalue = "0";
                        }
                        if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                            volumevalue = "0";
                        }
                        brickValue.setText("L: "+new BigDecimal(brickLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(brickWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(brickArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                    }

                    // Other block, following the same scheme; only the key prefix and the target
                    // view differ.
                    String otherLength,otherWidth,otherDepth,otherArea,otherVolume;
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("otherLength")){
                        otherLength = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("otherLength");
                    }
                    else{
                        otherLength = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("otherWidth")){
                        otherWidth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("otherWidth");
                    }
                    else{
                        otherWidth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("otherDepth")){
                        otherDepth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("otherDepth");
                    }
                    else{
                        otherDepth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("otherArea")){
                        otherArea = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("otherArea");
                    }
                    else{
                        otherArea = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("otherVolume")){
                        otherVolume = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("otherVolume");
                    }
                    else{
                        otherVolume = "";
                    }
                    if(!otherLength.isEmpty()){
                        String depthvalue = otherDepth;
                        String volumevalue = otherVolume;
                        if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                            depthvalue = "0";
                        }
                        if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                            volumevalue = "0";
                        }
                        otherValue.setText("L: "+new BigDecimal(otherLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(otherWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(otherArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                    }

                    // Road shoulder block, read last among the types, so any earlier exception
                    // leaves it unfilled.
                    String roadShoulderLength,roadShoulderWidth,roadShoulderDepth,roadShoulderArea,roadShoulderVolume;
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("roadShoulderLength")){
                        roadShoulderLength = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("roadShoulderLength");
                    }
                    else{
                        roadShoulderLength = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("roadShoulderWidth")){
                        roadShoulderWidth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("roadShoulderWidth");
                    }
                    else{
                        roadShoulderWidth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("roadShoulderDepth")){
                        roadShoulderDepth = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("roadShoulderDepth");
                    }
                    else{
                        roadShoulderDepth = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("roadShoulderArea")){
                        roadShoulderArea = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("roadShoulderArea");
                    }
                    else{
                        roadShoulderArea = "";
                    }
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("roadShoulderVolume")){
                        roadShoulderVolume = InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("roadShoulderVolume");
                    }
                    else{
                        roadShoulderVolume = "";
                    }
                    if(!roadShoulderLength.isEmpty()){
                        String depthvalue = roadShoulderDepth;
                        String volumevalue = roadShoulderVolume;
                        if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                            depthvalue = "0";
                        }
                        if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                            volumevalue = "0";
                        }
                        roadShoulderValue.setText("L: "+new BigDecimal(roadShoulderLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(roadShoulderWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(roadShoulderArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                    }
                    // The comment is copied into the editable field only when the patch has a
                    // comments key; otherwise the field keeps its layout text.
                    if(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).has("comments")) {
                        offPavCommnentsValue.setText(InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("comments"));
                    }
                } catch (JSONException e) {
                    // The exception is only logged; the screen still opens with whatever was
                    // filled before the failure.
                    e.printStackTrace();
                }
            }
        }
        // Both calls use the typeface and views obtained above, so they must stay after those
        // steps.
        setActionBar();
        setTypeface();
    }
    /**
     * Applies the shared font to every label and value view. It relies on findViewById having
     * found each of them in onCreate.
     */
    private void setTypeface(){
        otherLabel.setTypeface(typeface);
        otherValue.setTypeface(typeface);
        brickLabel.setTypeface(typeface);
        brickValue.setTypeface(typeface);
        gravelLabel.setTypeface(typeface);
        gravelValue.setTypeface(typeface);
        roadShoulderLabel.setTypeface(typeface);
        roadShoulderValue.setTypeface(typeface);
        lawnLabel.setTypeface(typeface);
        lawnValue.setTypeface(typeface);
        concreteLabel.setTypeface(typeface);
        concreteValue.setTypeface(typeface);
        offPavCommnentsLabel.setTypeface(typeface);
        offPavCommnentsValue.setTypeface(typeface);
    }
    /**
     * Replaces the standard action bar with a custom view whose next button becomes Save. The Save
     * handler finalizes the record: it checks that offPavObject has data, decides the ID and
     * stamps the fields. It then either overwrites the patch at patchPosition or appends a new one
     * and reorders the whole list by creation time.
     */
    public void setActionBar(){
        LayoutInflater inflator = (LayoutInflater)  this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the action bar takes it as its custom view at the end of this
        // method.
        View v = inflator.inflate(R.layout.custom_titlebarnew, null);

        ActionBar actionBar = getActionBar();
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setTypeface(typeface);
        tv.setText("Off Pavement");
        tv.setVisibility(View.VISIBLE);


        Button nextBtn = (Button)v.findViewById(R.id.nextBtn);
        nextBtn.setTypeface(typeface);
        Button cancelBtn = (Button)v.findViewById(R.id.cancelBtn);
        // INVISIBLE rather than GONE hides the cancel button while keeping its space in the title
        // bar layout.
        cancelBtn.setVisibility(View.INVISIBLE);
        // The layout's next button is relabelled and reused as the Save action.
        nextBtn.setText("Save");
        nextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no offPavObject at all, a tap does nothing and the screen stays open.
                if (OffPavementInfoActivity.offPavObject == null) {

                }
                else if (OffPavementInfoActivity.offPavObject.length() == 0) {
                    // An object with no keys means no type was entered, so nothing is saved and
                    // the screen stays open.
                    Toast.makeText(OffPavementActivity.this, "Please enter the values for at least one type.", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The date and the 24-hour clock, for example "20240307210507".
                    SimpleDateFormat sdfPhoto = new SimpleDateFormat("yyyyMMddHHmmss");
                    String date = sdfPhoto.format(new Date());
                    // An empty string is used when no phone number was stored, which gives IDs of
                    // the form PATCH__yyyyMMddHHmmss.
                    String phoneNumber = sharedPref.getString("phoneNumber", "");

                    // Editing keeps the original ID so the stored record keeps its identity. A new
                    // patch gets PATCH_, then the phone number, an underscore and the 14-digit
                    // time.
                    if (patchID == null) {
                        newPatchId = "PATCH_" + phoneNumber + "_" + date;
                    } else {
                        newPatchId = patchID;
                    }

                    try {
                        // These puts modify the shared static object in place, so the same object,
                        // now carrying the ID, comment, type and timestamps, is what goes into
                        // patchArray.
                        OffPavementInfoActivity.offPavObject.put("patchID", newPatchId);
                        // The comment is read from the on-screen field at the moment of saving, so
                        // edits made in the dialog are stored only here.
                        OffPavementInfoActivity.offPavObject.put("comments", offPavCommnentsValue.getText().toString());
                        OffPavementInfoActivity.offPavObject.put("patchType", "Off Pavement");
                        // dateModified is refreshed on every save, for new and existing patches
                        // alike.
                        OffPavementInfoActivity.offPavObject.put("dateModified", GlobalData.returnISO());
                        if (patchID != null) {
                            // The creation time is carried over from the stored entry. getString
                            // throws JSONException if that entry lacks dateCreated, and then the
                            // replacement on the next line does not happen.
                            OffPavementInfoActivity.offPavObject.put("dateCreated", InPavmentInfoActivity.patchArray.getJSONObject(patchPosition).getString("dateCreated"));
                            // put with an index overwrites that slot, so the edited patch keeps
                            // its position. The list is not re-sorted, since the creation time it
                            // is ordered by stays the same.
                            InPavmentInfoActivity.patchArray.put(patchPosition, OffPavementInfoActivity.offPavObject);
                        } else {
                            // A new patch gets its creation and modification times from the same
                            // helper, called twice.
                            OffPavementInfoActivity.offPavObject.put("dateCreated", GlobalData.returnISO());
                            // Appended at the end first, then moved into place by the sort below.
                            InPavmentInfoActivity.patchArray.put(OffPavementInfoActivity.offPavObject);
                            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                            JSONArray sortedJsonArray = new JSONArray();

                            // JSONArray offers no sort, so its objects are copied into a List for
                            // Collections.sort.
                            for (int i = 0; i < InPavmentInfoActivity.patchArray.length(); i++) {
                                jsonValues.add(InPavmentInfoActivity.patchArray.getJSONObject(i));
                            }
                            // newest patches first
                            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                                // Orders entries by dateCreated parsed to milliseconds. Because
                                // b's time is compared with a's, a later creation time sorts
                                // earlier. For example, if a was created 1000 ms after b, a's time
                                // is larger, the result is negative, and a comes before b.
                                @Override
                                public int compare(JSONObject a, JSONObject b) {
                                    Integer valA = 0;
                                    Integer valB = 0;
                                    // The pattern treats Z as a literal letter, so the text is
                                    // read in the device's default time zone. A new format object
                                    // is made for each comparison.
                                    DateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    try {
                                        // A missing dateCreated, or text that does not fit the
                                        // pattern, throws here and is caught below.
                                        return Long.valueOf(oldFormat.parse(b.getString("dateCreated")).getTime()).compareTo(Long.valueOf(oldFormat.parse(a.getString("dateCreated")).getTime()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A failed parse makes the two entries compare as equal.
                                    // Collections.sort is stable, so such entries keep their
                                    // relative order from the array.
                                    return 0;
                                }
                            });
                            // The list has the same length as patchArray, so every sorted object
                            // is copied into the new array in order.
                            for (int i = 0; i < InPavmentInfoActivity.patchArray.length(); i++) {
                                sortedJsonArray.put(jsonValues.get(i));
                            }
                            // The static field is pointed at the new array rather than reordered
                            // in place, so any code still holding the old array reference sees the
                            // unsorted one.
                            InPavmentInfoActivity.patchArray = sortedJsonArray;
                        }

                    } catch (JSONException ex) {
                        // On a JSON error the record may already carry some of the new fields
                        // without having been stored; the error is only logged.
                        ex.printStackTrace();
                    }
                    // finish runs after the try block whether or not it failed, so Save always
                    // closes this screen once offPavObject has data.
                    finish();
                }
            }
        });

        // Hides the app icon and default title so only the custom view is shown.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);

    }

    /**
     * Each type row opens OffPavementInfoActivity with an OffPavType extra naming the type. The
     * values are the same prefixes this class uses for its keys, such as "roadShoulder" for
     * roadShoulderLength. The comment row instead opens the dialog on this screen.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch(v.getId()) {
            case R.id.lawn_layout:
                i = new Intent(this,OffPavementInfoActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is set on each launch. This activity is not finished
                // here, so when it is shown again onResume redraws the summaries.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("OffPavType","lawn");
                startActivity(i);
                break;
            case R.id.roadShoulder_layout:
                i = new Intent(this,OffPavementInfoActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("OffPavType","roadShoulder");
                startActivity(i);
                break;
            case R.id.concrete_layout:
                i = new Intent(this,OffPavementInfoActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("OffPavType","concrete");
                startActivity(i);
                break;
            case R.id.gravel_layout:
                i = new Intent(this,OffPavementInfoActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("OffPavType","gravel");
                startActivity(i);
                break;
            case R.id.brick_layout:
                i = new Intent(this,OffPavementInfoActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("OffPavType","brick");
                startActivity(i);
                break;
            case R.id.other_layout:
                i = new Intent(this,OffPavementInfoActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("OffPavType","other");
                startActivity(i);
                break;
            // Passes the current comment, trimmed, as the dialog's starting text. "TEXT" selects
            // the non-numeric field, and the unit is empty because comments have none.
            case R.id.offPavCommentsLayout:
                String offPavCommnetsText = offPavCommnentsValue.getText().toString().trim();
                ShowDialog("Comments", "TEXT", offPavCommnetsText,"");
                break;
        }
    }
    /**
     * Runs after onCreate and again each time the screen returns to the front, such as after a
     * type has been edited in OffPavementInfoActivity. It redraws only types whose length in
     * offPavObject is non-empty. Other views are not cleared, so they keep either the values
     * loaded in onCreate or their layout text.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            // A null or key-less offPavObject leaves every summary as it is.
            if(OffPavementInfoActivity.offPavObject == null){
            }
            else if (OffPavementInfoActivity.offPavObject.length() == 0) {
            }
            else {
                // Reads the same five keys per type as onCreate, but from the working object
                // offPavObject instead of the stored patch.
                String concreteLength,concreteWidth,concreteDepth,concreteArea,concreteVolume;
                if(OffPavementInfoActivity.offPavObject.has("concreteLength")){
                    concreteLength = OffPavementInfoActivity.offPavObject.getString("concreteLength");
                 }
                else{
                    concreteLength = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("concreteWidth")){
                    concreteWidth = OffPavementInfoActivity.offPavObject.getString("concreteWidth");
                }
                else{
                    concreteWidth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("concreteDepth")){
                    concreteDepth = OffPavementInfoActivity.offPavObject.getString("concreteDepth");
                }
                else{
                    concreteDepth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("concreteArea")){
                    concreteArea = OffPavementInfoActivity.offPavObject.getString("concreteArea");
                }
                else{
                    concreteArea = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("concreteVolume")){
                    concreteVolume = OffPavementInfoActivity.offPavObject.getString("concreteVolume");
                }
                else{
                    concreteVolume = "";
                }
                // Same rule as in onCreate: the length alone gates the summary, width and area
                // must parse as decimals, and zero spellings of depth and volume collapse to "0".
                if(!concreteLength.isEmpty()){
                    String depthvalue = concreteDepth;
                    String volumevalue = concreteVolume;
                    if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                        depthvalue = "0";
                    }
                    if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                        volumevalue = "0";
                    }
                    // A parse failure here throws NumberFormatException, which the catch-all at
                    // the end of this method swallows without logging. The types after it in this
                    // order are then left unrefreshed.
                    concreteValue.setText("L: "+new BigDecimal(concreteLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(concreteWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(concreteArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                }

                String gravelLength,gravelWidth,gravelDepth,gravelArea,gravelVolume;
                if(OffPavementInfoActivity.offPavObject.has("gravelLength")){
                    gravelLength = OffPavementInfoActivity.offPavObject.getString("gravelLength");
                }
                else{
                    gravelLength = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("gravelWidth")){
                    gravelWidth = OffPavementInfoActivity.offPavObject.getString("gravelWidth");
                }
                else{
                    gravelWidth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("gravelDepth")){
                    gravelDepth = OffPavementInfoActivity.offPavObject.getString("gravelDepth");
                }
                else{
                    gravelDepth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("gravelArea")){
                    gravelArea = OffPavementInfoActivity.offPavObject.getString("gravelArea");
                }
                else{
                    gravelArea = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("gravelVolume")){
                    gravelVolume = OffPavementInfoActivity.offPavObject.getString("gravelVolume");
                }
                else{
                    gravelVolume = "";
                }
                // Gravel is refreshed second, with the same formatting.
                if(!gravelLength.isEmpty()){
                    String depthvalue = gravelDepth;
                    String volumevalue = gravelVolume;
                    if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                        depthvalue = "0";
                    }
                    if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                        volumevalue = "0";
                    }
                    gravelValue.setText("L: "+new BigDecimal(gravelLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(gravelWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(gravelArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                }

                String lawnLength,lawnWidth,lawnDepth,lawnArea,lawnVolume;
                if(OffPavementInfoActivity.offPavObject.has("lawnLength")){
                    lawnLength = OffPavementInfoActivity.offPavObject.getString("lawnLength");
                }
                else{
                    lawnLength = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("lawnWidth")){
                    lawnWidth = OffPavementInfoActivity.offPavObject.getString("lawnWidth");
                }
                else{
                    lawnWidth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("lawnDepth")){
                    lawnDepth = OffPavementInfoActivity.offPavObject.getString("lawnDepth");
                }
                else{
                    lawnDepth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("lawnArea")){
                    lawnArea = OffPavementInfoActivity.offPavObject.getString("lawnArea");
                }
                else{
                    lawnArea = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("lawnVolume")){
                    lawnVolume = OffPavementInfoActivity.offPavObject.getString("lawnVolume");
                }
                else{
                    lawnVolume = "";
                }
                // Lawn is refreshed third, with the same formatting.
                if(!lawnLength.isEmpty()){
                    String depthvalue = lawnDepth;
                    String volumevalue = lawnVolume;
                    if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                        depthvalue = "0";
                    }
                    if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                        volumevalue = "0";
                    }
                    lawnValue.setText("L: "+new BigDecimal(lawnLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(lawnWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(lawnArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                }

                String brickLength,brickWidth,brickDepth,brickArea,brickVolume;
                if(OffPavementInfoActivity.offPavObject.has("brickLength")){
                    brickLength = OffPavementInfoActivity.offPavObject.getString("brickLength");
                }
                else{
                    brickLength = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("brickWidth")){
                    brickWidth = OffPavementInfoActivity.offPavObject.getString("brickWidth");
                }
                else{
                    brickWidth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("brickDepth")){
                    brickDepth = OffPavementInfoActivity.offPavObject.getString("brickDepth");
                }
                else{
                    brickDepth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("brickArea")){
                    brickArea = OffPavementInfoActivity.offPavObject.getString("brickArea");
                }
                else{
                    brickArea = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("brickVolume")){
                    brickVolume = OffPavementInfoActivity.offPavObject.getString("brickVolume");
                }
                else{
                    brickVolume = "";
                }
                // Brick is refreshed fourth, with the same formatting.
                if(!brickLength.isEmpty()){
                    String depthvalue = brickDepth;
                    String volumevalue = brickVolume;
                    if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                        depthvalue = "0";
                    }
                    if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                        volumevalue = "0";
                    }
                    brickValue.setText("L: "+new BigDecimal(brickLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(brickWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(brickArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                }

                String otherLength,otherWidth,otherDepth,otherArea,otherVolume;
                if(OffPavementInfoActivity.offPavObject.has("otherLength")){
                    otherLength = OffPavementInfoActivity.offPavObject.getString("otherLength");
                }
                else{
                    otherLength = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("otherWidth")){
                    otherWidth = OffPavementInfoActivity.offPavObject.getString("otherWidth");
                }
                else{
                    otherWidth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("otherDepth")){
                    otherDepth = OffPavementInfoActivity.offPavObject.getString("otherDepth");
                }
                else{
                    otherDepth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("otherArea")){
                    otherArea = OffPavementInfoActivity.offPavObject.getString("otherArea");
                }
                else{
                    otherArea = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("otherVolume")){
                    otherVolume = OffPavementInfoActivity.offPavObject.getString("otherVolume");
                }
                else{
                    otherVolume = "";
                }
                // Other is refreshed fifth, with the same formatting.
                if(!otherLength.isEmpty()){
                    String depthvalue = otherDepth;
                    String volumevalue = otherVolume;
                    if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                        depthvalue = "0";
                    }
                    if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                        volumevalue = "0";
                    }
                    otherValue.setText("L: "+new BigDecimal(otherLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(otherWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(otherArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                }

                String roadShoulderLength,roadShoulderWidth,roadShoulderDepth,roadShoulderArea,roadShoulderVolume;
                if(OffPavementInfoActivity.offPavObject.has("roadShoulderLength")){
                    roadShoulderLength = OffPavementInfoActivity.offPavObject.getString("roadShoulderLength");
                }
                else{
                    roadShoulderLength = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("roadShoulderWidth")){
                    roadShoulderWidth = OffPavementInfoActivity.offPavObject.getString("roadShoulderWidth");
                }
                else{
                    roadShoulderWidth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("roadShoulderDepth")){
                    roadShoulderDepth = OffPavementInfoActivity.offPavObject.getString("roadShoulderDepth");
                }
                else{
                    roadShoulderDepth = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("roadShoulderArea")){
                    roadShoulderArea = OffPavementInfoActivity.offPavObject.getString("roadShoulderArea");
                }
                else{
                    roadShoulderArea = "";
                }
                if(OffPavementInfoActivity.offPavObject.has("roadShoulderVolume")){
                    roadShoulderVolume = OffPavementInfoActivity.offPavObject.getString("roadShoulderVolume");
                }
                else{
                    roadShoulderVolume = "";
                }
                // Road shoulder is refreshed last, so any earlier exception skips it.
                if(!roadShoulderLength.isEmpty()){
                    String depthvalue = roadShoulderDepth;
                    String volumevalue = roadShoulderVolume;
                    if(depthvalue.equalsIgnoreCase("0")||depthvalue.equalsIgnoreCase("0.0")||depthvalue.equalsIgnoreCase("0.00")) {
                        depthvalue = "0";
                    }
                    if(volumevalue.equalsIgnoreCase("0")||volumevalue.equalsIgnoreCase("0.0")||volumevalue.equalsIgnoreCase("0.00")) {
                        volumevalue = "0";
                    }
                    roadShoulderValue.setText("L: "+new BigDecimal(roadShoulderLength).stripTrailingZeros().toPlainString()+","+"W: "+new BigDecimal(roadShoulderWidth).stripTrailingZeros().toPlainString()+", "+"A: "+new BigDecimal(roadShoulderArea).stripTrailingZeros().toPlainString()+","+"D: "+depthvalue+","+"V: "+volumevalue);
                }
            }
        }
        catch(Exception e){

        }

    }
    /**
     * Shows a full-window entry dialog for one value. The type argument picks the field: any
     * string containing NUMERIC gives a signed decimal number field, anything else a multi-line
     * text field. Only the name "Comments" has an effect on confirm; for any other name the dialog
     * just closes.
     */
    private void ShowDialog(final String name, String type, String value, String unit){
        // Built with the app's Theme_Dialog style and the values_dialog layout. Every view below
        // is looked up inside the dialog, not the activity.
        final Dialog dialog = new Dialog(OffPavementActivity.this, R.style.Theme_Dialog);
        LayoutInflater inflater = LayoutInflater.from(OffPavementActivity.this);
        final View view = inflater.inflate(R.layout.values_dialog, null);
        // The window's attributes object is set to MATCH_PARENT in both directions before the
        // content view is attached.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(view);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Enter Value");
        dialogTitle.setTypeface(typeface);
        final EditText inputValues = (EditText)dialog.findViewById(R.id.inputValues);
        final TextView unitValue = (TextView)dialog.findViewById(R.id.unitValue);
        // The unit label is hidden for comments, which have no unit; any other name shows it.
        if(name.equalsIgnoreCase("Comments")){
            unitValue.setVisibility(View.GONE);
        }
        else{
            unitValue.setVisibility(View.VISIBLE);
        }
        // An empty starting value leaves the field as the layout defines it.
        if(!value.isEmpty()) {
            inputValues.setText(value);
        }
        inputValues.setVisibility(View.VISIBLE);
        TextView dialogLabel = (TextView) dialog.findViewById(R.id.label);
        dialogLabel.setText(name);
        dialogLabel.setTypeface(typeface, Typeface.BOLD);

        // Asks for the soft keyboard to be shown when the dialog window opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        if(type.contains("NUMERIC")){
            inputValues.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            // The key listener limits typing to digits, a point and a minus sign; the order of
            // those characters is not checked.
            inputValues.setKeyListener(DigitsKeyListener.getInstance("0123456789.-"));
            // Puts the cursor after any pre-filled text.
            inputValues.setSelection(inputValues.getText().toString().length());
        }
        else{
            // Any type without NUMERIC, including the TEXT used for comments, takes this
            // multi-line branch.
            inputValues.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inputValues.setSelection(inputValues.getText().toString().length());
        }
        TextView resetBtn = (TextView)dialog.findViewById(R.id.resetBtn);
        resetBtn.setTypeface(typeface);
        // The resetBtn view acts as the confirm action. For comments it copies the typed text into
        // the screen's comment field, and in every case it closes the dialog.
        resetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(name.equalsIgnoreCase("Comments")){
                    // Only the on-screen field changes here; the comment reaches offPavObject when
                    // Save is pressed.
                    offPavCommnentsValue.setText(inputValues.getText().toString());
                }
                dialog.dismiss();
            }
        });

        // Until the resetBtn view is tapped, nothing typed reaches the comment field.
        dialog.show();
    }
}
