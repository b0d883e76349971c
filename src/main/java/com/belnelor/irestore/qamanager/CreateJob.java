/*
 * Builds a new job from a form and writes it to the account's Firebase Realtime Database. The
 * choices made on other screens and in dialogs live in static fields of this class,
 * ContractorActivity, AddContractor, GlobalData and Global. For that reason onCreate clears them
 * only on a fresh launch, and onResume and each dialog's dismissal redraw the form from them.
 * submitJob checks the name, type and footage, and turns jobJson's JSONObject into a map through
 * Gson. It then starts the S3 photo uploads, sets jobs/<jobId>, records the id locally and
 * restarts the job list as the only screen of a new task.
 */
package com.belnelor.irestore.qamanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.Data.SelectFilterValues;
import com.belnelor.irestore.qamanager.adapter.SelectedValesAdapter;
import com.belnelor.irestore.qamanager.adapter.SelectedValesAdapter_Firm;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.ReviewPhotosActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a job. The form takes the job's name, number, work order, type (Random starts "In
 * Progress", Planned starts "Pre Construction" and needs an estimated footage), division,
 * contractor firm, supervisor (picked on SuperiorListActivity, which comes back here with
 * "SUPERIOR NAME"), contractor (ContractorActivity) and description, and photos taken with the
 * app's camera in create-job mode (Global.create_job_images_array). The place is the device's
 * (Global address fields), or that of a picked photo, which LoadingActivity geocodes into the
 * createJob* fields. "Submit" uploads the new photos and writes the job to jobs/<jobId> of the
 * account, in the shape the job list (Tickets) and the job screens read.
 */
public class CreateJob extends Activity implements View.OnClickListener {
    /** The chosen job type, "Random" or "Planned"; the job type list marks the row of this name. */
    public static String selectedjobType = "";
    /** agency id of the chosen contractor firm, 0 for none; the firm list marks that row. */
    public static int selectedContFirmId;
    /** The job's place and its address parts. */
    public static Location createJobcurrentLocation = new Location("createJob");
    /**
     * Empty means no address; the form then shows "Address not found", and the empty string is
     * still written as userAddress and resolvedAddress.
     */
    public static String createJobaddressString = "";
    public static String createJobstreetNumber = "";
    public static String createJobstreet = "";
    public static String createJobcity = "";
    public static String createJobstate = "";
    public static String createJobstateAbbr = "";
    public static String createJobcountry = "";
    public static String createJobcountryAbbr = "";
    public static String createJobzipCode = "";
    // Static like the fields above, so the choices outlive a trip to the supervisor list.
    private static String selectedContFirmName;
    private static String selectedDivision;
    private static String selectedSupervisor;

