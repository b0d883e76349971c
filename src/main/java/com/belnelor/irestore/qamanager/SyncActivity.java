package com.belnelor.irestore.qamanager;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the dashboard (JobListActivity). */
public class SyncActivity extends AppCompatActivity {
}
