/*
 * Lists supervisor first names from GlobalData.mSupervisorList and passes the tapped name on in
 * one of two ways. With no intent extras it opens CreateJob with the name under the "SUPERIOR
 * NAME" key. With any extras it stores the name in ViewJobDetailFragment.superior and
 * GlobalData.mSelectedsup and finishes, leaving the choice in those static fields.
 */
package com.belnelor.irestore.qamanager;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnelor.irestore.qamanager.global.GlobalData;

public class SuperiorListActivity extends AppCompatActivity {
    ListView superiorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_superior_list);


        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Array index i holds supervisor i, so list positions match supervisors, and an empty
        // supervisor list gives an empty list view. Only first names are copied, so two
        // supervisors with the same first name return the same string.
        String[] supNameList=new String[GlobalData.mSupervisorList.size()];
        for(int i=0;i<GlobalData.mSupervisorList.size();i++){
            supNameList[i]=GlobalData.mSupervisorList.get(i).first_name;
        }

        final Bundle extras;
        extras=getIntent().getExtras();
        superiorList=(ListView)findViewById(R.id.superior_list);

        ArrayAdapter<String> superiorListAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,supNameList);


        superiorList.setAdapter(superiorListAdapter);
        superiorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Get the selected item text from ListView
                String selectedItem = (String) superiorList.getItemAtPosition(position);


                // Whether the extras bundle is null decides the mode, not what it holds: any extra
                // at all selects the second branch.
                if(extras==null) {

                    Intent intent = new Intent(SuperiorListActivity.this,CreateJob.class);
                    intent.putExtra("SUPERIOR NAME",selectedItem);
                    // CLEAR_TOP makes an existing CreateJob on the back stack come forward with
                    // the activities above it cleared, instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                else{
                    ViewJobDetailFragment.superior=selectedItem;
                    Log.d("editjobcheck", "onItemClick: "+selectedItem+" "+selectedItem.length());
                    GlobalData.mSelectedsup = selectedItem;
                    finish();
                }

            }
        });


    }
}
