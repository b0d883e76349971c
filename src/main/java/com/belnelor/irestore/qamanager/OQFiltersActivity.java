/*
 * Lets the user choose a crew name and a year in two dialogs that write straight into the static
 * GlobalData fields, and the two rows refresh from there. onCreate loads the stored crew name into
 * GlobalData, gives the year a default, and snapshots both values. Apply trims the name, persists
 * it with the fromOQFilters flag set, and finishes. onPause puts the snapshot back when the screen
 * finishes any other way. Only the crew name is persisted; the year lasts as long as GlobalData
 * does.
 */
package com.belnelor.irestore.qamanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.Data.OQFilters;
import com.belnelor.irestore.qamanager.Data.SelectFilterValues;
import com.belnelor.irestore.qamanager.adapter.OQFilterAdapter;
import com.belnelor.irestore.qamanager.adapter.SelectedValesAdapter_Year;
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Crew name and year filter of the contractor OQ list. A choice shows at once in the rows
 * (GlobalData.selectedCrewNameOQ, GlobalData.selectedYearOQ); "Apply" stores the crew name in the
 * filter preferences under "selectedCrewNameOQ", where the OQ list reads it for every request,
 * and sets fromOQFilters so that list reloads page 1 when it resumes. Back drops the choices.
 */
public class OQFiltersActivity extends Activity {
    /**
     * Set when the filters were applied; ViewAllOQChecksActivity clears it in onCreate and reloads
     * on resume while it is true.
     */
    public static boolean fromOQFilters;
    /** How many years, counting back from the current one, the year list offers. */
    private static final int YEARS_OFFERED = 10;