    /**
     * Source of the account settings used on submit: phone number, user fields, Firebase database
     * name, account key, S3 bucket and the divisions list.
     */
    SharedPreferences sharedPref;
    Typeface typefaceBook;
    EditText jobNameView, jobNumberView, workOrderView, estimatedFootageView, descriptionView;
    TextView jobTypeValue, divisionValue, contractorFirmValue, supervisorValue, contractorValue, addressValue, numberOfPhotos;
    /**
     * Holds the estimated footage field, shown only while the job type is Planned.
     */
    View estimatedFootageLayout;
    ImageView cameraImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_job);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set before setActionBar, which applies it to the title and the Submit button.
        typefaceBook = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        setActionBar();

        jobNameView = (EditText) findViewById(R.id.jobName);
        jobNumberView = (EditText) findViewById(R.id.jobNumber);
        workOrderView = (EditText) findViewById(R.id.workOrder);
        estimatedFootageView = (EditText) findViewById(R.id.estimatedFootage);
        descriptionView = (EditText) findViewById(R.id.description);
        jobTypeValue = (TextView) findViewById(R.id.jobTypeValue);
        divisionValue = (TextView) findViewById(R.id.divisionValue);
        contractorFirmValue = (TextView) findViewById(R.id.contractorFirmValue);
        supervisorValue = (TextView) findViewById(R.id.supervisorValue);
        contractorValue = (TextView) findViewById(R.id.contractorValue);
        addressValue = (TextView) findViewById(R.id.addressValue);
        numberOfPhotos = (TextView) findViewById(R.id.numberOfPhotos);
        estimatedFootageLayout = findViewById(R.id.estimatedFootageLayout);
        cameraImages = (ImageView) findViewById(R.id.camera_images);
        // This activity is the listener for every tappable row, so onClick tells them apart by
        // view id.
        cameraImages.setOnClickListener(this);
        findViewById(R.id.addPhotoBtn).setOnClickListener(this);
        findViewById(R.id.jobTypeLayout).setOnClickListener(this);
        findViewById(R.id.divisionLayout).setOnClickListener(this);
        findViewById(R.id.contractorFirmLayout).setOnClickListener(this);
        findViewById(R.id.supervisorLayout).setOnClickListener(this);
        findViewById(R.id.contractorLayout).setOnClickListener(this);

        // SuperiorListActivity brings the supervisor back in a new launch; only a launch without
        // it starts a new job.
        if (!getIntent().hasExtra("SUPERIOR NAME")) {
            // Clears every static choice, so a launch that only brings back a supervisor keeps the
            // form as it was.
            startNewJob();
        }
        // Runs the launch intent through the same code as a later delivered intent, so a "SUPERIOR
        // NAME" on the first launch is picked up as well.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the latest intent, the one that carried the supervisor.
        setIntent(intent);
        if (intent.hasExtra("SUPERIOR NAME")) {
            // An intent without the extra leaves the current supervisor in place.
            selectedSupervisor = intent.getStringExtra("SUPERIOR NAME");
        }
    }

    /** Clears the choices of an earlier job and takes the device's place as the job's place. */
    private void startNewJob() {
        selectedjobType = "";
        selectedContFirmId = 0;
        selectedContFirmName = null;
        selectedDivision = null;
        selectedSupervisor = null;
        // The contractor flags belong to the picker screens; they are reset here, or a contractor
        // from an earlier job would be sent again.
        ContractorActivity.contractorSelected = false;
        AddContractor.newContractorAdded = false;
        // Both photo lists are shared statics and would otherwise still hold the last job's
        // photos.
        Global.create_job_images_array.clear();
        Global.create_job_images_array_Gallery.clear();
        // A fresh Location starts at latitude 0 and longitude 0; with no device location it stays
        // so, and jobJson then leaves out "loc".
        createJobcurrentLocation = new Location("createJob");
        if (Global.currentLocation != null) {
            createJobcurrentLocation.setLatitude(Global.currentLocation.getLatitude());
            createJobcurrentLocation.setLongitude(Global.currentLocation.getLongitude());
        }
        // nz turns null address parts into "", so the isEmpty check in showChoices and the JSON
        // writes never see null.
        createJobaddressString = nz(Global.addressString);
        createJobstreetNumber = nz(Global.streetNumber);
        createJobstreet = nz(Global.street);
        createJobcity = nz(Global.city);
        createJobstate = nz(Global.state);
        createJobstateAbbr = nz(Global.stateAbbr);
        createJobcountry = nz(Global.country);
        createJobcountryAbbr = nz(Global.countryAbbr);
        createJobzipCode = nz(Global.zipCode);
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns, for example from the contractor or supervisor list or
        // from the camera.
        showChoices();
    }

    /**
     * Every choice is made on another screen or in a dialog, so the form is redrawn from the stored
     * choices each time it comes back.
     */
    private void showChoices() {
        jobTypeValue.setText(selectedjobType.isEmpty() ? "Select" : selectedjobType);
        // The comparison ignores case; any type other than Planned hides the footage field.
        estimatedFootageLayout.setVisibility(selectedjobType.equalsIgnoreCase("Planned") ? View.VISIBLE : View.GONE);
        divisionValue.setText(selectedDivision == null ? "Select" : selectedDivision);
        contractorFirmValue.setText(selectedContFirmName == null ? "Select" : selectedContFirmName);
        supervisorValue.setText(selectedSupervisor == null ? "Select" : selectedSupervisor);
        String contractor = "Select";
        // The flag says a contractor was chosen, and newContractorAdded says whether it was typed
        // in AddContractor or picked from the list.
        if (ContractorActivity.contractorSelected) {
            if (AddContractor.newContractorAdded) {
                contractor = AddContractor.newContractorFName + " " + AddContractor.newContractorLName;
            } else if (GlobalData.selectedContractorIndex < GlobalData.mContractorFirstname.size()) {
                contractor = GlobalData.mContractorFirstname.get(GlobalData.selectedContractorIndex);
            }
        }
        contractorValue.setText(contractor);
        addressValue.setText(createJobaddressString.isEmpty() ? "Address not found" : createJobaddressString);

        // Only the first photo is shown as the thumbnail; the count covers all of them.
        int photos = Global.create_job_images_array.size();
        numberOfPhotos.setText(photos + " Photos");
        if (photos != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, so a 4000x3000 photo becomes 1000x750,
            // a sixteenth of the pixels.
            options.inSampleSize = 4;
            cameraImages.setImageBitmap(BitmapFactory.decodeFile(Global.create_job_images_array.get(0).getImageUrl(), options));
        } else {
            cameraImages.setImageResource(R.mipmap.camera);
        }
    }

    public void setActionBar() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_titlebar, null);
        ActionBar actionBar = getActionBar();
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText("Create Job");
        title.setTextColor(Color.WHITE);
        title.setTypeface(typefaceBook);
        Button nextBtn = (Button) v.findViewById(R.id.nextBtn);
        nextBtn.setText("Submit");
        nextBtn.setTypeface(typefaceBook);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitJob();
            }
        });
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_images:
                // With photos, the thumbnail opens the editable grid; the break sits inside the
                // if, so with no photos the tap runs on into the camera case.
                if (Global.create_job_images_array.size() != 0) {
                    // The image grid shows the create-job list when only this flag is set.
                    Global.mImageDeficiency = false;
                    Global.mImageInspections = false;
                    Global.mImageCeateNewJob = true;
                    Intent intent = new Intent(this, ViewAllImagesActivity.class);
                    intent.putExtra("isEditActive", true);
                    startActivity(intent);
                    break;
                }
                // no photos yet: take one
            case R.id.addPhotoBtn:
                ReviewPhotosActivity.isNextClicked = true;
                Intent camera = new Intent(this, AndroidCameraApi.class);
                camera.putExtra("quality", "");
                camera.putExtra("targeted", "");
                // Marks the camera as working in create-job mode, whose photos land in
                // Global.create_job_images_array.
                camera.putExtra("mImageCeateNewJob", "mImageCeateNewJob");
                startActivity(camera);
                break;
            case R.id.jobTypeLayout:
                showJobTypeDialog();
                break;
            case R.id.contractorFirmLayout:
                showFirmDialog();
                break;
            case R.id.divisionLayout:
                showDivisionDialog();
                break;
            case R.id.supervisorLayout:
                // An empty supervisor list gives a message instead of opening a list with nothing
                // to pick.
                if (GlobalData.mSupervisorList.isEmpty()) {
                    Toast.makeText(this, "No supervisors found", Toast.LENGTH_SHORT).show();
                } else {
                    // Without extras the list answers by starting this screen with "SUPERIOR NAME".
                    startActivity(new Intent(this, SuperiorListActivity.class));
                }
                break;
            case R.id.contractorLayout:
                startActivity(new Intent(this, ContractorActivity.class));
                break;
            default:
                break;
        }
    }

    /** Full-screen list dialog in the style of the filter screens. */
    private Dialog listDialog(String title, boolean searchable) {
        Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.filter_list_dialog_new, null);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(layout);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText(title);
        dialogTitle.setTypeface(typefaceBook);
        // The shared dialog layout has a reset button that this screen does not use.
        dialog.findViewById(R.id.resetBtn).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.search).setVisibility(searchable ? View.VISIBLE : View.GONE);
        // Item clicks only set the static choice and dismiss, so this redraw is what shows the new
        // value on the form.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showChoices();
            }
        });
        return dialog;
    }

    private void showJobTypeDialog() {
        final Dialog dialog = listDialog("Job Type", false);
        ArrayList<SelectFilterValues> jobTypes = new ArrayList<>();
        // equals is case-sensitive, so only a stored "Random" or "Planned" marks its row.
        jobTypes.add(new SelectFilterValues("Random", selectedjobType.equals("Random")));
        jobTypes.add(new SelectFilterValues("Planned", selectedjobType.equals("Planned")));
        final SelectedValesAdapter adapter = new SelectedValesAdapter(jobTypes, this);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedjobType = ((SelectFilterValues) parent.getItemAtPosition(position)).getName();
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showFirmDialog() {
        // Without firms there is nothing to pick, so no dialog opens.
        if (GlobalData.mContractorFirmList.isEmpty()) {
            Toast.makeText(this, "No contractor firms found", Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = listDialog("Contractor Firm", true);
        ArrayList<SelectFilterValues> firms = new ArrayList<>();
        for (ContractorFirmModelClass firm : GlobalData.mContractorFirmList) {
            // Each row carries the firm's id, so the pick stores both the id and the name.
            firms.add(new SelectFilterValues(firm.firmName, firm.firmId, firm.firmId == selectedContFirmId));
        }
        final SelectedValesAdapter_Firm adapter = new SelectedValesAdapter_Firm(firms, this);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectFilterValues item = (SelectFilterValues) parent.getItemAtPosition(position);
                selectedContFirmId = item.getId();
                selectedContFirmName = item.getName();
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        ((SearchView) dialog.findViewById(R.id.search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submit to the SearchView; filtering already follows
                // every keystroke in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return true;
            }
        });
        dialog.show();
    }

    /** The account's divisions, which the dashboard keeps in "divisionsTypeArray". */
    private void showDivisionDialog() {
        final ArrayList<String> divisions = new ArrayList<>();
        try {
            // A missing key reads as "[]" and gives an empty list; a malformed value ends in the
            // catch, so both cases reach the toast below.
            JSONArray jsonArray = new JSONArray(sharedPref.getString("divisionsTypeArray", "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                divisions.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            // Nothing stored yet.
        }
        if (divisions.isEmpty()) {
            Toast.makeText(this, "No divisions found", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(sharedPref.getString("divisionsTypeHeading", "Division"))
                .setItems(divisions.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row's index in the array built from this same list, so it
                        // picks the matching division.
                        selectedDivision = divisions.get(which);
                        // Set directly because this AlertDialog has no dismiss listener to call
                        // showChoices.
                        divisionValue.setText(selectedDivision);
                    }
                })
                .show();
    }

    /**
     * Checks the form, starts the photo uploads and writes the job. The success toast does not wait
     * for the write, as on the job edit screen.
     */
    private void submitJob() {
        String jobName = jobNameView.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces counts as empty.
        if (jobName.isEmpty()) {
            Toast.makeText(this, "Please Enter Job Name", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedjobType.isEmpty()) {
            Toast.makeText(this, "Please Select Job Type", Toast.LENGTH_SHORT).show();
            return;
        }
        int estimatedFootage = 0;
        // A Random job skips this block and is sent with an estimated footage of 0.
        if (selectedjobType.equalsIgnoreCase("Planned")) {
            try {
                // An empty or non-numeric entry throws and gives the toast; "-5" parses, then
                // fails the check below.
                estimatedFootage = Integer.valueOf(estimatedFootageView.getText().toString().trim());
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Please Enter Estimated Footage", Toast.LENGTH_SHORT).show();
                return;
            }
            if (estimatedFootage <= 0) {
                Toast.makeText(this, "Estimated Footage should be greater then zero", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Same form as the other records: "JOB_" + stored phone number + "_" + the date and time as yyyyMMddHHmmss.
        String jobId = "JOB_" + sharedPref.getString("phoneNumber", "") + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());

        // Built before anything is uploaded or written, so a JSON failure leaves no half-made job
        // behind.
        Map<String, Object> job;
        try {
            // Gson gives numbers as Double; the database stores whole ones as whole numbers again.
            job = new Gson().fromJson(jobJson(jobId, jobName, estimatedFootage).toString(),
                    new TypeToken<HashMap<String, Object>>() {}.getType());
        } catch (JSONException e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            return;
        }
        // The uploads run in the background and are not awaited; the job already refers to the
        // photos by their S3 URLs.
        uploadPhotos();
        DatabaseReference accountReference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://" +
                sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));
        // setValue replaces whatever is at jobs/<jobId>, and its completion is not awaited.
        accountReference.child("jobs").child(jobId).setValue(job);
        // The job list's offline fallback shows only the jobs whose ids are stored here.
        new DatabaseHelper(this).insertJob(jobId);

        Toast.makeText(this, "Job Created Successfully", Toast.LENGTH_SHORT).show();
        // Clears the shared create-job state, so the next form and the image grid start empty.
        Global.create_job_images_array.clear();
        Global.create_job_images_array_Gallery.clear();
        Global.mImageCeateNewJob = false;
        Intent intent = new Intent(this, JobListActivity.class);
        // The job list replaces the whole task, so Back cannot return to this submitted form.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** The new photos go to "<s3Bucket>/<accountKey>" under their file name, as on the job edit screen. */
    private void uploadPhotos() {
        // With no photos, neither credentials nor a transfer utility are set up.
        if (Global.create_job_images_array.isEmpty()) {
            return;
        }
        // Runs before Global.s3 is read on the next line.
        Global.credentialsProvider(this);
        TransferUtility transferUtility = new TransferUtility(Global.s3, this);
        for (Images image : Global.create_job_images_array) {
            // The bucket path includes the account key, so each photo's key is just its image name
            // inside that folder.
            transferUtility.upload(sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", ""),
                    image.getImageName(), new File(image.getImageUrl()));
        }
    }

    /**
     * phone is an Object because a typed-in contractor passes AddContractor's phone value while
     * the others pass 0; only the string fields go through nz.
     */
    private JSONObject person(String email, String firstName, String lastName, Object phone, int userId) throws JSONException {
        JSONObject person = new JSONObject();
        person.put("email", nz(email));
        person.put("firstName", nz(firstName));
        person.put("lastName", nz(lastName));
        person.put("phone", phone);
        person.put("userId", userId);
        return person;
    }

    private JSONObject jobJson(String jobId, String jobName, int estimatedFootage) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        // One timestamp is used for the created, modified and display dates, so a new job shows
        // the same value in all three.
        String now = GlobalData.returnISO();
        int userId = 0;
        try {
            // A missing or non-numeric stored user id leaves userId at 0.
            userId = Integer.valueOf(sharedPref.getString("userID", ""));
        } catch (NumberFormatException e) {
            // No stored user id.
        }
        jsonBody.put("schemaVersion", GlobalData.mSchemaVersion);
        // A new job starts at version 1; deviceTicketId repeats the job id.
        jsonBody.put("version", 1);
        jsonBody.put("jobId", jobId);
        jsonBody.put("deviceTicketId", jobId);
        jsonBody.put("jobName", jobName);
        jsonBody.put("jobNumber", jobNumberView.getText().toString().trim());
        jsonBody.put("workOrder", workOrderView.getText().toString().trim());
        jsonBody.put("description", descriptionView.getText().toString().trim());
        jsonBody.put("jobType", selectedjobType);
        // A Random job is worked at once; a Planned one starts with its pre-construction inspection.
        jsonBody.put("jobStatus", selectedjobType.equalsIgnoreCase("Random") ? "In Progress" : "Pre Construction");
        jsonBody.put("estimatedFootage", estimatedFootage);
        jsonBody.put("totalFootage", 0);
        jsonBody.put("isActive", true);
        jsonBody.put("dateCreated", now);
        jsonBody.put("dateModified", now);
        jsonBody.put("displayTimestamp", now);

        JSONObject submittedBy = new JSONObject();
        submittedBy.put("email", sharedPref.getString("emailAddress", ""));
        submittedBy.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
        submittedBy.put("phone", sharedPref.getString("phoneNumber", ""));
        submittedBy.put("position", GlobalData.mRole);
        submittedBy.put("source", "ANDROID");
        submittedBy.put("userId", userId);
        jsonBody.put("submittedBy", submittedBy);

        JSONObject address = new JSONObject();
        address.put("userAddress", createJobaddressString);
        address.put("resolvedAddress", createJobaddressString);
        address.put("streetNumber", nz(createJobstreetNumber));
        address.put("street", nz(createJobstreet));
        address.put("zipcode", nz(createJobzipCode));
        // The city is also written as the sub-locality, and county is left empty.
        address.put("subLocality", nz(createJobcity));
        address.put("city", nz(createJobcity));
        address.put("county", "");
        address.put("state", nz(createJobstate));
        address.put("stateShortName", nz(createJobstateAbbr));
        address.put("country", nz(createJobcountry));
        address.put("countryShortName", nz(createJobcountryAbbr));
        // The chosen division is stored inside the address object, as "" when none is picked.
        address.put("division", selectedDivision == null ? "" : selectedDivision);
        jsonBody.put("address", address);

        // Only a point at exactly 0,0 counts as no place; latitude 0 with longitude 10 is still
        // written.
        if (createJobcurrentLocation.getLatitude() != 0 || createJobcurrentLocation.getLongitude() != 0) {
            JSONObject loc = new JSONObject();
            loc.put("type", "Point");
            JSONArray coordinates = new JSONArray();
            // GeoJSON order: longitude first.
            coordinates.put(createJobcurrentLocation.getLongitude());
            coordinates.put(createJobcurrentLocation.getLatitude());
            loc.put("coordinates", coordinates);
            jsonBody.put("loc", loc);
        }

        // A firm is written only when both its id and name were picked.
        if (selectedContFirmId != 0 && selectedContFirmName != null) {
            JSONObject firm = new JSONObject();
            firm.put("name", selectedContFirmName);
            firm.put("agencyId", selectedContFirmId);
            jsonBody.put("contractorFirm", firm);
        }
        if (selectedSupervisor != null) {
            // The supervisor list shows first names, so the first supervisor of that name is taken.
            for (SupervisorFilterModelClass supervisor : GlobalData.mSupervisorList) {
                // The match ignores case, and a name with no match leaves "supervisor" out of the
                // job.
                if (selectedSupervisor.equalsIgnoreCase(supervisor.first_name)) {
                    jsonBody.put("supervisor", person(supervisor.email, supervisor.first_name, supervisor.last_name, 0, supervisor.supervisorId));
                    break;
                }
            }
        }
        if (ContractorActivity.contractorSelected) {
            JSONObject contractor = null;
            // A typed-in contractor has no user id, so 0 is sent; a picked one sends its
            // supervisorId as userId.
            if (AddContractor.newContractorAdded) {
                contractor = person(AddContractor.newContractorEmail, AddContractor.newContractorFName,
                        AddContractor.newContractorLName, AddContractor.newContractorPhone, 0);
            } else if (GlobalData.selectedContractorIndex < GlobalData.mContractorList.size()) {
                ContractorFilterModelClass picked = GlobalData.mContractorList.get(GlobalData.selectedContractorIndex);
                contractor = person(picked.email, picked.first_name, picked.last_name, 0, picked.supervisorId);
            }
            if (contractor != null) {
                contractor.put("organization", " ");
                contractor.put("oqUrl", " ");
                contractor.put("isSAT", " ");
                jsonBody.put("contractorPersonnel", contractor);
            }
        }

        JSONArray imagesArray = new JSONArray();
        for (Images image : Global.create_job_images_array) {
            JSONObject imageObj = new JSONObject();
            // A missing image comment is written as a single space.
            imageObj.put("comments", image.getComments() != null ? image.getComments() : " ");
            imageObj.put("dateUploaded", nz(image.getDate()));
            imageObj.put("submittedBy", new JSONObject()
                    .put("email", nz(image.getEmail()))
                    .put("name", nz(image.getName()))
                    .put("phone", nz(image.getPhone()))
                    .put("position", nz(image.getPosition()))
                    .put("source", nz(image.getSource()))
                    .put("userId", image.getUserId()));
            JSONArray coordinates = new JSONArray();
            // Same longitude-first order as the job's own "loc".
            coordinates.put(image.getLongitude());
            coordinates.put(image.getLattitude());
            imageObj.put("location", new JSONObject().put("type", "Point").put("coordinates", coordinates));
            String url = image.getImageUrl();
            // The link is built from the bucket, the account key and the last segment of the local
            // path, so "/x/y/IMG_1.jpg" gives ".../IMG_1.jpg".
            imageObj.put("original", GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + GlobalData.S3_URL
                    + sharedPref.getString("accountKey", "") + "/" + url.substring(url.lastIndexOf("/") + 1));
            imagesArray.put(imageObj);
        }
        jsonBody.put("images", imagesArray);

        JSONObject qamMetadataObject = new JSONObject();
        // The flag is always sent as true with each new job.
        qamMetadataObject.put("triggerGCFEvents", true);
        jsonBody.put("QAMMetadata", qamMetadataObject);
        return jsonBody;
    }
}
