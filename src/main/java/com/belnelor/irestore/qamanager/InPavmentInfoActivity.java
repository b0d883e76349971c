/*
 * Shows one in-pavement patch record from the static patchArray, lets the user edit its fields and
 * writes the record back. onCreate binds the views and, when the intent carries a patchID, fills
 * them from the array element at patchPosition. Tapping a row opens ShowDialog, which writes the
 * normalised entry back to that row and recomputes area as length times width and volume as length
 * times width times depth over 27. The Save button in the custom action bar checks length and
 * width, builds a new JSONObject, replaces or appends the entry (re-sorting on append) and
 * finishes. Editing is enabled or locked by the static flag FootageDetailActivity.patchEditable.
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
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.irestore.qamanager.global.GlobalData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that all tappable rows go through the single onClick switch below.
 */
public class InPavmentInfoActivity extends Activity implements OnClickListener{
	
	LinearLayout inPav_LengthLayout,inPav_WidthLayout,inPavPatchThicknessLayout,inPavPatchAreaLayout,inPavCommentsLayout,inPavContThicknessLayout,inPavPatchVolumeLayout,inPavPatchDepthLayout;
	TextView inPav_lengthLabel,inPav_WidthLabel,inPav_patchThicknessLabel,inPav_WidthValue,inPav_patchAreaLabel,inPav_patchAreaValue,inPav_patchThicknessValue,inPav_contThicknessValue,inPav_contThicknessLabel,inPav_patchDepthLabel,inPav_patchVolumeLabel,inPav_patchDepthValue,inPav_patchVolumeValue;
	TextView inPav_lengthValue,commentsLabel,commentsValue;
	private Typeface typeface;
	/**
	 * Static, so it outlives any one instance of the activity: onCreate reads the record to show
	 * from it, and Save writes to it. Saving a new patch assigns a newly sorted JSONArray to this
	 * field instead of changing the old array.
	 */
	public static JSONArray patchArray = new JSONArray();
	SharedPreferences sharedPref;
	/**
	 * patchID comes from the intent and is null for a new patch. newPatchId is the ID written on
	 * save: either patchID or a freshly generated value.
	 */
	String patchID,newPatchId;
	/**
	 * Rebuilt from scratch on every successful Save. Fields of the old record that this screen
	 * does not handle are not carried over.
	 */
	public JSONObject patchObject = null;
	/**
	 * Boxed scratch values that the dialog handlers reuse to compute area and volume. They are
	 * reparsed from the displayed text each time.
	 */
	Float length,width,depth;
	/**
	 * Index of the edited record in patchArray. It is read only when patchID is non-null, and set
	 * to 0 for a new patch.
	 */
	int patchPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inpavment_patch_info_n);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Switches off all StrictMode thread checks for this thread, so disk or network work on
		// the main thread raises no StrictMode violation. This is applied only above API level 9.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// One typeface loaded from assets. setTypeface, the action bar and each dialog reuse it.
		typeface = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
		// Read in setActionBar for the stored phoneNumber that goes into generated patch IDs.
		sharedPref = getSharedPreferences(getString(R.string.preference_file_key),Context.MODE_PRIVATE);
		
		inPav_LengthLayout = (LinearLayout)findViewById(R.id.inPav_LengthLayout);
		inPav_WidthLayout = (LinearLayout)findViewById(R.id.inPav_WidthLayout);
		inPavPatchThicknessLayout = (LinearLayout)findViewById(R.id.inPavPatchThicknessLayout);
		inPavPatchAreaLayout = (LinearLayout)findViewById(R.id.inPavPatchAreaLayout);
		inPavCommentsLayout = (LinearLayout)findViewById(R.id.inPavCommentsLayout);
		inPavContThicknessLayout = (LinearLayout)findViewById(R.id.inPavContThicknessLayout);
		inPavPatchVolumeLayout = (LinearLayout)findViewById(R.id.inPavPatchVolumeLayout);
		inPavPatchDepthLayout = (LinearLayout)findViewById(R.id.inPavPatchDepthLayout);
		
		commentsLabel = (TextView)findViewById(R.id.inPavCommnentsLabel);
		commentsValue = (TextView)findViewById(R.id.inPavCommnentsValue);
		
		inPav_lengthLabel = (TextView)findViewById(R.id.inPav_lengthLabel);
		inPav_WidthLabel = (TextView)findViewById(R.id.inPav_WidthLabel);
		inPav_patchThicknessLabel = (TextView)findViewById(R.id.inPav_patchThicknessLabel);
		inPav_patchAreaLabel = (TextView)findViewById(R.id.inPav_patchAreaLabel);
		inPav_contThicknessValue = (TextView)findViewById(R.id.inPav_contThicknessValue);
		inPav_contThicknessLabel = (TextView)findViewById(R.id.inPav_contThicknessLabel);
		inPav_patchDepthLabel = (TextView)findViewById(R.id.inPav_patchDepthLabel);
		inPav_patchVolumeLabel = (TextView)findViewById(R.id.inPav_patchVolumeLabel);
		
		inPav_lengthValue = (TextView)findViewById(R.id.inPav_LengthValue);
		inPav_WidthValue = (TextView)findViewById(R.id.inPav_WidthValue);
		inPav_patchThicknessValue = (TextView)findViewById(R.id.inPav_patchThicknessValue);
		inPav_patchAreaValue = (TextView)findViewById(R.id.inPav_patchAreaValue);
		inPav_patchDepthValue = (TextView)findViewById(R.id.inPav_patchDepthValue);
		inPav_patchVolumeValue = (TextView)findViewById(R.id.inPav_patchVolumeValue);
		
		// Only six rows get the listener. Area and volume are derived values, so their rows do not
		// open a dialog.
		inPav_LengthLayout.setOnClickListener(this);
		inPav_WidthLayout.setOnClickListener(this);
		inPavPatchDepthLayout.setOnClickListener(this);
		inPavPatchThicknessLayout.setOnClickListener(this);
		inPavCommentsLayout.setOnClickListener(this);
		inPavContThicknessLayout.setOnClickListener(this);
		
		// With no extras at all, patchID stays null and patchPosition keeps its default 0, so the
		// screen behaves as a new patch.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			patchID = b.getString("patchID");
			patchPosition = b.getInt("patchPosition");
		
			if (patchID == null) {
				patchPosition = 0;
				
			} else {
				// Length, width and area are read with getString and no has() check, so a missing
				// key throws JSONException. The catch then skips every field after it, and those
				// views keep their empty layout text.
				try {
					inPav_lengthValue.setText(patchArray.getJSONObject(patchPosition).getString("inPavementLength"));
					if (patchArray.getJSONObject(patchPosition).has("inPavementDepth")) {
						// A stored zero comes back as "0" or "0.0"; for example, Save writes the
						// Double 0.0, which getString returns as "0.0". Either form is shown as
						// "0".
						if (patchArray.getJSONObject(patchPosition).getString("inPavementDepth").equalsIgnoreCase("0") || patchArray.getJSONObject(patchPosition).getString("inPavementDepth").equalsIgnoreCase("0.0")) {
							inPav_patchDepthValue.setText("0");
						} else {
							inPav_patchDepthValue.setText(patchArray.getJSONObject(patchPosition).getString("inPavementDepth"));
						}
					}
					inPav_WidthValue.setText(patchArray.getJSONObject(patchPosition).getString("inPavementWidth"));
					if (patchArray.getJSONObject(patchPosition).has("inPavementThickness")) {
						if (patchArray.getJSONObject(patchPosition).getString("inPavementThickness").equalsIgnoreCase("0") || patchArray.getJSONObject(patchPosition).getString("inPavementThickness").equalsIgnoreCase("0.0")) {
							inPav_patchThicknessValue.setText("0");
						} else {
							inPav_patchThicknessValue.setText(patchArray.getJSONObject(patchPosition).getString("inPavementThickness"));
						}
					}
					if (patchArray.getJSONObject(patchPosition).has("inPavementContractorThickness")) {
						if (patchArray.getJSONObject(patchPosition).getString("inPavementContractorThickness").equalsIgnoreCase("0") || patchArray.getJSONObject(patchPosition).getString("inPavementContractorThickness").equalsIgnoreCase("0.0")) {
							inPav_contThicknessValue.setText("0");
						} else {
							inPav_contThicknessValue.setText(patchArray.getJSONObject(patchPosition).getString("inPavementContractorThickness"));
						}
					}
					inPav_patchAreaValue.setText(patchArray.getJSONObject(patchPosition).getString("inPavementArea"));
					if (patchArray.getJSONObject(patchPosition).has("inPavementVolume")) {
						if (patchArray.getJSONObject(patchPosition).getString("inPavementVolume").equalsIgnoreCase("0") || patchArray.getJSONObject(patchPosition).getString("inPavementVolume").equalsIgnoreCase("0.0")) {
							inPav_patchVolumeValue.setText("0");
						} else {
							inPav_patchVolumeValue.setText(patchArray.getJSONObject(patchPosition).getString("inPavementVolume"));
						}
					}
					// Comments are optional in the record and left blank when absent.
					if (patchArray.getJSONObject(patchPosition).has("comments")) {
						commentsValue.setText(patchArray.getJSONObject(patchPosition).getString("comments"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		// Must run after the view lookups above, because setActionBar enables or disables the row
		// layouts.
		setActionBar();
		setTypeface();
	}
	private void setTypeface(){
		inPav_lengthLabel.setTypeface(typeface);
		inPav_WidthLabel.setTypeface(typeface);
		inPav_patchThicknessLabel.setTypeface(typeface);
		inPav_patchAreaLabel.setTypeface(typeface);
		inPav_lengthValue.setTypeface(typeface);
		inPav_WidthValue.setTypeface(typeface);
		inPav_contThicknessValue.setTypeface(typeface);
		inPav_contThicknessLabel.setTypeface(typeface);
		inPav_patchThicknessValue.setTypeface(typeface);
		inPav_patchAreaValue.setTypeface(typeface);
		commentsLabel.setTypeface(typeface);
		commentsValue.setTypeface(typeface);
		inPav_patchDepthValue.setTypeface(typeface);
		inPav_patchVolumeValue.setTypeface(typeface);
		inPav_patchDepthLabel.setTypeface(typeface);
		inPav_patchVolumeLabel.setTypeface(typeface);
	}
	/**
	 * Returns "" for empty text, and otherwise the decimal without trailing zeros in plain
	 * notation. For example, "100" strips to 1E+2, which toPlainString prints as "100". Text
	 * BigDecimal cannot parse throws NumberFormatException to the caller.
	 */
	private String plainValue(String text){
		if(text.isEmpty()){
			return "";
		}
		return new BigDecimal(text).stripTrailingZeros().toPlainString();
	}
	/**
	 * Builds the custom title bar with the title, a Save button and a hidden cancel button. It
	 * also sets row editability, settles the ID to save under and attaches the Save handler.
	 */
	public void setActionBar() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(R.layout.custom_titlebarnew, null);
		ActionBar actionBar = getActionBar();
		
		TextView title = (TextView) mCustomView.findViewById(R.id.title);
		title.setTypeface(typeface);
		title.setText("In Pavement");
		title.setVisibility(View.VISIBLE);

		Button nextSign = (Button) mCustomView.findViewById(R.id.nextBtn);
		nextSign.setTypeface(typeface);
		// Read-only mode hides Save and disables the rows. For comments, the value view is
		// disabled rather than its row, so the comments row still opens the dialog, where
		// ShowDialog disables the input.
		if (!FootageDetailActivity.patchEditable) {
			nextSign.setVisibility(View.INVISIBLE);
			inPav_LengthLayout.setEnabled(false);
			inPav_WidthLayout.setEnabled(false);
			inPavPatchDepthLayout.setEnabled(false);
			inPavPatchThicknessLayout.setEnabled(false);
			commentsValue.setEnabled(false);
			inPavContThicknessLayout.setEnabled(false);
			
		} else {
			nextSign.setVisibility(View.VISIBLE);
			inPav_LengthLayout.setEnabled(true);
			inPavPatchDepthLayout.setEnabled(true);
			inPav_WidthLayout.setEnabled(true);
			inPavPatchThicknessLayout.setEnabled(true);
			inPavContThicknessLayout.setEnabled(true);
			
		}
	
		nextSign.setText("Save");
		Button cancelBtn = (Button) mCustomView.findViewById(R.id.cancelBtn);
		cancelBtn.setVisibility(View.INVISIBLE);

		// The date and the 24-hour clock, for example "PATCH_<phone>_20240307141530".
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

		// The ID is generated once, when the bar is built in onCreate, not at the moment Save is
		// pressed. The phone part is empty if no phoneNumber is stored.
		if (patchID == null) {
			newPatchId = "PATCH_" + sharedPref.getString("phoneNumber", "") + "_" + df.format(new Date());
		} else {
			newPatchId = patchID;
		}
		nextSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: length empty, width empty, length not positive, width
				// not positive. Only the first failure is reported, as a toast, and the screen
				// stays open.
				if (inPav_lengthValue.getText().toString().trim().isEmpty()){
					Toast.makeText(InPavmentInfoActivity.this, "Please enter length", Toast.LENGTH_LONG).show();
				} else if (inPav_WidthValue.getText().toString().trim().isEmpty()){
					Toast.makeText(InPavmentInfoActivity.this, "Please enter width", Toast.LENGTH_LONG).show();
				} else if (!inPav_lengthValue.getText().toString().trim().isEmpty() && Double.valueOf(inPav_lengthValue.getText().toString().trim()) <= 0){
					Toast.makeText(InPavmentInfoActivity.this, "Length should be greater then zero", Toast.LENGTH_LONG).show();
				} else if (!inPav_WidthValue.getText().toString().trim().isEmpty() && Double.valueOf(inPav_WidthValue.getText().toString().trim()) <= 0){
					Toast.makeText(InPavmentInfoActivity.this, "Width should be greater then zero", Toast.LENGTH_LONG).show();
				} else {
					// Optional numeric fields that are blank are stored as 0.0. Length, width and
					// area are always parsed from the displayed text.
					patchObject = new JSONObject();
					try {
						patchObject.put("inPavementLength", Double.valueOf(inPav_lengthValue.getText().toString()));
						patchObject.put("inPavementWidth", Double.valueOf(inPav_WidthValue.getText().toString()));
						if (inPav_patchDepthValue.getText().toString().trim().isEmpty()){
							patchObject.put("inPavementDepth", 0.0);
						} else {
							patchObject.put("inPavementDepth", Double.valueOf(inPav_patchDepthValue.getText().toString()));
						}
						if (inPav_patchThicknessValue.getText().toString().trim().isEmpty()){
							patchObject.put("inPavementThickness", 0.0);
						} else {
							patchObject.put("inPavementThickness", Double.valueOf(inPav_patchThicknessValue.getText().toString()));
						}
						if (inPav_contThicknessValue.getText().toString().trim().isEmpty()){
							patchObject.put("inPavementContractorThickness", 0.0);
						} else {
							patchObject.put("inPavementContractorThickness", Double.valueOf(inPav_contThicknessValue.getText().toString()));
						}
						patchObject.put("inPavementArea", Double.valueOf(inPav_patchAreaValue.getText().toString()));
						if (inPav_patchVolumeValue.getText().toString().trim().isEmpty()){
							patchObject.put("inPavementVolume", 0.0);
						} else {
							patchObject.put("inPavementVolume", Double.valueOf(inPav_patchVolumeValue.getText().toString()));
						}
						// Comments are stored as shown, without trimming. patchType is fixed for
						// this screen.
						patchObject.put("comments", commentsValue.getText().toString());
						patchObject.put("patchType", "In Pavement");
						patchObject.put("dateModified", GlobalData.returnISO());
						patchObject.put("patchID", newPatchId);

						// An edit keeps the record's original dateCreated and overwrites the same
						// index, so the order of the array does not change.
						if (patchID != null) {
							patchObject.put("dateCreated", patchArray.getJSONObject(patchPosition).getString("dateCreated"));
							patchArray.put(patchPosition, patchObject);
						} else {
							// A new record is stamped with the creation time, appended, and then
							// placed by the sort below.
							patchObject.put("dateCreated", GlobalData.returnISO());
							patchArray.put(patchObject);

							// Re-sort all patches so the newest created comes first
							List<JSONObject> jsonValues = new ArrayList<JSONObject>();
							JSONArray sortedJsonArray = new JSONArray();
							for (int i = 0; i < patchArray.length(); i++) {
								jsonValues.add(patchArray.getJSONObject(i));
							}
							// Sorts in descending dateCreated order. For example, with a created
							// at 10:00 and b at 11:00, longValB.compareTo(longValA) is positive,
							// so a sorts after b and the newest comes first. If either date fails
							// to parse, both fall-back values are 0 and the pair compares equal.
							// Collections.sort is stable, so such records keep their order
							// relative to each other.
							Collections.sort(jsonValues, new Comparator<JSONObject>() {
								@SuppressLint("SimpleDateFormat") 
								@Override
								public int compare(JSONObject a, JSONObject b) {
									Integer valA = 0;
									Integer valB = 0;
									// 'Z' is quoted as a literal, so times are parsed in the
									// device's default time zone. Both sides of a comparison use
									// the same zone, so the ordering is not affected.
									SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
									try {
										Long longValB = format.parse(b.getString("dateCreated")).getTime();
										Long longValA = format.parse(a.getString("dateCreated")).getTime();
										return longValB.compareTo(longValA);

									} catch (Exception e) {
										e.printStackTrace();
									}
									return valB.compareTo(valA);
								}
							});

							// jsonValues was filled from this same array, so both have the same
							// length and every index exists.
							for (int i = 0; i < patchArray.length(); i++) {
								sortedJsonArray.put(jsonValues.get(i));
							}
							// Other code that reads patchArray after this point sees the sorted
							// array.
							patchArray = sortedJsonArray;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs whether or not a JSONException was caught, so the activity closes in
					// both cases once validation has passed.
					finish();
				}
			}

		});

		// Hides the default home icon and title so that only the custom view appears in the bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(mCustomView);
	}
	/**
	 * Maps each row to a dialog label, input type, current text and unit. ShowDialog picks its
	 * target field by matching this label case-insensitively, so the label strings here and there
	 * must stay identical. Thickness values are passed without trimming.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.inPav_LengthLayout:
			ShowDialog("Length","NUMERIC",inPav_lengthValue.getText().toString().trim(),"ft");
			break;
		case R.id.inPav_WidthLayout:
			ShowDialog("Width","NUMERIC",inPav_WidthValue.getText().toString().trim(),"ft");
			break;
		case R.id.inPavPatchThicknessLayout:
			ShowDialog("Existing Thickness","NUMERIC",inPav_patchThicknessValue.getText().toString(),"in");
			break;
		case R.id.inPavCommentsLayout:
			ShowDialog("Comments","TEXT",commentsValue.getText().toString().trim(),"");
			break;
		case R.id.inPavContThicknessLayout:
			ShowDialog("Contractor Thickness","NUMERIC",inPav_contThicknessValue.getText().toString(),"in");
			break;
		case R.id.inPavPatchDepthLayout:
			ShowDialog("Depth","NUMERIC",inPav_patchDepthValue.getText().toString().trim(),"ft");
			break;
			}
		}
		
	
   
	/**
	 * Opens a full-screen entry dialog prefilled with previousValue. Both the Done/Enter action
	 * and the reset button commit the entry to the field chosen by name, recompute area and
	 * volume, hide the keyboard and close the dialog.
	 */
	private void ShowDialog(final String name,String type, String previousValue,String units){
		
		// US symbols make the decimal separator '.', so the formatted text can be parsed by
		// BigDecimal on any device locale. The result is rounded to two places, for example 3.333
		// becomes "3.33".
		final DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		final Dialog dialog = new Dialog(this,R.style.Theme_Dialog);
		final LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.values_dialog, null);
		
		// Changes the window's attribute object in place so the dialog fills the screen.
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.width = LayoutParams.MATCH_PARENT;
		wmlp.height = LayoutParams.MATCH_PARENT;
		
		dialog.setContentView(textEntryView);
		
		TextView dialogTitle = (TextView)dialog.findViewById(R.id.dialogTitle);
		dialogTitle.setText("Enter Value");
		dialogTitle.setTypeface(typeface);
		
		final EditText inputValues = (EditText)dialog.findViewById(R.id.inputValues);
		TextView unitValue = (TextView)dialog.findViewById(R.id.unitValue);
		// Only Comments hides the unit, and the two thickness rows show "in". The other rows keep
		// whatever unit text the dialog layout defines.
		if(name.equalsIgnoreCase("Comments")){
			unitValue.setVisibility(View.GONE);
		}else if(name.equalsIgnoreCase("Existing Thickness") || name.equalsIgnoreCase("Contractor Thickness")){
			unitValue.setVisibility(View.VISIBLE);
			unitValue.setText("in");
		}
		final InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Forces the soft keyboard open so the user can type at once.
		if (mgr != null) {
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
		
		inputValues.requestFocus();
		// In read-only mode the value is shown but cannot be changed.
		if(FootageDetailActivity.patchEditable){
			inputValues.setEnabled(true);
		}else{
			inputValues.setEnabled(false);
		}
		
		
		// The caret is placed after the prefilled text so that typing appends.
		if(!previousValue.isEmpty()){
	    	inputValues.setText(previousValue);
	    	inputValues.setSelection(inputValues.getText().toString().length());
	    }
		
		inputValues.setVisibility(View.VISIBLE);
		TextView label = (TextView)dialog.findViewById(R.id.label);
		label.setText(name);	
		label.setTypeface(typeface, Typeface.BOLD);
		
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		// Numeric rows accept only digits, '.' and '-', with a DecimalDigitsInputFilter(9, 2) as
		// the filter. The caret is moved to the end again after the input type changes.
		if(type.contains("NUMERIC")){
			inputValues.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			inputValues.setKeyListener(DigitsKeyListener.getInstance("0123456789.-"));
			inputValues.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(9, 2) });
			inputValues.setSelection(inputValues.getText().toString().length());
		}
		
		// Despite its name, its handler commits the typed value exactly like Done.
		TextView resetBtn = (TextView)dialog.findViewById(R.id.resetBtn);
		resetBtn.setTypeface(typeface);
		
		// Handles both a hardware Enter key event and the keyboard's Done action. Returning false
		// leaves the event unconsumed.
		inputValues.setOnEditorActionListener(new TextView.OnEditorActionListener() {       
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		        if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
		            if (name.equalsIgnoreCase("Length")) {
		            	// A typed zero with decimals is shown as "0". Any other value is
		            	// normalised by BigDecimal, for example "2.50" becomes "2.5" and "10.00"
		            	// becomes "10". Text BigDecimal cannot parse, such as "-" or ".", throws
		            	// an exception here. An empty input clears the field.
		            	if(inputValues.getText().toString().equalsIgnoreCase("0.0") || inputValues.getText().toString().equalsIgnoreCase("0.00")){
		            		inPav_lengthValue.setText("0");
		            	}else{
		            		inPav_lengthValue.setText(plainValue(inputValues.getText().toString()));
		            	}
		            }
		            if (name.equalsIgnoreCase("Depth")) {
		            	if(inputValues.getText().toString().equalsIgnoreCase("0.0") || inputValues.getText().toString().equalsIgnoreCase("0.00")){
		            		inPav_patchDepthValue.setText("0");		            		
		            	}else{
		            		inPav_patchDepthValue.setText(plainValue(inputValues.getText().toString()));
		            	}
		            }
		            

		            if (name.equalsIgnoreCase("Width")) {
		            	if(inputValues.getText().toString().equalsIgnoreCase("0.0") || inputValues.getText().toString().equalsIgnoreCase("0.00")){
		            		inPav_WidthValue.setText("0");		            		
		            	}else{
		            		inPav_WidthValue.setText(plainValue(inputValues.getText().toString()));
		            	}
		            }
		            if (name.equalsIgnoreCase("Existing Thickness")) {
		            	if(inputValues.getText().toString().equalsIgnoreCase("0.0") || inputValues.getText().toString().equalsIgnoreCase("0.00")){
		            		inPav_patchThicknessValue.setText("0");		            		
		            	}else{
		            		inPav_patchThicknessValue.setText(plainValue(inputValues.getText().toString()));
		            	}
		              
		            }
		            if (name.equalsIgnoreCase("Contractor Thickness")) {
		            	if(inputValues.getText().toString().equalsIgnoreCase("0.0") || inputValues.getText().toString().equalsIgnoreCase("0.00")){
		            		inPav_contThicknessValue.setText("0");		            		
		            	}else{
		            		inPav_contThicknessValue.setText(plainValue(inputValues.getText().toString()));
		            	}
		              
		            }
		            // Comment text is copied verbatim, including surrounding spaces.
		            if (name.equalsIgnoreCase("Comments")) {
		            	commentsValue.setText(inputValues.getText().toString());
		            }   
		            // Area is recomputed after every commit, even a comment, and cleared when
		            // length or width is empty. For example, 12.5 by 4 gives 50.0, formatted as
		            // "50.00" and shown as "50".
		            if(!inPav_WidthValue.getText().toString().trim().isEmpty() && !inPav_lengthValue.getText().toString().trim().isEmpty()){
						    			
		    			length = Float.valueOf(inPav_lengthValue.getText().toString().trim());
						width = Float.valueOf(inPav_WidthValue.getText().toString().trim());
						// Products below 0.005 in size format as "0.00" and are shown as "0".
						if(df.format(length*width).equalsIgnoreCase("0.00")){
							inPav_patchAreaValue.setText("0");
						}else{
							inPav_patchAreaValue.setText(new BigDecimal(df.format(length*width)).stripTrailingZeros().toPlainString());
						}
		    			
		    		}else{
		    			inPav_patchAreaValue.setText("");
		    		}
		    		// Volume also needs a depth and is cleared otherwise. For example, 10 by 6 by
		    		// 0.5 gives 30, and 30 / 27 is about 1.111, shown as "1.11".
		    		if(!inPav_WidthValue.getText().toString().trim().isEmpty() && !inPav_lengthValue.getText().toString().trim().isEmpty() && !inPav_patchDepthValue.getText().toString().trim().isEmpty()){
		    			
		    			length = Float.valueOf(inPav_lengthValue.getText().toString().trim());
						width = Float.valueOf(inPav_WidthValue.getText().toString().trim());
						depth = Float.valueOf(inPav_patchDepthValue.getText().toString().trim());
						// cubic feet divided by 27 gives cubic yards
						if(df.format((length*width*depth)/27).equalsIgnoreCase("0.00")){
							inPav_patchVolumeValue.setText("0");
						}else{
							inPav_patchVolumeValue.setText(new BigDecimal(df.format((length*width*depth)/27)).stripTrailingZeros().toPlainString());
						}
		    			
		    		}else{
		    			inPav_patchVolumeValue.setText("");
		    		}
		            
		            // The keyboard is hidden before the dialog closes, while the input's window
		            // token is still valid.
		            mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);
		            dialog.dismiss();
		        }        
		        return false;
		    }
		});
		
		
		// Repeats the commit and recompute steps of the Done handler line for line, so any change
		// there must be mirrored here.
		resetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 if (name.equalsIgnoreCase("Length")) {
					 if(inputValues.getText().toString().equalsIgnoreCase("0.0") || inputValues.getText().toString().equalsIgnoreCase("0.00")){
		            		inPav_lengthValue.setText("0");
		            	}else{
		            		inPav_lengthValue.setText(plainValue(inputValues.getText().toString()));
		            	}
		            }
		            if (name.equalsIgnoreCase("Depth")) {
		            	if(inputValues.getText().toString().equalsIgnoreCase("0.0") || inputValues.getText().toString().equalsIgnoreCase("0.00")){
		            		inPav_patchDepthValue.setText("0");		            		
		            	}else{
		            		inPav_patchDepthValue.setText(plainValue(inputValues.getText().toString()));
		            	}
		            }
		            

		            if (name.equalsIgnoreCase("Width")) {
		            	if(inputValues.getText().toString().equalsIgnoreCase("0.0") || inputValues.getText().toString().equalsIgnoreCase("0.00")){
		            		inPav_WidthValue.setText("0");		            		
		            	}else{
		            		inPav_WidthValue.setText(plainValue(inputValues.getText().toString()));
		            	}
		            }
		            if (name.equalsIgnoreCase("Existing Thickness")) {
		            	if(inputValues.getText().toString().equalsIgnoreCase("0.0") || inputValues.getText().toString().equalsIgnoreCase("0.00")){
		            		inPav_patchThicknessValue.setText("0");		            		
		            	}else{
		            		inPav_patchThicknessValue.setText(plainValue(inputValues.getText().toString()));
		            	}
		              
		            }
		            if (name.equalsIgnoreCase("Contractor Thickness")) {
		            	if(inputValues.getText().toString().equalsIgnoreCase("0.0") || inputValues.getText().toString().equalsIgnoreCase("0.00")){
		            		inPav_contThicknessValue.setText("0");		            		
		            	}else{
		            		inPav_contThicknessValue.setText(plainValue(inputValues.getText().toString()));
		            	}
		              
		            }
		            if (name.equalsIgnoreCase("Comments")) {
		            	commentsValue.setText(inputValues.getText().toString());
		            }
		            if(!inPav_WidthValue.getText().toString().trim().isEmpty() && !inPav_lengthValue.getText().toString().trim().isEmpty()){
		    			
		    			length = Float.valueOf(inPav_lengthValue.getText().toString().trim());
						width = Float.valueOf(inPav_WidthValue.getText().toString().trim());
						if(df.format(length*width).equalsIgnoreCase("0.00")){
							inPav_patchAreaValue.setText("0");
						}else{
							inPav_patchAreaValue.setText(new BigDecimal(df.format(length*width)).stripTrailingZeros().toPlainString());
						}
		    			
		    		}else{
		    			inPav_patchAreaValue.setText("");
		    		}
		    		if(!inPav_WidthValue.getText().toString().trim().isEmpty() && !inPav_lengthValue.getText().toString().trim().isEmpty() && !inPav_patchDepthValue.getText().toString().trim().isEmpty()){
		    			
		    			length = Float.valueOf(inPav_lengthValue.getText().toString().trim());
						width = Float.valueOf(inPav_WidthValue.getText().toString().trim());
						depth = Float.valueOf(inPav_patchDepthValue.getText().toString().trim());
						if(df.format((length*width*depth)/27).equalsIgnoreCase("0.00")){
							inPav_patchVolumeValue.setText("0");
						}else{
							inPav_patchVolumeValue.setText(new BigDecimal(df.format((length*width*depth)/27)).stripTrailingZeros().toPlainString());
						}
		    			
		    		}else{
		    			inPav_patchVolumeValue.setText("");
		    		}
		            
		            mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);
		            dialog.dismiss();
				
			}
		});
		// Nothing is written back until one of the two handlers runs. Dismissing the dialog any
		// other way leaves the fields unchanged.
		dialog.show();
	}
	
}
