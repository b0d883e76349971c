/*
 * Inflates one of three bottom-sheet layouts (contractor, deficiency or view) into its own
 * BottomSheetDialog field and wires each button to start an activity, passing job data as Intent
 * extras. Callers show the dialog through the public fields. One lazily created instance holds all
 * the state, so each init call overwrites modalbottomsheet and btn_cancel, while the three dialog
 * fields keep their values between calls. Every init points btn_cancel at setCancelListener, whose
 * handler hides whichever of the three dialogs exist, not only the sheet that was tapped. Button
 * handlers capture the Context passed to init and use it to start activities.
 */
package com.belnelor.irestore.qamanager.global;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belnelor.irestore.qamanager.ContractorCheckActivity;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.ListOfDeficiencyActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ReportDeficiencyActivity;
import com.belnelor.irestore.qamanager.ViewContractorCheckActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomSheetAction {
    /**
     * Dialog for the view sheet built by initViewBottomsheet; it stays null until that method
     * runs, and setCancelListener checks for that.
     */
    public BottomSheetDialog dialog;
    /**
     * Buttons from the most recently inflated sheet; viewDeficiency and btn_cancel are reassigned
     * by more than one init method.
     */
    public Button viewProgress,viewJobInfo,viewDeficiency, btn_cancel, reportDeficiency;
    /**
     * deficiencyDialog is created by initDeficiencyBottomsheet and stays null before that.
     */
    public BottomSheetDialog inspectDialog, deficiencyDialog;
    public BottomSheetDialog contractorDialog;
    public Button contractorCheck;
    public Button viewContractor;
    /**
     * Root view of the last inflated layout; each init replaces it, so it refers only to the sheet
     * built most recently.
     */
    View modalbottomsheet;
    /**
     * Set only by initInspectBottomsheet.
     */
    Context mContext = null;

    /**
     * Creates the shared instance lazily; synchronized so two threads calling at once still get
     * the same object.
     */
    public static synchronized BottomSheetAction getInstance() {
        if (bottomSheetAction == null) {
            bottomSheetAction = new BottomSheetAction();

        }
        return bottomSheetAction;

    }

    private static BottomSheetAction bottomSheetAction;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private BottomSheetAction() {

    }

    /**
     * Builds the contractor sheet: the check button opens ContractorCheckActivity and the view
     * button opens ViewContractorCheckActivity. Inflating with a null parent means layout
     * parameters on the layout's root element are ignored. The dialog is created but not shown.
     */
    public void initContractorBottomsheet(final Context context) {
        // convert the view to layout and call it from the context
        modalbottomsheet = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.contractor_bottom_sheet, null);

        contractorDialog = new BottomSheetDialog(context);
        contractorDialog.setContentView(modalbottomsheet);
        // With both settings, a tap outside the sheet and the back key each cancel it.
        contractorDialog.setCanceledOnTouchOutside(true);
        contractorDialog.setCancelable(true);

        contractorCheck = modalbottomsheet.findViewById(R.id.check_contractor);
        viewContractor = modalbottomsheet.findViewById(R.id.view_contractor);

        contractorCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContractorCheckActivity.class);
                // contractorDialog is read when the click happens, so if initContractorBottomsheet
                // has been called again since, the newer dialog is the one dismissed.
                context.startActivity(intent);

                if (contractorDialog != null) {
                    contractorDialog.dismiss();
                }
            }
        });
        viewContractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewContractorCheckActivity.class);
                context.startActivity(intent);

                if (contractorDialog != null) {
                    contractorDialog.dismiss();
                }
            }
        });

        btn_cancel = modalbottomsheet.findViewById(R.id.btn_cancel);
        // Must run after btn_cancel is looked up in this layout, because setCancelListener
        // attaches its listener to whatever btn_cancel holds at that moment.
        setCancelListener();

    }


    /**
     * Builds the deficiency sheet for one job. ticketNoe, jobName, contractorName, jobType and
     * address must be non-null, because the click handlers call isEmpty on each of them; empty
     * values are left out of the Intent. completeJSON may be null. Both handlers try to read
     * contractorFirm.name from completeJSON and pass it as contractorFirmName.
     */
    public void initDeficiencyBottomsheet(final Context context, final String completeJSON, final String ticketNoe, final String jobName, final String contractorName, final String address, final String jobType) { // convert the view to layout and call it from the context
        modalbottomsheet = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.deficiency_bottom_sheet, null);
        //layout element from View using modalbottomsheet
        deficiencyDialog = new BottomSheetDialog(context);
        deficiencyDialog.setContentView(modalbottomsheet);
        deficiencyDialog.setCanceledOnTouchOutside(true);
        deficiencyDialog.setCancelable(true);

        viewDeficiency = modalbottomsheet.findViewById(R.id.view_deficiency);
        reportDeficiency = modalbottomsheet.findViewById(R.id.report_deficiency);

        btn_cancel = modalbottomsheet.findViewById(R.id.btn_cancel);
        setCancelListener();

        // Report handler: forwards ticket, jobName, jobType and contractorName, but not address,
        // to ReportDeficiencyActivity, then dismisses the sheet.
        reportDeficiency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ReportDeficiencyActivity.class);

                if (!ticketNoe.isEmpty()) {
                    intent.putExtra("ticket", ticketNoe);
                }

                if (!jobName.isEmpty()) {
                    intent.putExtra("jobName", jobName);
                }
                if (!jobType.isEmpty()) {
                    intent.putExtra("jobType", jobType);
                }
                if (!contractorName.isEmpty()) {
                    intent.putExtra("contractorName", contractorName);
                }

                try {
                    // A null completeJSON is parsed as the empty string, which org.json rejects
                    // with JSONException, so the catch skips the firm name instead of crashing. A
                    // missing name key or a contractorFirm that is not an object also ends in the
                    // catch, and the other extras are still sent.
                    JSONObject jsonObject = new JSONObject(completeJSON != null ? completeJSON : "");

                    if (jsonObject.has("contractorFirm")) {
                        JSONObject contractorFirmJson = jsonObject.getJSONObject("contractorFirm");
                        String contractorFirmName = contractorFirmJson.getString("name");
                        intent.putExtra("contractorFirmName", contractorFirmName);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Here a non-null but empty completeJSON is still forwarded; the view handler
                // below sends it only when it is non-empty.
                if (completeJSON != null) {
                    intent.putExtra("completeJSON", completeJSON);

                }
                context.startActivity(intent);

                if (deficiencyDialog != null) {
                    deficiencyDialog.dismiss();
                }

            }
        });

        // View handler: opens ListOfDeficiencyActivity with the same extras as the report handler
        // plus address.
        viewDeficiency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Intent is built from the application context but started with the captured
                // context.
                Intent myIntent = new Intent(context.getApplicationContext(), ListOfDeficiencyActivity.class);
                // NO_HISTORY keeps the opened activity off the back stack once the user leaves it;
                // CLEAR_TOP closes the activities above an existing instance of it in the task
                // instead of adding another copy.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!ticketNoe.isEmpty()) {
                    myIntent.putExtra("ticket", ticketNoe);
                }

                if (!jobName.isEmpty()) {
                    myIntent.putExtra("jobName", jobName);
                }
                if (!jobType.isEmpty()) {
                    myIntent.putExtra("jobType", jobType);
                }
                if (!contractorName.isEmpty()) {
                    myIntent.putExtra("contractorName", contractorName);
                }
                if (!address.isEmpty()) {
                    myIntent.putExtra("address", address);
                }

                if (completeJSON != null && !completeJSON.isEmpty()) {
                    myIntent.putExtra("completeJSON", completeJSON);
                }

                try {
                    JSONObject jsonObject = new JSONObject(completeJSON != null ? completeJSON : "");

                    if (jsonObject.has("contractorFirm")) {
                        JSONObject contractorFirmJson = jsonObject.getJSONObject("contractorFirm");
                        String contractorFirmName = contractorFirmJson.getString("name");
                        myIntent.putExtra("contractorFirmName", contractorFirmName);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                context.startActivity(myIntent);

                if (deficiencyDialog != null) {
                    deficiencyDialog.dismiss();
                }
            }
        });

    }
    /**
     * Only stores the context in mContext; it inflates no layout and creates no dialog.
     */
    public void initInspectBottomsheet(Context context) {
        this.mContext = context;
    }

    /**
     * Builds the general view sheet. The progress and job-info buttons open DetailViewActivity
     * with different marker extras and leave the sheet open; the deficiency button passes the work
     * to openViewDeficiencyScreen. This method reassigns viewDeficiency, so the field now refers
     * to this sheet's button, while a listener set earlier by initDeficiencyBottomsheet stays on
     * that sheet's button.
     */
    public void initViewBottomsheet(final Context context) {
        // convert the view to layout and call it from the context
        modalbottomsheet = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.modal_bottomsheet, null);

        //layout element from View using modalbottomsheet
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(modalbottomsheet);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        btn_cancel = modalbottomsheet.findViewById(R.id.btn_cancel);
        viewProgress = modalbottomsheet.findViewById(R.id.view_in_progress);
        viewJobInfo = modalbottomsheet.findViewById(R.id.view_job_info);
        viewDeficiency = modalbottomsheet.findViewById(R.id.view_deficiency);

        viewProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(context.getApplicationContext(), DetailViewActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // DetailViewActivity is given one of three extra keys from this sheet:
                // inspectionFrag, viewJobInfo or viewDefi.
                myIntent.putExtra("inspectionFrag","inspectionFragment");
                context.startActivity(myIntent);

            }
        });

        viewJobInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(context.getApplicationContext(), DetailViewActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.putExtra("viewJobInfo","viewJobInformation");
                context.startActivity(myIntent);


            }
        });
        viewDeficiency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openViewDeficiencyScreen(context);

            }
        });

        setCancelListener();


    }

    /**
     * Same target and flags as the other view-sheet buttons, marked with the viewDefi extra; it
     * does not dismiss the sheet.
     */
    private void openViewDeficiencyScreen(Context context) {

        Intent myIntent = new Intent(context.getApplicationContext(), DetailViewActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.putExtra("viewDefi","viewDeficiency");
        context.startActivity(myIntent);
    }


    public void bottomNavigationClilckListener(BottomNavigationView bottomNavigationView, Context context) {
    }

    /**
     * Attaches the cancel listener to the current btn_cancel, which must already be set or the
     * call throws NullPointerException.
     */
    public void setCancelListener() {
        //if user press the cancel button
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calls hide rather than dismiss, so each dialog object stays alive and can be
                // shown again from its field. All three dialogs are checked because the handler is
                // shared and does not know which sheet it belongs to.
                if (deficiencyDialog != null) {
                    deficiencyDialog.hide();
                }

                if (dialog != null) {
                    dialog.hide();
                }

                if (contractorDialog != null) {
                    contractorDialog.hide();
                }
            }
        });


    }
}
