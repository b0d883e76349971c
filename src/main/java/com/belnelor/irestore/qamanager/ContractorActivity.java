package com.belnelor.irestore.qamanager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.global.GlobalData;

/**
 * Contractor picker: lists the contractors the dashboard loaded ("first last") and offers "Add"
 * for one that is not listed, which opens AddContractor. Like AddContractor it answers through
 * static fields: a pick stores its index in GlobalData.selectedContractorIndex and its name in
 * ViewJobDetailFragment.contractor.
 */
public class ContractorActivity extends Activity {
    /**
     * True once a contractor was picked here or entered in AddContractor; the job screens then send
     * that contractor. Screens reset it to false when they start a new selection.
     */
    public static boolean contractorSelected;
    ListView contractorList;
    Typeface typeFaceBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractor);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        typeFaceBook = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        setActionBar();

        contractorList = (ListView) findViewById(R.id.contractor_list);
        contractorList.setEmptyView(findViewById(R.id.empty_view));
        // The adapter shows the GlobalData.mContractorFirstname list itself. With an empty list,
        // empty_view is shown instead.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, GlobalData.mContractorFirstname);
        contractorList.setAdapter(adapter);
        contractorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mContractorFirstname and mContractorList are filled together, so the position is
                // also the contractor's index in GlobalData.mContractorList.
                GlobalData.selectedContractorIndex = position;
                // The name is the row's own text, so it matches what the picker showed.
                ViewJobDetailFragment.contractor = (String) parent.getItemAtPosition(position);
                // A pick replaces a contractor entered earlier in AddContractor; readers such as
                // CreateJob check newContractorAdded before the index.
                AddContractor.newContractorAdded = false;
                contractorSelected = true;
                finish();
            }
        });
    }

    public void setActionBar() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vv = mInflater.inflate(R.layout.custom_titlebar_contractor, null);
        // This is a plain Activity, so the framework action bar is used, not the support one.
        ActionBar actionBar = getActionBar();
        TextView title = (TextView) vv.findViewById(R.id.title);
        title.setText("Select Contractor");
        // 0XFFFFFFFF is opaque white in ARGB.
        title.setTextColor(0XFFFFFFFF);
        title.setTypeface(typeFaceBook);
        Button nextBtn = (Button) vv.findViewById(R.id.nextBtn);
        nextBtn.setText("Add");
        // Any drawables on the button are removed, so it shows "Add" as text only.
        nextBtn.setCompoundDrawables(null, null, null, null);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddContractor answers through its own statics, so this picker is not kept below
                // it: "Done" there returns straight to the screen that opened the picker.
                startActivity(new Intent(ContractorActivity.this, AddContractor.class));
                finish();
            }
        });
        // The custom title view replaces both the title and the home icon.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(vv);
    }
}