    /**
     * Opened on the filters preference file, which is separate from the main preference file used
     * elsewhere.
     */
    SharedPreferences sharedPrefFilters;
    Typeface typeFace;
    OQFilterAdapter filterAdapter;
    /**
     * Taken in onCreate after GlobalData is seeded; onPause restores them when the screen finishes
     * without Apply.
     */
    String crewNameOnEntry, yearOnEntry;
    /**
     * Set only by Apply, and read by onPause to decide whether the snapshot is restored.
     */
    boolean applied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oq_filters);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        sharedPrefFilters = getSharedPreferences(getString(R.string.preference_file_key_filters), Context.MODE_PRIVATE);

        // The stored crew name is the one in force; the year lives only in GlobalData.
        GlobalData.selectedCrewNameOQ = sharedPrefFilters.getString("selectedCrewNameOQ", "");
        // Before any year has been chosen in this process, the current calendar year becomes the
        // default, so later code can compare it as a non-null string.
        if (GlobalData.selectedYearOQ == null) {
            GlobalData.selectedYearOQ = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        }
        // The snapshot is taken after seeding, so Back restores the stored crew name rather than
        // whatever GlobalData held before this screen opened.
        crewNameOnEntry = GlobalData.selectedCrewNameOQ;
        yearOnEntry = GlobalData.selectedYearOQ;
        setActionBar();

        // The click listener tells the two rows apart by display name, so renaming "Name" here
        // would send that row to the year dialog.
        ArrayList<OQFilters> filters = new ArrayList<>();
        filters.add(new OQFilters("Name"));
        filters.add(new OQFilters("Year"));
        filterAdapter = new OQFilterAdapter(filters, this);
        ListView filterList = (ListView) findViewById(R.id.filter_list);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OQFilters item = (OQFilters) parent.getItemAtPosition(position);
                // Matched without regard to case; any row other than "Name" opens the year dialog.
                if (item.getDisplayName().equalsIgnoreCase("Name")) {
                    showNameDialog();
                } else {
                    showYearDialog();
                }
            }
        });
    }

    public void setActionBar() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vv = mInflater.inflate(R.layout.custom_titlebar_filter, null);
        // getActionBar is the framework action bar, since this is a plain Activity.
        ActionBar actionBar = getActionBar();
        TextView title = (TextView) vv.findViewById(R.id.title);
        title.setText("Filters");
        title.setTypeface(typeFace);
        Button nextBtn = (Button) vv.findViewById(R.id.nextBtn);
        nextBtn.setText("Apply");
        nextBtn.setTypeface(typeFace);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null name is stored as empty, which means no crew filter, and the trim matches
                // the name dialog's; for example "  Crew A " is stored as "Crew A".
                String crewName = GlobalData.selectedCrewNameOQ == null ? "" : GlobalData.selectedCrewNameOQ.trim();
                GlobalData.selectedCrewNameOQ = crewName;
                // commit() writes synchronously before finish, so the OQ list finds the new value
                // when it resumes and reads the preferences.
                sharedPrefFilters.edit().putString("selectedCrewNameOQ", crewName).commit();
                // Must be set before finish so that onPause skips restoring the snapshot.
                applied = true;
                fromOQFilters = true;
                finish();
            }
        });
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(vv);
    }

    /**
     * Free text; closing the dialog in any way keeps what was typed, "Reset" empties it (no crew
     * filter).
     */
    private void showNameDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.filter_dialog, null);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(view);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Name");
        dialogTitle.setTypeface(typeFace);
        // filter_dialog holds both a list and a text input, and this dialog uses only the input.
        dialog.findViewById(R.id.list).setVisibility(View.GONE);
        final EditText inputValues = (EditText) dialog.findViewById(R.id.inputValues);
        inputValues.setVisibility(View.VISIBLE);
        inputValues.setTypeface(typeFace);
        inputValues.setHint("Enter Name");
        // Prefilled with the name currently in force, so reopening the dialog shows the last
        // choice.
        inputValues.setText(GlobalData.selectedCrewNameOQ);
        TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
        resetBtn.setTypeface(typeFace);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text before dismissing makes the dismiss listener store an empty
                // name.
                inputValues.setText("");
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Runs however the dialog closes (Reset, Back or a touch outside) and is the only
                // place a typed name reaches GlobalData; notifying filterAdapter redraws the rows
                // with the new choice.
                GlobalData.selectedCrewNameOQ = inputValues.getText().toString().trim();
                filterAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /** The last YEARS_OFFERED years, newest first; a tap picks one, "Reset" goes back to this year. */
    private void showYearDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.filter_list_dialog_new, null);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(view);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Year");
        dialogTitle.setTypeface(typeFace);
        SearchView search = (SearchView) dialog.findViewById(R.id.search);
        // The list is short and fixed, so the search box is hidden.
        search.setVisibility(View.GONE);

        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<SelectFilterValues> years = new ArrayList<>();
        // Counts down from currentYear while above currentYear - YEARS_OFFERED: with 10, that
        // gives ten entries from this year back to nine years ago, newest first.
        for (int year = currentYear; year > currentYear - YEARS_OFFERED; year--) {
            // An entry is marked selected when its text equals the chosen year; a chosen year
            // outside this range leaves none marked.
            years.add(new SelectFilterValues(String.valueOf(year), year,
                    String.valueOf(year).equals(GlobalData.selectedYearOQ)));
        }
        final SelectedValesAdapter_Year yearAdapter = new SelectedValesAdapter_Year(years, this);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        list.setAdapter(yearAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectFilterValues item = (SelectFilterValues) parent.getItemAtPosition(position);
                // The item's name is the year as text, the same form the rest of the class
                // compares and stores.
                GlobalData.selectedYearOQ = item.getName();
                yearAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
        resetBtn.setTypeface(typeFace);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset chooses this year rather than clearing, so the year filter keeps a value.
                GlobalData.selectedYearOQ = String.valueOf(currentYear);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // A tap and Reset both close through dismiss, so the filter rows are refreshed
                // once, here.
                filterAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        // isFinishing is false when the screen is only covered or sent to the background, so
        // unapplied choices survive until the user comes back.
        super.onPause();
        // onPause, not onDestroy: the OQ list resumes (and may reload) before this one is destroyed.
        if (!applied && isFinishing()) {
            // Left without "Apply": the OQ list keeps the filters it was showing.
            GlobalData.selectedCrewNameOQ = crewNameOnEntry;
            GlobalData.selectedYearOQ = yearOnEntry;
        }
    }
}
