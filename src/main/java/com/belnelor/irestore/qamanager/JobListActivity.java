/*
 * Runs the main screen shown after sign-in: it shows a job list or a job map in one container and
 * has a navigation drawer with the user's name, role, profile picture and menu entries. onCreate
 * does all the setup in a fixed order. It builds the views, reverse-geocodes the current location,
 * starts the REST lookups through callApis and picks the starting fragment. It then sets the role,
 * asks for location permission, attaches Firebase listeners and may create a default notification
 * rule. The lookups and listeners write into static Global/GlobalData fields and two preference
 * files, which other screens read later. onDestroy removes the four persistent Firebase listeners
 * that onCreate attached.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pkmmte.view.CircularImageView;
import com.belnelor.irestore.qamanager.global.GPSTracker;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.global.Utils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListActivity extends SyncActivity implements View.OnClickListener {


	/**
	 * Main preference file. It holds the session values read all through this class (accountKey,
	 * authToken, token, userID, phoneNumber, firebaseDb) and receives most of the downloaded
	 * lookups.
	 */
	SharedPreferences sharedPref;
	/**
	 * One editor shared by every callback and task in this class. Each write path calls commit
	 * itself, so values staged by one path are also saved by the next commit from any other path.
	 */
	SharedPreferences.Editor editor;

	/**
	 * Filter preference file. onResume reads urlFilterApplied from it, and the supervisor and
	 * contractor-firm name-to-id maps are written to it.
	 */
	SharedPreferences sharedPrefFilters;
	SharedPreferences.Editor prefEditor;

	/**
	 * Folder named QAManager under the app's external Pictures directory. The profile picture is
	 * cached here as the user id followed by ".png".
	 */
	File appDirectory;

	SharedPreferences preferences;

	public ImageView listviewBtn,mapViewBtn;
	ImageButton filterbtn;

	TextView title;

	TextView createNewJobview,viewJob;
	/**
	 * mChild is the jobs node and mChild3 the oqFilters node under the account root. mChild2 is
	 * the filters node under Global.BASE_URL2.
	 */
	DatabaseReference mChild, mChild2,mChild3;
	DatabaseReference databaseReference,databaseReference2;
	/**
	 * Kept so that onDestroy can detach the same listener objects. A new anonymous listener would
	 * not match the one that was registered.
	 */
	ValueEventListener notificationRulesListener, divisionsListener, filtersListener, oqFiltersListener;
	FirebaseDatabase firebaseDatabase;
	DrawerLayout drawer;
	Typeface typefaceBook,typefaceMedium;
	TextView appVersion,homeview,manageNotification,viewDeficiencyList,viewOQList,
			updateProfileView,roleView,userNameView;
	Button createJobBtn;
	ProgressBar imageProgress;
	/**
	 * Every background request task sets this back to null at the start of doInBackground.
	 */
	Exception exception;
	String rootDirectory;
	File fullappDirectory;
	CircularImageView circularImageView;

	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Request code passed with the fine-location permission request.
	 */
	private static final int REQUEST_FINE_LOCCATION = 1;
	FragmentManager fm;
	FragmentTransaction ft;
	ViewJobFragmentMap mapFragment;
	ViewJobFragmentDetails listFragment;
	public static double latMin, latMax, lngMin, lngMax;
	public static boolean mapviewactive;

	/**
	 * Builds the screen and starts every background load. The order matters: showMessage runs
	 * before createNotification so that an alert left over from an earlier run is shown first, and
	 * the Firebase references must exist before the three listener methods attach to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash_screen);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// setDefaultUncaughtExceptionHandler is static, so this replaces the handler for every
		// thread in the process, not only the current one.
		Thread thread = Thread.currentThread();
		thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());

		imageProgress=(ProgressBar) findViewById(R.id.imageProgress);
		// The drawer entries are Buttons kept in TextView fields. Button extends TextView, so
		// these casts match the fields.
		homeview=(Button) findViewById(R.id.homeBtn);
		manageNotification=(Button) findViewById(R.id.notificationsBtn);
		viewDeficiencyList=(Button) findViewById(R.id.viewDeficiencyBtn);
		viewOQList=(Button) findViewById(R.id.viewOQBtn);
		createJobBtn=(Button) findViewById(R.id.createJobBtn);
		listviewBtn = (ImageView) findViewById(R.id.listViewBtn);
		mapViewBtn = (ImageView) findViewById(R.id.mapViewBtn);
		// Only the list button gets its listener here. The map button gets one further down, and
		// only when network and a location are both available.
		listviewBtn.setOnClickListener(this);
		// The shared image list is emptied every time this screen is created.
		Global.update_images_array.clear();

		sharedPref = getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		editor = sharedPref.edit();

		// Resets the flag that FilterScreen sets, so a fresh screen does not act as if it came
		// back from filtering.
		FilterScreen.fromFilter=false;
		sharedPrefFilters = getSharedPreferences(
				getString(R.string.preference_file_key_filters), Context.MODE_PRIVATE);
		prefEditor = sharedPrefFilters.edit();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		typefaceBook = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
		typefaceMedium = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");

		//create directory in external storage
		appDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "QAManager");
		// appDirectory comes from new File and is not null here. mkdirs returns false when the
		// folder already exists, so this logs on every launch after the first.
		if (appDirectory == null || !appDirectory.mkdirs()) {
			Log.i("SAFFFF====", "Directory not created");
		}


		//fetch Address
		if (com.belnelor.irestore.qamanager.Application.Global.isNetworkAvailable(this) && Global.currentLocation!=null) {
			// The query joins latitude and longitude with a comma, for example latlng=40.1,-75.2.
			// DownloadTask parses the JSON reply into the Global address fields.
			String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + Global.currentLocation.getLatitude() + "," + Global.currentLocation.getLongitude() + "&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";
			// Reverse-geocode the current location via the Google Geocoding API
			DownloadTask downloadTask = new DownloadTask();
			// The download runs on a background thread, so the address fields are filled some time
			// after onCreate returns.
			downloadTask.execute(url);
		}

		// Configure the credentials provider
		if (com.belnelor.irestore.qamanager.Application.Global.isNetworkAvailable(this))
			Global.credentialsProvider(this);

		// set up navigation drawer
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The filter button is inside the toolbar layout. onResume switches its icon depending on
		// whether a filter is applied.
		filterbtn = (ImageButton) toolbar.findViewById(R.id.filterButton);

		filterbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent();
				i.setClass(JobListActivity.this,FilterScreen.class);
				startActivity(i);
			}
		});

		// The toolbar must be the support action bar before the drawer toggle can draw its icon on
		// it.
		setSupportActionBar(toolbar);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);

		//Setting the actionbarToggle to drawer layout
		drawer.setDrawerListener(actionBarDrawerToggle);

		// syncState makes the toggle icon match whether the drawer is open or closed at this
		// moment.
		actionBarDrawerToggle.syncState();

		// Shows the notification alert only if a previous run left counter at 1, for example when
		// the screen closed before that alert was answered.
		showMessage();

		// Without network this shows the no-internet dialog instead of starting the lookups.
		callApis();


		/** the map view is only available with network access and a known location */
		if (Utils.isNetworkAvailable(this)) {
			if(Global.currentLocation!=null) {
				mapViewBtn.setEnabled(true);
				mapViewBtn.setOnClickListener(this);
			}
			else{
				mapViewBtn.setEnabled(false);
				mapViewBtn.setOnClickListener(null);
			}
		}
		else {
			mapViewBtn.setEnabled(false);
			mapViewBtn.setOnClickListener(null);
		}


		/** call the fragment for the list or map views */
		fm = getSupportFragmentManager();
		// Fragments are looked up by tag because the fragment manager keeps them when the activity
		// is recreated. These tags must match the strings used in onClick.
		listFragment = (ViewJobFragmentDetails) fm.findFragmentByTag("List View");
		mapFragment = (ViewJobFragmentMap) fm.findFragmentByTag("Map View");
		ft = fm.beginTransaction();
		if (mapFragment != null) {
			ft.detach(mapFragment);
		}
		if (listFragment == null) {
			/**
			 * call the list fragment with tag "List View"
			 */
			ft.add(R.id.realtabcontent, new ViewJobFragmentDetails(),
					"List View");
		} else
			ft.attach(listFragment);

		// The transaction detaches any map fragment and adds or re-attaches the list fragment, so
		// the screen always opens on the list view.
		ft.commit();

		appVersion=(TextView) findViewById(R.id.appVersion);
		// getPackageInfo can throw for an unknown package name. The empty catch then leaves the
		// version label unset.
		try {
			// A Firebase URL containing "prod" shows only the version name. Otherwise the account
			// key is added in parentheses, giving a label like "Version: X(K)" for version X and
			// account key K.
			if (Global.FIREBASE_URL.contains("prod")) {
				appVersion.setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} else {
				appVersion.setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "(" + sharedPref.getString("accountKey", "") + ")");
			}
			appVersion.setTypeface(typefaceBook);

		} catch (Exception e) {
		}
		userNameView=(TextView) findViewById(R.id.user_name);
		roleView=(TextView) findViewById(R.id.role);
		updateProfileView=(TextView) findViewById(R.id.update_profile);
		userNameView.setText(sharedPref.getString("firstName", "")+" "+sharedPref.getString("lastName",""));
		// The flags are checked in order and the first true one wins. isAdmin and isSupervisor
		// both give "Supervisor", isInspector and isCrewLeader give "Inspector", isContractor
		// gives "Contractor", and no true flag falls back to "Supervisor". For example, a user
		// with both isInspector and isContractor set is shown as "Inspector".
		if(sharedPref.getBoolean("isAdmin", false)){
			roleView.setText("Supervisor");
		}
		else if(sharedPref.getBoolean("isSupervisor", false)){
			roleView.setText("Supervisor");
		}
		else if(sharedPref.getBoolean("isInspector", false)){
			roleView.setText("Inspector");
		} else if(sharedPref.getBoolean("isCrewLeader", false)){
			roleView.setText("Inspector");
		} else if(sharedPref.getBoolean("isContractor", false)){
			roleView.setText("Contractor");
		}
		else{
			roleView.setText("Supervisor");
		}

		// The role is copied from the label text, so other code that compares GlobalData.mRole has
		// to use these exact strings.
		GlobalData.mRole=roleView.getText().toString();

		// Contractors cannot start a new job, so the button is removed from the layout for them.
		if(GlobalData.mRole.equalsIgnoreCase("Contractor")){
			createJobBtn.setVisibility(View.GONE);
		}
		else
		{
			createJobBtn.setVisibility(View.VISIBLE);
		}

		// A placeholder avatar is shown until onResume loads the cached or downloaded picture.
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.contractor);
		circularImageView = (CircularImageView) findViewById(R.id.imageView);
		circularImageView.setImageBitmap(icon);


		// Home starts a new instance of this screen, marks the list fragment to launch fresh and
		// finishes the current instance, which reloads everything from onCreate.
		homeview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				drawer.openDrawer(Gravity.LEFT);
				Intent intent = new Intent(JobListActivity.this, JobListActivity.class);
				startActivity(intent);
				ViewJobFragmentDetails.launchFresh = true;
				finish();


			}
		});

		// This and the next two drawer entries toggle the drawer and then open their screen. Only
		// the deficiency list gets the viewDefi extra.
		viewDeficiencyList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(drawer.isDrawerOpen(Gravity.LEFT))
					drawer.closeDrawer(Gravity.LEFT);
				else
					drawer.openDrawer(Gravity.LEFT);
				Intent i=new Intent(JobListActivity.this,ListOfDeficiencyActivity.class);
				i.putExtra("viewDefi","viewDeficiency");
				startActivity(i);
			}
		});
		viewOQList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(drawer.isDrawerOpen(Gravity.LEFT))
					drawer.closeDrawer(Gravity.LEFT);
				else
					drawer.openDrawer(Gravity.LEFT);
				Intent i=new Intent(JobListActivity.this,ViewAllOQChecksActivity.class);
				startActivity(i);
			}
		});
		manageNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(drawer.isDrawerOpen(Gravity.LEFT))
					drawer.closeDrawer(Gravity.LEFT);
				else
					drawer.openDrawer(Gravity.LEFT);
				Intent i=new Intent(JobListActivity.this,ManageNotificationActivity.class);
				startActivity(i);
			}
		});
		// Creating a job needs network. Offline, the same no-internet dialog as in callApis is
		// shown.
		createJobBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawer.closeDrawer(Gravity.LEFT);
				if(com.belnelor.irestore.qamanager.Application.Global.isNetworkAvailable(JobListActivity.this)) {
					Intent i=new Intent(JobListActivity.this,CreateJob.class);
					startActivity(i);
				}
				else{
					// The dialog cannot be cancelled, so the OK button is the only way to close
					// it.
					final Dialog dialog = new Dialog(JobListActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.no_internet_dialog);
					dialog.setCancelable(false);
					TextView title = (TextView) dialog.findViewById(R.id.title);
					TextView desc = (TextView) dialog.findViewById(R.id.message);
					TextView desc1 = (TextView) dialog.findViewById(R.id.message1);
					TextView desc2 = (TextView) dialog.findViewById(R.id.message2);
					TextView desc3 = (TextView) dialog.findViewById(R.id.message3);
					TextView desc4 = (TextView) dialog.findViewById(R.id.message4);
					TextView desc5 = (TextView) dialog.findViewById(R.id.message5);
					Button okBtn = (Button) dialog.findViewById(R.id.okBtn);

					okBtn.setTypeface(typefaceBook);
					title.setTypeface(typefaceMedium);
					desc.setTypeface(typefaceBook);
					desc1.setTypeface(typefaceBook);
					desc2.setTypeface(typefaceBook);
					desc3.setTypeface(typefaceBook);
					desc4.setTypeface(typefaceBook);
					desc5.setTypeface(typefaceBook);

					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg1) {
							dialog.dismiss();
						}
					});
					dialog.show();

				}

			}
		});

		// request the location permission if it is not granted yet
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			// Asks for location permission when it has not been granted yet. The GPS start below
			// runs only when it was granted before this screen opened.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					REQUEST_FINE_LOCCATION);
		} else {

			// The GPSTracker is created but not kept in a field. The address lookup in Utils runs
			// only when network is available.
			if (Utils.isNetworkAvailable(this)) {
				new GPSTracker(this);
				try {
					Utils.fetchAddress(this);
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 500);
				} catch (Exception e) {
				}
			}
		}
		// The account root address is built from the firebaseDb and accountKey preferences. For
		// example, firebaseDb "qa" and accountKey "k1" point at the k1 node of the qa database.
		firebaseDatabase=FirebaseDatabase.getInstance();
		String firebaseUrl1="https://"+sharedPref.getString("firebaseDb", "") + ".firebaseio.com//"+sharedPref.getString("accountKey", "");
		databaseReference=firebaseDatabase.getReferenceFromUrl(firebaseUrl1);
		// The second reference holds configuration for all accounts (notification rules and
		// filters). The account root holds jobs, divisions and OQ filters.
		databaseReference2=firebaseDatabase.getReferenceFromUrl(Global.BASE_URL2);
		mChild = databaseReference.child("jobs");
		mChild2 = databaseReference2.child("filters");
		mChild3 = databaseReference.child("oqFilters");

		if(com.belnelor.irestore.qamanager.Application.Global.isNetworkAvailable(this)) {
			// A one-time read of the jobs node. Both callbacks are empty, so nothing is stored
			// from it.
			mChild.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(final DataSnapshot dataSnapshot) {

				}

				@Override
				public void onCancelled(DatabaseError databaseError) {

				}
			});
		}



		// Attaches three persistent listeners. Each listener writes its own preference keys, so
		// the order in which they fire does not matter.
		LoadNotificationsFireBase();
		loadfilters();
		loadfiltersOQ();

		// A missing preferenceId or ruleId means no default rule was recorded, so one is created
		// when online. Otherwise counter is reset to 0 so the notification alert does not appear
		// again.
		if(sharedPref.getString("preferenceId","").isEmpty() || sharedPref.getString("ruleId","").isEmpty()) {
			if(Utils.isNetworkAvailable(JobListActivity.this)) {
				createNotification();
			}
		}
		else{
			editor.putInt("counter", 0);
			editor.commit();
		}

		// The profile link goes through this class's onClick switch, just like the list and map
		// buttons.
		updateProfileView.setOnClickListener(this);
		homeview.setTypeface(typefaceBook);
		manageNotification.setTypeface(typefaceBook);
		viewDeficiencyList.setTypeface(typefaceBook);
		viewOQList.setTypeface(typefaceBook);
		createJobBtn.setTypeface(typefaceBook);
		userNameView.setTypeface(typefaceMedium);
		roleView.setTypeface(typefaceBook);
		updateProfileView.setTypeface(typefaceBook);
	}
	/**
	 * Downloads the geocoding reply in the background and fills the static Global address fields
	 * on the UI thread.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		/**
		 * Stays null only if downloadUrl throws. onPostExecute then gets null, fails to parse it
		 * and leaves the fields unchanged.
		 */
		String data = null;

		@Override
		protected String doInBackground(String... url) {
			try {
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any parse failure, such as a null reply or an empty results array, is caught below,
			// and the address fields keep their previous values.
			try {
				JSONObject j = new JSONObject(result);
				// Only the first result is used.
				String add = j.getJSONArray("results").getJSONObject(0).getString("formatted_address");
				if (add != null)
					com.belnelor.irestore.qamanager.Application.Global.addressString = add;
				else
					com.belnelor.irestore.qamanager.Application.Global.addressString = "";
				int addrLength = j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").length();
				// All the parts are cleared before the loop, so a part missing from this reply
				// does not keep a value from an earlier location.
				if (addrLength != 0) {
					com.belnelor.irestore.qamanager.Application.Global.streetNumber = "";
					com.belnelor.irestore.qamanager.Application.Global.street = "";
					com.belnelor.irestore.qamanager.Application.Global.city = "";
					com.belnelor.irestore.qamanager.Application.Global.state = "";
					com.belnelor.irestore.qamanager.Application.Global.stateAbbr = "";
					com.belnelor.irestore.qamanager.Application.Global.country = "";
					com.belnelor.irestore.qamanager.Application.Global.countryAbbr = "";
					com.belnelor.irestore.qamanager.Application.Global.zipCode = "";
					// Each component is matched only by the first entry of its types array. For
					// example, types ["locality","political"] sets city from long_name, while
					// ["political","locality"] matches nothing.
					for (int i = 0; i < addrLength; i++) {
						if (j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").length() != 0) {
							if (j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("postal_code"))
								com.belnelor.irestore.qamanager.Application.Global.zipCode = j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("long_name");
							// A route component's short_name is written to both streetNumber and
							// street.
							if (j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("route"))
								com.belnelor.irestore.qamanager.Application.Global.streetNumber = j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("short_name");
							if (j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("route"))
								com.belnelor.irestore.qamanager.Application.Global.street = j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("short_name");
							if (j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("locality"))
								com.belnelor.irestore.qamanager.Application.Global.city = j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("long_name");
							// For the state and the country, long_name goes to the full field and
							// short_name to the Abbr field.
							if (j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("administrative_area_level_1")) {
								String longName = j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("long_name");
								String shortName = j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("short_name");
								com.belnelor.irestore.qamanager.Application.Global.state = longName;
								com.belnelor.irestore.qamanager.Application.Global.stateAbbr = shortName;
							}
							if (j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("country")) {
								String longName = j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("long_name");
								String shortName = j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("short_name");
								com.belnelor.irestore.qamanager.Application.Global.country = longName;
								com.belnelor.irestore.qamanager.Application.Global.countryAbbr = shortName;
							}
						}
					}

				} else {
					// When the components array is empty, addressString is also cleared. The
					// non-empty branch sets addressString from formatted_address instead.
					com.belnelor.irestore.qamanager.Application.Global.addressString = "";
					com.belnelor.irestore.qamanager.Application.Global.streetNumber = "";
					com.belnelor.irestore.qamanager.Application.Global.street = "";
					com.belnelor.irestore.qamanager.Application.Global.city = "";
					com.belnelor.irestore.qamanager.Application.Global.state = "";
					com.belnelor.irestore.qamanager.Application.Global.stateAbbr = "";
					com.belnelor.irestore.qamanager.Application.Global.country = "";
					com.belnelor.irestore.qamanager.Application.Global.countryAbbr = "";
					com.belnelor.irestore.qamanager.Application.Global.zipCode = "";
				}
			} catch (Exception e) {
				Log.i("iRestore", "onPostExecute" + e.getMessage());
			}
		}
	}
	/**
	 * Returns the whole response body as one string. readLine drops the line breaks, which does
	 * not affect the JSON parsing afterwards. Read errors are logged and give the starting empty
	 * string.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			// Reads until the stream ends. Lines are joined with nothing between them.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();
		} catch (Exception e) {
			Log.i("Exception url", e.toString());
		} finally {
			iStream.close();
			urlConnection.disconnect();
		}
		return data;
	}
	/**
	 * Starts the lookups for inspection types, supervisors, contractors, contractor firms and crew
	 * leaders. The four AsyncTasks started with execute run one after another on AsyncTask's
	 * serial executor. The contractor-firm POST uses the HTTP client's own threads, so it can
	 * finish in any order relative to the others.
	 */
	private void callApis() {
		if(com.belnelor.irestore.qamanager.Application.Global.isNetworkAvailable(this)) {
			// Inspection types are stored as preference keys named after each type, holding the
			// type's id.
			new STAsyncHttpConnectionGetInspectionTypes().execute(Global.getInspectionTypesId);
			new STAsyncHttpConnection().execute(Global.getSupervisor);
			new STAsyncHttpConnectioncontract().execute(Global.getContractor);
			getContractors();
			new STAsyncHttpConnectionCrewLeader().execute(Global.getCrewLeader);
		}
		else {
			// The same no-internet dialog as the create-job button uses, built here when callApis
			// finds no network.
			final Dialog dialog = new Dialog(JobListActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.no_internet_dialog);
			dialog.setCancelable(false);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView desc = (TextView) dialog.findViewById(R.id.message);
			TextView desc1 = (TextView) dialog.findViewById(R.id.message1);
			TextView desc2 = (TextView) dialog.findViewById(R.id.message2);
			TextView desc3 = (TextView) dialog.findViewById(R.id.message3);
			TextView desc4 = (TextView) dialog.findViewById(R.id.message4);
			TextView desc5 = (TextView) dialog.findViewById(R.id.message5);
			Button okBtn = (Button) dialog.findViewById(R.id.okBtn);

			okBtn.setTypeface(typefaceBook);
			title.setTypeface(typefaceMedium);
			desc.setTypeface(typefaceBook);
			desc1.setTypeface(typefaceBook);
			desc2.setTypeface(typefaceBook);
			desc3.setTypeface(typefaceBook);
			desc4.setTypeface(typefaceBook);
			desc5.setTypeface(typefaceBook);

			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg1) {
					dialog.dismiss();
				}
			});
			dialog.show();

		}
	}
	/**
	 * Shows the notification-rule alert when counter is 1. createNotification sets counter to 1 on
	 * success, and both OK and cancel reset it to 0, so the alert appears once per created rule.
	 */
	private void showMessage() {
		if (sharedPref.getInt("counter", 0) == 1) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Alert");
			builder.setMessage("Notifications have been set to be received when any job is updated, inspection submitted, deficiency raised and deficiency updated. You can change these settings any time from \u2018Manage Notifications\u2019 screen by tapping Home.");
			// Both the button and the cancel path reset counter. Closing the dialog either way
			// stops it from showing again on the next launch.
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							editor.putInt("counter", 0);
							editor.commit();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
					editor.putInt("counter", 0);
					editor.commit();
				}
			});
			builder.show();
		}


	}



	/**
	 * Switches the content between the list and map fragments. Both are detached first, then the
	 * chosen one is added if it does not exist yet or re-attached if it does. Detached fragments
	 * stay in the manager under their tags, so switching back reuses them.
	 */
	@Override
	public void onClick(View v) {

		FragmentManager fm = getSupportFragmentManager();
		ViewJobFragmentDetails listDetail = (ViewJobFragmentDetails) fm.findFragmentByTag("List View");
		ViewJobFragmentMap mapDetail = (ViewJobFragmentMap) fm.findFragmentByTag("Map View");
		FragmentTransaction ft = fm.beginTransaction();
		// For the profile case the transaction is never committed, so these detaches do not happen
		// and the current fragment stays visible.
		if (listDetail != null)
			ft.detach(listDetail);
		if (mapDetail != null)
			ft.detach(mapDetail);

		switch (v.getId()) {

			case R.id.listViewBtn:
				// Switching views by hand clears the flag that FilterScreen sets.
				FilterScreen.fromFilter = false;
				if (listDetail == null) {
					listviewBtn.setImageResource(R.mipmap.listview_active);
					mapViewBtn.setImageResource(R.mipmap.mapview_inactive);
					// add fragment via transaction
					ft.add(R.id.realtabcontent, new ViewJobFragmentDetails(), "List View");
				} else {
					listviewBtn.setImageResource(R.mipmap.listview_active);
					mapViewBtn.setImageResource(R.mipmap.mapview_inactive);
					// attach found fragment
					ft.attach(listDetail);
				}
				ft.commit();
				break;


			case R.id.mapViewBtn:
				FilterScreen.fromFilter = false;
				if (mapDetail == null) {
					listviewBtn.setImageResource(R.mipmap.listview_inactive);
					mapViewBtn.setImageResource(R.mipmap.mapview_active);
					// add fragment via transaction
					ft.add(R.id.realtabcontent, new ViewJobFragmentMap(), "Map View");

				} else {
					listviewBtn.setImageResource(R.mipmap.listview_inactive);
					mapViewBtn.setImageResource(R.mipmap.mapview_active);
					// attach found fragment
					ft.attach(mapDetail);
				}
				ft.commit();
				break;
			// Opens the profile screen on top of this one without changing the fragments.
			case R.id.update_profile:
				Intent i=new Intent();
				i.setClass(this, MyProfile.class);
				startActivity(i);
				break;

			default:
				break;
		}

	}

	/**
	 * Keeps the notification rule options and division values in preferences. Both listeners stay
	 * attached until the screen is destroyed, so every change in the database meanwhile rewrites
	 * these keys.
	 */
	private void LoadNotificationsFireBase() {

		notificationRulesListener = databaseReference2.child("notificationRules").addValueEventListener(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				try {
					Gson gson = new Gson();
					// Gson turns each snapshot value (maps and lists) into a JSON string, so it
					// can be stored as a preference and parsed again later.
					String conditionsType = gson.toJson(dataSnapshot.child("conditions").getValue());
					String eventsType = gson.toJson(dataSnapshot.child("events").getValue());
					String mediumType = gson.toJson(dataSnapshot.child("medium").getValue());
					editor.putString("conditionsTypeArray", conditionsType);
					editor.putString("eventsTypeArray", eventsType);
					editor.putString("mediumTypeArray", mediumType);
					editor.commit();


					// conditions must be an array with department options at index 1 and
					// deficiency options at index 2. A shorter array or a map throws here, and the
					// catch drops the rest of this update, while the three arrays committed above
					// stay saved.
					JSONArray jsonArrayConditions=new JSONArray(conditionsType);
					editor.putString("deptTypeArray", jsonArrayConditions.getJSONObject(1).getJSONArray("options").toString());
					editor.commit();
					editor.putString("deficiencyArray", jsonArrayConditions.getJSONObject(2).getJSONArray("options").toString());
					editor.commit();

					// Reads back the two strings just written, so the loops below parse exactly
					// what was stored.
					JSONArray jsonArray=new JSONArray(sharedPref.getString("deptTypeArray",""));
					JSONArray jsonArray1=new JSONArray(sharedPref.getString("deficiencyArray",""));

					// Each option adds code to name and name to code. For example,
					// {displayName:"Electrical", value:"E"} stores "E"→"Electrical" and
					// "Electrical"→"E". These static maps are never cleared here, so entries from
					// earlier updates remain, and when two codes share a name the reverse map
					// keeps the later code. Only the write after the last option matters.
					for (int i = 0;i<jsonArray.length(); i++) {
						String type = jsonArray.getJSONObject(i).getString("displayName");
						String code = jsonArray.getJSONObject(i).getString("value");
						Global.departmentHashMap.put(String.valueOf(code), type);
						Global.departmentHashMapReverse.put(type, String.valueOf(code));
						String json = new Gson().toJson(Global.departmentHashMap);
						editor.putString("departmentHashMap", json);
						json = new Gson().toJson(Global.departmentHashMapReverse);
						editor.putString("departmentHashMapReverse", json);
						editor.commit();
					}

					for (int i = 0;i<jsonArray1.length(); i++) {
						String type = jsonArray1.getJSONObject(i).getString("displayName");
						// Deficiency values are read with getInt and stored as text, so value 2
						// becomes key "2". A value that cannot be read as an int throws and ends
						// the loop.
						int code = jsonArray1.getJSONObject(i).getInt("value");
						Global.deficiencyHashMap.put(String.valueOf(code), type);
						Global.deficiencyHashMapReverse.put(type, String.valueOf(code));
						String json = new Gson().toJson(Global.deficiencyHashMap);
						editor.putString("deficiencyHashMap", json);
						json = new Gson().toJson(Global.deficiencyHashMapReverse);
						editor.putString("deficiencyHashMapReverse", json);
						editor.commit();
					}

				} catch (Exception e) {
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}

		});

		// Stores the division heading and the division values as JSON text for screens that read
		// divisionsTypeHeading and divisionsTypeArray.
		divisionsListener = databaseReference.child("divisions").addValueEventListener(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				try {
					// A missing displayName throws here, and the catch below skips this update.
					String s=dataSnapshot.child("displayName").getValue().toString();
					editor.putString("divisionsTypeHeading", s);

					Gson gson = new Gson();
					String divisionsType = gson.toJson(dataSnapshot.child("values").getValue());
					editor.putString("divisionsTypeArray", divisionsType);
					editor.commit();
				} catch (Exception e) {

				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});




	}


	/**
	 * Keeps the job filter options, sorted by displayOrder, in filterTypesArray and the heading in
	 * filterHeading. The listener stays attached until onDestroy, so every change under filters
	 * rewrites both keys.
	 */
	void loadfilters() {

		filtersListener = mChild2.addValueEventListener(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				// This read is outside the try below, so a snapshot without displayName throws
				// inside the callback instead of being caught.
				String s=dataSnapshot.child("displayName").getValue().toString();
				editor.putString("filterHeading", s);

				try {
					Gson gson = new Gson();
					// options is a map from ids to option objects. Only the values are kept,
					// collected in the order the key iterator returns them.
					String jobStatusType = gson.toJson(dataSnapshot.child("options").getValue());
					JSONObject jsonObject=new JSONObject(jobStatusType);
					Iterator<String> iter = jsonObject.keys();
					JSONArray jsonArray=new JSONArray();
					while (iter.hasNext()) {
						String key = iter.next();
						jsonArray.put(jsonObject.get(key));
					}
					JSONArray sortJsonArray = new JSONArray();

					List<JSONObject> jsonValues = new ArrayList<JSONObject>();
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonValues.add(jsonArray.getJSONObject(i));
					}
					// Sorts ascending by displayOrder. For example, {a:{displayOrder:2},
					// b:{displayOrder:1}} becomes [b, a]. If the first object has no displayOrder
					// the comparison returns 0. If only the second has none, it is compared as 0.
					Collections.sort(jsonValues, new Comparator<JSONObject>() {


						@Override
						public int compare(JSONObject a, JSONObject b) {
							Integer one = 0 ;
							Integer two  = 0 ;
							try {
								one = (Integer) a.get("displayOrder");
							} catch (JSONException e) {
								return one.compareTo(two);
							}
							try {
								two = (Integer) b.get("displayOrder");
							} catch (JSONException e) {
							}
							return one.compareTo(two);
						}
					});


					// Copies the sorted objects into a JSONArray so that toString gives a JSON
					// array string.
					for (int i = 0; i < jsonArray.length(); i++) {
						sortJsonArray.put(jsonValues.get(i));
					}


					// Other screens read this key as a JSON array of option objects, in display
					// order.
					editor.putString("filterTypesArray", sortJsonArray.toString());
					editor.commit();
				} catch (Exception e) {

				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});


	}

	/**
	 * Works the same way as loadfilters, but on the account's oqFilters node and writing
	 * OQfilterHeading and OQfilterTypesArray. Here the heading read is inside the try, so a
	 * missing displayName skips the whole update.
	 */
	void loadfiltersOQ() {

		oqFiltersListener = mChild3.addValueEventListener(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				try {
					String s=dataSnapshot.child("displayName").getValue().toString();
					editor.putString("OQfilterHeading", s);

					Gson gson = new Gson();
					String jobStatusType = gson.toJson(dataSnapshot.child("options").getValue());
					JSONObject jsonObject=new JSONObject(jobStatusType);
					Iterator<String> iter = jsonObject.keys();
					JSONArray jsonArray=new JSONArray();
					while (iter.hasNext()) {
						String key = iter.next();
						jsonArray.put(jsonObject.get(key));

					}
					JSONArray sortJsonArray = new JSONArray();

					List<JSONObject> jsonValues = new ArrayList<JSONObject>();
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonValues.add(jsonArray.getJSONObject(i));
					}
					Collections.sort(jsonValues, new Comparator<JSONObject>() {


						@Override
						public int compare(JSONObject a, JSONObject b) {
							Integer one = 0 ;
							Integer two  = 0 ;
							try {
								one = (Integer) a.get("displayOrder");
							} catch (JSONException e) {
								return one.compareTo(two);
							}
							try {
								two = (Integer) b.get("displayOrder");
							} catch (JSONException e) {
							}
							return one.compareTo(two);
						}
					});


					for (int i = 0; i < jsonArray.length(); i++) {
						sortJsonArray.put(jsonValues.get(i));
					}


					editor.putString("OQfilterTypesArray", sortJsonArray.toString());
					editor.commit();
				} catch (Exception e) {

				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});


	}


	/**
	 * Posts a default notification rule for this user. On success it stores the returned ruleId
	 * and preferenceId, shows the alert once, and rebuilds the Global notification selections and
	 * their preference copies from the rule echoed in the reply.
	 */
	public void createNotification(){
		AsyncHttpClient client = new AsyncHttpClient();
		// x-account-key and x-owner both carry the account key. The token comes from authToken,
		// not from the token preference used by the GET tasks.
		client.addHeader( "x-account-key", sharedPref.getString("accountKey", ""));
		client.addHeader( "x-owner", sharedPref.getString("accountKey", ""));
		client.addHeader( "x-access-token", sharedPref.getString("authToken",""));
		client.addHeader( "Content-Type", "application/json");
		client.addHeader( "x-application", "QAM");
		client.addHeader( "x-user", sharedPref.getString("phoneNumber",""));

		RequestParams params = new RequestParams();
		StringEntity stringEntityparams = null;
		JSONArray rulesArray=new JSONArray();
		JSONArray divisionArray=new JSONArray();
		// The default rule covers all divisions and all inspection types, deficiency level 1, the
		// user as the only target, and in-app push only, with sms and email off.
		divisionArray.put("ALL");
		JSONArray inspectionTypeArray=new JSONArray();
		inspectionTypeArray.put("ALL");
		JSONArray deficiencyArray=new JSONArray();
		deficiencyArray.put(1);
		JSONArray userArray=new JSONArray();
		// userID must hold a decimal integer. Integer.valueOf throws NumberFormatException for
		// anything else, and neither catch below handles that exception.
		userArray.put(Integer.valueOf(sharedPref.getString("userID","")));

		JSONObject notificationRuleObject=new JSONObject();
		JSONObject notificationChildObject1=new JSONObject();
		JSONObject conditions=new JSONObject();
		JSONObject conditionsValues=new JSONObject();
		JSONObject targets=new JSONObject();
		JSONObject notificationPreferences=new JSONObject();

		try {
			notificationChildObject1.put("eventType", "ALL");
			notificationChildObject1.put("createdFrom", "QAM");
			notificationChildObject1.put("createdBy", Integer.valueOf(sharedPref.getString("userID","")));
			notificationChildObject1.put("userId", Integer.valueOf(sharedPref.getString("userID","")));
			conditions.put("operator", "AND");
			conditionsValues.put("division", divisionArray);
			conditionsValues.put("inspectionType", inspectionTypeArray);
			conditionsValues.put("deficiencyLevel", deficiencyArray);
			conditions.put("values", conditionsValues);
			notificationChildObject1.put("conditions", conditions);
			targets.put("userIds", userArray);
			notificationChildObject1.put("targets", targets);
			notificationPreferences.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));
			notificationPreferences.put("application", "QAM");
			notificationPreferences.put("sms", 0);
			notificationPreferences.put("email", 0);
			notificationPreferences.put("pushNotifications",1);
			notificationChildObject1.put("notificationPreferences", notificationPreferences);
			rulesArray.put(notificationChildObject1);
			notificationRuleObject.put("userNotificationRules", rulesArray);
			// The body has the form {"userNotificationRules":[rule]} with a single rule. If
			// building it fails, the entity stays null and the POST is still sent.
			StringEntity se = new StringEntity(notificationRuleObject.toString());
			stringEntityparams = se;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The reply is handled on the calling thread's looper, so the UI thread can update
		// preferences and show the dialog directly.
		client.post(JobListActivity.this, Global.createNotificationRules, stringEntityparams, "application/json", new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
				// On failure counter is set to 0, so no alert appears now or on the next launch.
				Log.i("notifications", "statusCode fail==" + statusCode + " " + string);
				editor.putInt("counter", 0);
				editor.commit();
			}

			@Override
			public void onSuccess(final int statusCode, Header[] headers, final String string) {
				JSONObject json = null;
				try {
					json = new JSONObject(string);

					// getJSONObject throws a JSONException for an empty rules array, and the catch
					// skips everything below.
					String ruleId=json.getJSONArray("userNotificationRules").getJSONObject(0).get("ruleId").toString();
					editor.putString("ruleId", ruleId);
					String preferenceId=json.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("notificationPreferences").get("preferenceId").toString();
					editor.putString("preferenceId", preferenceId);
					// Setting counter to 1 before showing the alert means that if the screen
					// closes before it is answered, showMessage shows it again on the next
					// onCreate.
					editor.putInt("counter", 1);
					editor.commit();
					// The value was committed just above, so this check is always true on this
					// path.
					if (sharedPref.getInt("counter", 0) == 1) {

						AlertDialog.Builder builder = new AlertDialog.Builder(JobListActivity.this, R.style.MyAlertDialogStyle);
						builder.setTitle("Alert");
						builder.setMessage("Notifications have been set to be received when any job is updated, inspection submitted, deficiency raised and deficiency updated. You can change these settings any time from \u2018Manage Notifications\u2019 screen by tapping Home.");
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										editor.putInt("counter", 0);
										editor.commit();
									}
								});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.cancel();
								editor.putInt("counter", 0);
								editor.commit();
							}
						});
						builder.show();
					}

					// These five lists are never filled, so each preference written from them at
					// the end holds the empty JSON array "[]".
					ArrayList<HashMap<String,String>> divisionsfinalList=new ArrayList<>();
					ArrayList<HashMap<String,String>> actionsfinalList=new ArrayList<>();
					ArrayList<HashMap<String,String>> departmentfinalList=new ArrayList<>();
					ArrayList<HashMap<String,String>> actionsTypefinalList=new ArrayList<>();
					ArrayList<HashMap<String,String>> deficiencyfinalList=new ArrayList<>();
					divisionsfinalList.clear();
					actionsfinalList.clear();
					departmentfinalList.clear();
					actionsTypefinalList.clear();
					deficiencyfinalList.clear();
					// The static selections are cleared first, so the reply replaces them instead
					// of adding to earlier values.
					Global.selectedNotificationDivision.clear();
					Global.selectedNotificationMedium.clear();
					Global.selectedNotificationDepartment.clear();
					Global.selectedNotificationActions.clear();
					Global.selectedNotificationDeficiency.clear();
					// Division values are copied from the echoed rule's conditions.
					JSONArray divArray=json.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("conditions").getJSONObject("values").getJSONArray("division");
					for(int j=0;j<divArray.length();j++)
					{
						Global.selectedNotificationDivision.add(divArray.getString(j));
					}
					// Stored with List.toString, not as JSON. For example, ["ALL"] is stored as
					// [ALL], without quotes.
					editor.putString("selectedNotificationDivision", Global.selectedNotificationDivision.toString());
					editor.commit();
					// Each channel flag is read as text and parsed. 1 adds its label, so the
					// default 0, 0, 1 gives [In-app].
					String textToggle=json.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("notificationPreferences").getString("sms");
					String emailToggle=json.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("notificationPreferences").getString("email");
					String appToggle=json.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("notificationPreferences").getString("pushNotifications");
					if(Integer.valueOf(textToggle)==1){
						Global.selectedNotificationMedium.add("Text");
					}
					if(Integer.valueOf(emailToggle)==1){
						Global.selectedNotificationMedium.add("Email");
					}
					if(Integer.valueOf(appToggle)==1){
						Global.selectedNotificationMedium.add("In-app");
					}
					editor.putString("selectedNotificationMedium", Global.selectedNotificationMedium.toString());
					editor.commit();

					JSONArray departArray;
					// inspectionType is optional in the reply. When it is absent the department
					// list stays empty and is stored as [].
					if(json.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("conditions").getJSONObject("values").has("inspectionType")){
						departArray=json.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("conditions").getJSONObject("values").getJSONArray("inspectionType");
						for(int j=0;j<departArray.length();j++){
							Global.selectedNotificationDepartment.add(String.valueOf(departArray.getString(j)));
						}
					}
					editor.putString("selectedNotificationDepartment", Global.selectedNotificationDepartment.toString());
					editor.commit();

					JSONArray jobArray=json.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("conditions").getJSONObject("values").getJSONArray("deficiencyLevel");
					for(int k=0;k<jobArray.length();k++){
						Global.selectedNotificationDeficiency.add(String.valueOf(jobArray.getString(k)));
					}
					editor.putString("selectedNotificationDeficiency", Global.selectedNotificationDeficiency.toString());
					editor.commit();

					// eventType is read here as an array of event names.
					JSONArray actionArray=json.getJSONArray("userNotificationRules").getJSONObject(0).getJSONArray("eventType");
					for(int k=0;k<actionArray.length();k++){
						Global.selectedNotificationActions.add(actionArray.getString(k));
					}
					editor.putString("selectedNotificationActions", Global.selectedNotificationActions.toString());
					editor.commit();


					// The division key starts with the stored division heading. For example,
					// heading "Region" gives the key "RegiondivisionListJSON".
					String key1 = sharedPref.getString("divisionsTypeHeading", "")+ "divisionListJSON";
					String value = new Gson().toJson(divisionsfinalList);
					editor.putString(key1, value);
					key1 = "Actions";
					value = new Gson().toJson(actionsfinalList);
					editor.putString(key1, value);
					key1 = sharedPref.getString("deptTypeHeading", "")+ "departmentListJSON";
					value = new Gson().toJson(departmentfinalList);
					editor.putString(key1, value);
					key1 = "actionsListJSON";
					value = new Gson().toJson(actionsTypefinalList);
					editor.putString(key1, value);
					key1 = "deficiencytListJSON";
					value = new Gson().toJson(deficiencyfinalList);
					editor.putString(key1, value);
					// A single commit saves all five list keys.
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}



	/**
	 * Detaches the four persistent listeners before the activity goes away. Without this they
	 * would keep firing and writing preferences for a destroyed screen. The references and
	 * listener objects come from onCreate.
	 */
	@Override
	protected void onDestroy() {
		databaseReference2.child("notificationRules").removeEventListener(notificationRulesListener);
		databaseReference.child("divisions").removeEventListener(divisionsListener);
		mChild2.removeEventListener(filtersListener);
		mChild3.removeEventListener(oqFiltersListener);
		super.onDestroy();
	}

	/**
	 * The first back press closes an open drawer, and the next one finishes the screen.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			finish();
		}

		// The filter flag is cleared whichever branch ran.
		FilterScreen.fromFilter = false;
	}
	/**
	 * Runs on every return to this screen. With network it reloads the profile picture. Without
	 * network the placeholder from onCreate stays, because the offline branch in
	 * loadProfilePicFromServer is not reached.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(Utils.isNetworkAvailable(this)){
			loadProfilePicFromServer();
		}
		// Clears the contractor flags, so a contractor added or picked on an earlier visit does
		// not carry over.
		AddContractor.newContractorAdded=false;
		ContractorActivity.contractorSelected=false;

		// The filter icon shows the active state whenever urlFilterApplied is true in the filter
		// preferences.
		if (sharedPrefFilters.getBoolean("urlFilterApplied", false)) {
			filterbtn.setImageResource(R.drawable.filter_active);
		}
		else{
			filterbtn.setImageResource(R.drawable.filter);
		}
	}
	/**
	 * Downloads the profile picture in the background. On success it shows the picture and caches
	 * it under the user id in appDirectory.
	 */
	private class DownloadImage extends AsyncTask<String,Void,Bitmap> {
		@Override
		protected void onPreExecute(){
			super.onPreExecute();

		}
		@Override
		protected Bitmap doInBackground(String... URL){

			String imageURL=URL[0];
			Bitmap bitmap = null;
			// Any failure, including a reply that BitmapFactory cannot decode, leaves the bitmap
			// null.
			try {
				// Download Image from URL
				InputStream input = new java.net.URL(imageURL).openStream();
				// Decode Bitmap
				bitmap = BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// Set the bitmap into ImageView
			if(result!=null){
				// The progress bar is hidden whether or not a picture arrived.
				imageProgress.setVisibility(View.INVISIBLE);
				circularImageView.setImageBitmap(result);
				circularImageView.setEnabled(true);
				// Saving to the same file name that loadProfilePicFromServer checks means later
				// visits load the cached copy.
				SaveImage(result,sharedPref.getString("userID","")+".png");
			}
			else{
				imageProgress.setVisibility(View.INVISIBLE);
			}
		}



	}
	/**
	 * Shows the picture from the given file if the file exists. A missing file leaves the view
	 * unchanged.
	 */
	private void LoadSavedImages(File directory, String filename, CircularImageView imageView) {
		File f=new File(directory, filename);
		if (f.exists())
		{
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(f));
				imageView.setImageBitmap(bitmap);
				imageView.setEnabled(true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Writes the bitmap as PNG into appDirectory, replacing any file with the same name. Errors
	 * are only printed.
	 */
	private void SaveImage(Bitmap finalBitmap,String filename) {
		File file = new File(appDirectory, filename);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so Android ignores the quality value of 90.
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks a source for the profile picture. A cached file in appDirectory is loaded directly.
	 * Otherwise, with network, the picture is downloaded from the bucket named in profilePicBucket
	 * plus "-thumbnails". For example, bucket "pics" and user 42 give the path
	 * pics-thumbnails/42.png.
	 */
	private void loadProfilePicFromServer(){
		try {
			File file = new File(appDirectory, sharedPref.getString("userID", "") + ".png");
			// Once the cached file exists it is always used, so a newer picture on the server is
			// not fetched again.
			if (!file.exists()) {
				Log.i("SAFFFF", "Directory not exists");
				if(Utils.isNetworkAvailable(this)) {
					// DownloadImage shows the picture and saves the file when the download
					// finishes.
					new DownloadImage().execute("https://s3.amazonaws.com/" + sharedPref.getString("profilePicBucket", "") + "-thumbnails/" + sharedPref.getString("userID", "") + ".png");
				}
				else{
					LoadSavedImages(appDirectory, sharedPref.getString("userID","")+".png", circularImageView);
				}
			} else {
				LoadSavedImages(appDirectory, sharedPref.getString("userID","")+".png", circularImageView);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a JSON array of agencies, each with agency_id, agency_name and logo_url. It fills the
	 * firm list, the firm names and two maps keyed by agency name. For example, {agency_id:7,
	 * agency_name:"North Crew"} maps "North Crew"→7. A later agency with the same name overwrites
	 * an earlier one.
	 */
	private void fromJsonContratfirm(JSONArray jsonObject)
	{
		try {
			ContractorFirmModelClass aContractor;
			ArrayList<ContractorFirmModelClass> aContractorFirmList = new ArrayList<ContractorFirmModelClass>();
			ArrayList<String> aContractorFirmname = new ArrayList<String>();
			int cont_id;
			String cont_name;

			int count = jsonObject.length();

			// The name-to-id map is replaced on every call. The logo map is only added to, so
			// names from earlier loads keep their logos.
			GlobalData.mContFirmNameIdMap=new HashMap<>();

			for(int i = 0; i<count; i++) {
				JSONObject data = jsonObject.getJSONObject(i);
				cont_id=data.getInt("agency_id");
				cont_name=data.getString("agency_name");
				aContractor = new ContractorFirmModelClass(cont_id, cont_name, " ", " ");
				aContractorFirmList.add(aContractor);
				aContractorFirmname.add(data.getString("agency_name"));

				GlobalData.mContFrimLogoMap.put(data.getString("agency_name"),data.getString("logo_url"));
				GlobalData.mContFirmNameIdMap.put(data.getString("agency_name"),data.getInt("agency_id"));



			}
			// The lists are replaced only after every entry has parsed. An error mid-loop keeps
			// the old lists but leaves the new, partly filled name-to-id map in place.
			GlobalData.mContractorFirmList  = aContractorFirmList;
			GlobalData.mContractorFirmname  = aContractorFirmname;
			String key = "contFirmLogo";
			String value = new Gson().toJson(GlobalData.mContFrimLogoMap);
			editor.putString(key, value);
			editor.commit();


			// This map goes to the filter preferences, while the logo map above goes to the main
			// file.
			key = "mContFirmNameIdMap";
			value = new Gson().toJson(GlobalData.mContFirmNameIdMap);
			prefEditor.putString(key, value);
			prefEditor.commit();



		} catch (Exception e) {
		}


	}

	/**
	 * Parses the "Users" array (id, first_name, last_name, email) into the contractor list and the
	 * list of "first last" names. The GlobalData lists are replaced only if every entry parses.
	 */
	private void fromJsonContrat(JSONObject jsonObject)
	{
		try {
			ContractorFilterModelClass aContractor;
			ArrayList<ContractorFilterModelClass> aContractorList = new ArrayList<ContractorFilterModelClass>();
			ArrayList<String> aContractorname = new ArrayList<String>();
			String firstName,lastName,emailAddress;

			JSONArray jArray = jsonObject.getJSONArray("Users");
			int count = jArray.length();
			for(int i = 0; i<count; i++) {
				JSONObject data = jArray.getJSONObject(i);
				firstName = data.getString("first_name");
				lastName = data.getString("last_name");
				emailAddress = data.getString("email");

				aContractor = new ContractorFilterModelClass(data.getInt("id"), firstName, lastName, emailAddress);
				aContractorList.add(aContractor);
				aContractorname.add(firstName+" "+lastName);
			}
			// Both lists are built in the same order, so index i in one matches index i in the
			// other.
			GlobalData.mContractorList  = aContractorList;
			GlobalData.mContractorFirstname  = aContractorname;

		} catch (Exception e) {
		}


	}
	/**
	 * Parses the crew leaders in the same way as the contractors, and also needs primaryPhone for
	 * each entry. A missing field ends parsing and keeps the previous lists.
	 */
	private void fromJsonCrewLeader(JSONObject jsonObject)
	{
		try {
			CrewLeaderModelClass aCrew;
			ArrayList<CrewLeaderModelClass> aCrewList = new ArrayList<CrewLeaderModelClass>();
			ArrayList<String> aCrewname = new ArrayList<String>();
			String firstName,lastName,primaryPhone,emailAddress;

			JSONArray jArray = jsonObject.getJSONArray("Users");
			int count = jArray.length();
			// The name list starts with a prompt entry, so each name sits one place after its
			// leader. For example, the first leader is at index 0 in aCrewList and at index 1 in
			// aCrewname.
			aCrewname.add("Select Crew Leader");
			for(int i = 0; i<count; i++) {
				JSONObject data = jArray.getJSONObject(i);
				firstName = data.getString("first_name");
				lastName = data.getString("last_name");
				emailAddress = data.getString("email");
				primaryPhone = data.getString("primaryPhone");

				aCrew = new CrewLeaderModelClass(data.getInt("id"), firstName, lastName, emailAddress,primaryPhone);
				aCrewList.add(aCrew);
				aCrewname.add(firstName+" "+lastName);
			}
			GlobalData.mCrewLeaderList  = aCrewList;
			GlobalData.mCrewLeaderFirstname  = aCrewname;

		} catch (Exception e) {
		}


	}
	/**
	 * Parses the supervisor "Users" array into the supervisor list, the name list and a "first
	 * last"→id map, and saves that map to the filter preferences. Two supervisors with the same
	 * full name keep the later id.
	 */
	private void fromJson(JSONObject jsonObject)
	{
		try {
			SupervisorFilterModelClass aSupervisor;
			ArrayList<SupervisorFilterModelClass> aSupervisorList = new ArrayList<SupervisorFilterModelClass>();
			ArrayList<String> aSupervisorname = new ArrayList<String>();
			String firstName,lastName,emailAddress;

			JSONArray jArray = jsonObject.getJSONArray("Users");
			int count = jArray.length();
			// The map is recreated before the loop, so it only ever holds the current reply.
			GlobalData.mSupervisorNameIdMap=new HashMap<>();
			for(int i = 0; i<count; i++) {
				JSONObject data = jArray.getJSONObject(i);
				firstName = data.getString("first_name");
				lastName = data.getString("last_name");
				emailAddress = data.getString("email");

				aSupervisor = new SupervisorFilterModelClass(data.getInt("id"), firstName, lastName, emailAddress);
				aSupervisorList.add(aSupervisor);
				aSupervisorname.add(firstName+" "+lastName);

				// The key uses the same "first last" format as the name list, so a selected name
				// can be turned back into an id.
				GlobalData.mSupervisorNameIdMap.put(data.getString("first_name")+" "+data.getString("last_name"),data.getInt("id"));
			}
			GlobalData.mSupervisorList  = aSupervisorList;
			GlobalData.mSupfirstname  = aSupervisorname;

			String key = "mSupervisorNameIdMap";
			String value = new Gson().toJson(GlobalData.mSupervisorNameIdMap);
			prefEditor.putString(key, value);
			prefEditor.commit();

		} catch (Exception e) {
		}


	}



	/**
	 * Requests the contractor firms by POSTing {"page":1}, so only the first page is asked for.
	 * The reply must be a top-level JSON array. Failures, and replies that are not an array, leave
	 * GlobalData unchanged.
	 */
	public void getContractors()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		StringEntity stringEntityparams = null;

		JSONObject object = new JSONObject();
		try {
			// A JSON error here would leave the entity null, and the POST would still be sent.
			object.put("page", 1);
			StringEntity se = new StringEntity(object.toString());
			stringEntityparams = se;

		}
		catch(Exception e){}


		// This uses the same headers as createNotification but without x-owner.
		client.addHeader( "x-account-key", sharedPref.getString("accountKey",""));
		client.addHeader("x-access-token",sharedPref.getString("authToken", ""));
		client.addHeader("Content-Type", "application/json");
		client.addHeader("x-application", "QAM");
		client.addHeader("x-user", sharedPref.getString("phoneNumber",""));




		// The callback runs on the UI thread, so fromJsonContratfirm can write GlobalData and
		// preferences directly.
		client.post(JobListActivity.this, Global.getContractorFirm, stringEntityparams, "application/json",new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				if (responseString != null) {

					try {


						JSONArray json = new JSONArray(responseString);


						// Parsing and storing happen inside fromJsonContratfirm, which catches its
						// own errors.
						fromJsonContratfirm(json);

					} catch (Exception e) {
					}
				}
			}

			// Failures are ignored, and the firm lists keep whatever an earlier load left in them.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {



			}
		});
	}


	/**
	 * Fetches the supervisors with a GET. Any IOException gives null and nothing is stored.
	 * HttpURLConnection also throws from getInputStream for error statuses, so a 4xx or 5xx reply
	 * is ignored too.
	 */
	public class STAsyncHttpConnection extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params)
		{

			String uri=params[0];
			URL url;
			HttpURLConnection urlConnection;
			InputStreamReader isw;
			BufferedReader rd;
			StringBuilder sb;
			String line;
			// Resets the shared exception field. Nothing in this task sets it again.
			exception=null;
			try {

				url = new URL(uri);
				urlConnection = (HttpURLConnection) url.openConnection();
				// Every GET task sends the account key, the token preference, the application name
				// and the phone number, with 15-second connect and read timeouts.
				urlConnection.setRequestMethod("GET");
				urlConnection.setReadTimeout(15000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestProperty("x-account-key",sharedPref.getString("accountKey",""));
				urlConnection.setRequestProperty("x-access-token",sharedPref.getString("token",""));
				urlConnection.setRequestProperty("x-application", "QAM");
				urlConnection.setRequestProperty("x-user", sharedPref.getString("phoneNumber", ""));
				urlConnection.connect();

				isw = new InputStreamReader(urlConnection.getInputStream());
				rd = new BufferedReader(isw);
				sb = new StringBuilder();
				while ((line = rd.readLine()) != null){
					sb.append(line);
				}
				rd.close(); isw.close();

				return sb.toString();

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only after an IOException. onPostExecute skips a null result.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{


			if(result!=null){
				try {
					JSONObject json = new JSONObject(result);
					// The Users array is parsed before the Error flag is checked, so a reply
					// carrying both is still stored.
					fromJson(json);

					// A reply without an Error field makes getBoolean throw. The empty catch then
					// skips the toast.
					if(json.getBoolean("Error")){
						Toast.makeText(JobListActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {}
			}

		}


		@Override
		protected void onPreExecute()
		{
		}
	}
	/**
	 * Uses the same GET as the supervisor task, but passes the reply to fromJsonContrat to fill
	 * the contractor lists.
	 */
	public class STAsyncHttpConnectioncontract extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params)
		{

			String uri=params[0];
			URL url;
			HttpURLConnection urlConnection;
			InputStreamReader isw;
			BufferedReader rd;
			StringBuilder sb;
			String line;
			exception=null;
			try {

				url = new URL(uri);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setReadTimeout(15000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestProperty("x-account-key",sharedPref.getString("accountKey",""));
				urlConnection.setRequestProperty("x-access-token",sharedPref.getString("token",""));
				urlConnection.setRequestProperty("x-application", "QAM");
				urlConnection.setRequestProperty("x-user", sharedPref.getString("phoneNumber", ""));
				urlConnection.connect();

				isw = new InputStreamReader(urlConnection.getInputStream());
				rd = new BufferedReader(isw);
				sb = new StringBuilder();
				while ((line = rd.readLine()) != null){
					sb.append(line);
				}
				rd.close(); isw.close();

				return sb.toString();

			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{


			if(result!=null){
				try {
					JSONObject json = new JSONObject(result);
					// An Error reply shows its Message as a toast once parsing has been tried.
					fromJsonContrat(json);

					if(json.getBoolean("Error")){
						Toast.makeText(JobListActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {}
			}

		}


		@Override
		protected void onPreExecute()
		{
		}
	}

	/**
	 * Uses the same GET again, with the reply going to fromJsonCrewLeader, which adds the prompt
	 * entry before the names.
	 */
	public class STAsyncHttpConnectionCrewLeader extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params)
		{

			String uri=params[0];
			URL url;
			HttpURLConnection urlConnection;
			InputStreamReader isw;
			BufferedReader rd;
			StringBuilder sb;
			String line;
			exception=null;
			try {

				url = new URL(uri);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setReadTimeout(15000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestProperty("x-account-key",sharedPref.getString("accountKey",""));
				urlConnection.setRequestProperty("x-access-token",sharedPref.getString("token",""));
				urlConnection.setRequestProperty("x-application", "QAM");
				urlConnection.setRequestProperty("x-user", sharedPref.getString("phoneNumber", ""));
				urlConnection.connect();

				isw = new InputStreamReader(urlConnection.getInputStream());
				rd = new BufferedReader(isw);
				sb = new StringBuilder();
				while ((line = rd.readLine()) != null){
					sb.append(line);
				}
				rd.close(); isw.close();

				return sb.toString();

			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{


			if(result!=null){
				try {
					JSONObject json = new JSONObject(result);
					// The crew leader lists are replaced only if every user entry parses.
					fromJsonCrewLeader(json);

					if(json.getBoolean("Error")){
						Toast.makeText(JobListActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {}
			}

		}


		@Override
		protected void onPreExecute()
		{
		}
	}
	/**
	 * Fetches the inspection types and stores each one as a preference in the main file, keyed by
	 * its name and holding its _id.
	 */
	public class STAsyncHttpConnectionGetInspectionTypes extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params)
		{

			String uri=params[0];
			URL url;
			HttpURLConnection urlConnection;
			InputStreamReader isw;
			BufferedReader rd;
			StringBuilder sb;
			String line;
			exception=null;
			try {

				url = new URL(uri);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setReadTimeout(15000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestProperty("x-account-key",sharedPref.getString("accountKey",""));
				urlConnection.setRequestProperty("x-access-token",sharedPref.getString("token",""));
				urlConnection.setRequestProperty("x-application", "QAM");
				urlConnection.setRequestProperty("x-user", sharedPref.getString("phoneNumber", ""));
				urlConnection.connect();

				isw = new InputStreamReader(urlConnection.getInputStream());
				rd = new BufferedReader(isw);
				sb = new StringBuilder();
				while ((line = rd.readLine()) != null){
					sb.append(line);
				}
				rd.close(); isw.close();

				return sb.toString();

			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{


			if(result!=null){
				try {
					JSONObject json = new JSONObject(result);
					// A reply without allInspectionTypes throws, and nothing is staged.
					JSONArray array=json.getJSONArray("allInspectionTypes");
					for (int i = 0;i<array.length(); i++) {
						// For example, a type named "Final" with _id "a1" is stored as key "Final"
						// with value "a1". Two types with the same name keep the later id.
						editor.putString(json.getJSONArray("allInspectionTypes").getJSONObject(i).getString("name"), json.getJSONArray("allInspectionTypes").getJSONObject(i).getString("_id"));

					}
					// A single commit saves all types. If an entry throws first, the puts already
					// staged stay in the shared editor and are saved by the next commit anywhere
					// in this class.
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}


		@Override
		protected void onPreExecute()
		{
		}
	}

}
