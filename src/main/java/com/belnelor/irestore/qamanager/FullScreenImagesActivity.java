/*
 * Shows one job photo full screen, taken from the "url" intent extra: an address containing "http"
 * is downloaded by DownloadTask on a background thread, and any other value is read as a local
 * file path. Both paths rotate very wide images and hand the bitmap to addNewImageViewToLayout.
 * For downloads, onPostExecute also fills the date and time labels from the "displayTimestamp"
 * extra through convertToCurrentTimeZone. When a "pinColor" extra exists, it reveals the MapView
 * and requests the map. onMapReady then pins the image's latitude/longitude extras, or falls back
 * to the device location read in onCreate. Lifecycle callbacks are forwarded to the MapView, and
 * an S3 client is built from Cognito credentials at startup.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belnelor.irestore.qamanager.Data.MapLatLongClass;
import com.belnelor.irestore.qamanager.global.GPSTracker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FullScreenImagesActivity extends Activity implements OnMapReadyCallback {
    TouchImageView iv;
    private LinearLayout mLLayout;
    ProgressBar progressBar_cyclic;
    String url;    private LinearLayout mCLayout;
    private Context mContext;  private Activity mActivity;
    private Button mButtonDo;    TextView jobDate,jobTime;
    String ticketNumber;    private GoogleMap mGoogleMap;
    Location loc;
    GPSTracker gps;
    /**
     * Holds the download started in onCreate; stays null when the image is a local file or the
     * network is unavailable.
     */
    private AsyncTask mMyTask;
 private ProgressDialog mProgressDialog;
    AmazonS3 s3;
    Typeface typeFace;
    TextView selectedJob,date;
    MapView mapView;
    ArrayList<MapLatLongClass> mLatLong = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_images);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // Force multiple_images to portrait mode.
        // Replaces the thread policy with one that allows every operation, so disk or network
        // calls made on the main thread here are not flagged.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Read before any view exists; onMapReady uses this as the camera target when the intent
        // carries no latitude, and it may be null if GPSTracker has no fix.
        loc = fetchLocation();

        setActionBar();
        mContext = getApplicationContext();
        mActivity = this;
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // The map and both timestamp labels start hidden and are only revealed in
        // DownloadTask.onPostExecute, so a local-file image never shows them.
        mapView.setVisibility(View.INVISIBLE);
        jobDate = findViewById(R.id.date);
        jobTime = findViewById(R.id.time);
        jobDate.setVisibility(View.INVISIBLE);
        jobTime.setVisibility(View.INVISIBLE);
        credentialsProvider();
        // R.id.date is the same view already held in jobDate.
        date=findViewById(R.id.date);
        mLLayout = (LinearLayout) findViewById(R.id.ll);
        progressBar_cyclic = findViewById(R.id.progressBar_cyclic);
        progressBar_cyclic.getIndeterminateDrawable().setColorFilter(
                0x5A5A5A00, android.graphics.PorterDuff.Mode.MULTIPLY);
        url=getIntent().getStringExtra("url");
        Log.i("QAManagerAndroid", "from device"+url);
        String URLString = getIntent().getStringExtra("url");
        // stringToURL returns null for a malformed string, and DownloadTask skips that null.
        URL url = stringToURL(URLString);
        // Any value containing "http" (so https too) is treated as remote; everything else is
        // taken as a file path, and a missing file leaves the layout empty.
        if(this.url.contains("http")){
            if(Global.isNetworkAvailable(FullScreenImagesActivity.this)){
                progressBar_cyclic.setVisibility(View.VISIBLE);
                mMyTask = new DownloadTask().execute(url);
            }
            else{
                Toast.makeText(FullScreenImagesActivity.this,getResources().getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
            }
        }
        else {
            File image = new File(this.url);
            if (image.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                // A file that exists but cannot be decoded leaves the screen blank rather than
                // failing.
                if (myBitmap == null) return;

                Matrix matrix = new Matrix();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenHeight = displayMetrics.heightPixels;
                int screenWidth = displayMetrics.widthPixels;


                // Only landscape images wider than 2000 px are turned upright; for example
                // 3000x2000 becomes 2000x3000, while 1800x1000 gets the identity rotation and
                // keeps its shape.
                if (myBitmap.getWidth() > myBitmap.getHeight() && myBitmap.getWidth()>2000) {
                    matrix.postRotate(90);
                }
                else {
                    matrix.postRotate(0);
                }
                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, false);
                addNewImageViewToLayout(myBitmap);
            }
        }
    }

//  Credentials provider
    public void credentialsProvider(){
        // Builds Cognito credentials from the pool id and region in Global, then passes them on so
        // the S3 client is ready in the s3 field once onCreate returns.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(this,
                Global.COGNITO_POOL_ID,
                Global.COGNITO_REGION);

        setAmazonS3Client(credentialsProvider);
    }

//  Create a AmazonS3Client constructor and pass the credentialsProvider.
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider){
        // Each S3 request gets up to 3 retries, 5000 ms to connect and 5000 ms per socket read,
        // and goes over HTTPS, with the client pinned to Global.BUCKET_REGION.
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setMaxErrorRetry(3);
        configuration.setConnectionTimeout(5000);
        configuration.setSocketTimeout(5000);
        configuration.setProtocol(Protocol.HTTPS);
        s3 = new AmazonS3Client(credentialsProvider,configuration);
        s3.setRegion(Region.getRegion(Global.BUCKET_REGION));
    }

    /**
     * Swaps the default action bar for the custom_titlebarnew layout, titled with the static
     * ViewJobDetailFragment.jobName when set and "View Images" otherwise; its done and cancel
     * buttons are hidden because this screen only displays.
     */
    public void setActionBar(){
        LayoutInflater mInflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.custom_titlebarnew, null);
        ActionBar mActionBar = getActionBar();
        //set custom title bar
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title);
        if(ViewJobDetailFragment.jobName!=null){
        mTitleTextView.setText(ViewJobDetailFragment.jobName);
        }
        else{
            mTitleTextView.setText("View Images");
        }
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTypeface(typeFace);
        Button doneBtn=(Button)mCustomView.findViewById(R.id.nextBtn);
        doneBtn.setVisibility(View.INVISIBLE);
        Button cancelBtn=(Button)mCustomView.findViewById(R.id.cancelBtn);
        cancelBtn.setVisibility(View.INVISIBLE);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView);

    }
    /**
     * MapView needs each host lifecycle event passed to it by hand; these overrides forward
     * resume, pause, destroy, state saving and low memory.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Only reached after onPostExecute has checked that "pinColor" is non-null, so the extra can
     * be compared directly; any value other than red or blue gets the green pin, decoded at a
     * requested 20x20.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.clear();
        final Bitmap pinBitmap;
       if(getIntent().getStringExtra("pinColor").equalsIgnoreCase("red")) {
             pinBitmap = Global.decodeSampledBitmapFromResource(getResources(), R.drawable.pin_red, 20, 20);
        }
        else if(getIntent().getStringExtra("pinColor").equalsIgnoreCase("blue")) {
            pinBitmap = Global.decodeSampledBitmapFromResource(getResources(), R.drawable.pin_blue, 20, 20);
        }
        else{
            pinBitmap = Global.decodeSampledBitmapFromResource(getResources(), R.drawable.pin_green, 20, 20);
        }
        // Without either location permission the my-location layer is left untouched; the camera
        // move and marker below need none.
        if (ActivityCompat.checkSelfPermission(FullScreenImagesActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(FullScreenImagesActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Runs only when a location permission is held, and then keeps the blue my-location
            // dot switched off.
            mGoogleMap.setMyLocationEnabled(false);
        }

        try{
            // A latitude of exactly 0.0, which is also the default when the extra is absent,
            // counts as no position: the camera falls back to the device location at zoom 10
            // without a marker.
            if (getIntent().getDoubleExtra("latitude",0.0) != 0.0) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getIntent().getDoubleExtra("latitude",0.0), getIntent().getDoubleExtra("longitude",0.0)), 10));
                LatLng imagePosition = new LatLng(getIntent().getDoubleExtra("latitude",0.0), getIntent().getDoubleExtra("longitude",0.0));
                mGoogleMap.addMarker(new MarkerOptions().position(imagePosition)
                        .icon(BitmapDescriptorFactory.fromBitmap(pinBitmap)));
            }
            else if(loc!=null){
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 10));
            }
        }
        catch (Exception e){
            // Map errors are only logged, so a failed marker or camera move leaves the map as it
            // is.
            Log.d("Exceptionmap", "onMapReady: "+e.toString());

        }
    }

    /**
     * Parses a UTC timestamp, either ISO style "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (chosen when the
     * text contains "T") or "yyyy-MM-dd HH:mm:ss", and renders it in the device zone as
     * "MM/dd/yyyy HH:mm". It first formats in 12-hour form, then reparses that text and reformats
     * it in 24-hour form. Both steps use the default zone, so no second shift occurs: 14:30 UTC on
     * a UTC+2 device gives "04:30 PM", then "16:30". A parse failure or null input is caught, and
     * the method returns "".
     */
    public String convertToCurrentTimeZone(String gmtTime){
        String formattedTime="";
        String outputPattern = "MM/dd/yyyy hh:mm aa";
        try {
        if(gmtTime.contains("T")){
            DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC")); //Setting TimeZone
            Date parse_date = dateTimeFormat.parse(gmtTime);

            SimpleDateFormat output_dateTimeFormat = new SimpleDateFormat(outputPattern);
            output_dateTimeFormat.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
            formattedTime = output_dateTimeFormat.format(parse_date);


            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
            SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            try {
                Date date = sdf.parse(formattedTime);
                formattedTime = displayFormat.format(date);
            } catch (ParseException e) { e.printStackTrace(); } } else {
            DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC")); //Setting TimeZone
            Date parse_date = dateTimeFormat.parse(gmtTime);
            SimpleDateFormat output_dateTimeFormat = new SimpleDateFormat(outputPattern);
            output_dateTimeFormat.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
            formattedTime = output_dateTimeFormat.format(parse_date);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
            SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            try {
                Date date = sdf.parse(formattedTime);
                formattedTime = displayFormat.format(date);
                System.out.println(formattedTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }}
        catch(Exception e){
            e.printStackTrace();
        }


        return  formattedTime;
    }
    /**
     * Returns the default zone's ID, for example "Europe/London", which TimeZone.getTimeZone in
     * convertToCurrentTimeZone turns back into that zone.
     */
    public String getCurrentTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        System.out.println(tz.getDisplayName());
        return tz.getID();
    }


    protected URL stringToURL(String URLString){
        URL url = null;

        try{
            url = new URL(URLString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }


    /**
     * Writes the bitmap as a quality-100 JPEG named "UniqueFileName" plus i into the app-private
     * "Images" directory, so the same i overwrites the earlier file. The returned Uri is parsed
     * from the bare absolute path, so it has no file scheme.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmap, int i) {
        // Initialize ContextWrapper
        ContextWrapper wrapper = new ContextWrapper(getApplicationContext());

        // Initializing a new file
        // The bellow line return a directory in internal storage
        File file = wrapper.getDir("Images", MODE_PRIVATE);

        // Create a file to save the image
        file = new File(file, "UniqueFileName" + i + ".jpg");

        try {
            // Initialize a new OutputStream
            OutputStream stream = null;

            // If the output file exists, it is replaced
            stream = new FileOutputStream(file);

            // Compress the bitmap
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            // Flushes the stream
            stream.flush();

            // Closes the stream
            stream.close();

        } catch (IOException e) // Catch the exception
        {
            // The Uri is still returned after a write failure, even though the file may be missing
            // or partial.
            e.printStackTrace();
        }

        // Parse the saved file path to uri
        Uri savedImageURI = Uri.parse(file.getAbsolutePath());

        // Return the saved image Uri
        return savedImageURI;
    }

    /**
     * Appends three views to mLLayout in order: an empty text line, the zoomable image filling the
     * parent, and a black centered label. Both text views share 20 px left, top and right margins.
     */
    protected void addNewImageViewToLayout(Bitmap bitmap) {
        iv = new TouchImageView(this);
        iv = new TouchImageView(this);
        TextView mtextView = new TextView(this);
        TextView jobName = new TextView(this);
        mtextView.setText("");
        mtextView.setTextColor(Color.BLACK);
        mtextView.setGravity(Gravity.LEFT);
        mtextView.setTypeface(typeFace);
        jobName.setBackgroundColor(Color.parseColor("#000000"));
        jobName.setTextColor(Color.WHITE);
        jobName.setGravity(Gravity.CENTER);
        jobName.setTypeface(typeFace);
        iv.setImageBitmap(bitmap);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                70, 70);
        layoutParams1.setMargins(20, 20, 20, 0);
        mtextView.setLayoutParams(layoutParams1);
        jobName.setLayoutParams(layoutParams1);
        iv.setLayoutParams(layoutParams);
        mLLayout.addView(mtextView);
        mLLayout.addView(iv);
        mLLayout.addView(jobName);

    }


    /**
     * Shows the image at the Uri's path in a plain ImageView with default layout params. A failure
     * to read its EXIF data is only printed and does not stop the image from being added.
     */
    protected void addNewImageViewToLayout(Uri selectedImageUri) {
        ImageView newImageView = new ImageView(getApplicationContext());

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(selectedImageUri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        newImageView.setImageURI(selectedImageUri);
        mLLayout.addView(newImageView);


    }

/**
 * Creates a GPSTracker bound to this activity and returns its current location as-is, which may be
 * null.
 */
public Location fetchLocation() {
        gps = new GPSTracker(FullScreenImagesActivity.this);
Location loc= gps.getLocation();
gps.canGetLocation();
return loc;

        }

    /**
     * Downloads each URL given to execute in turn on a background thread, collecting every stream
     * that decodes to a bitmap. It hands the list to onPostExecute on the main thread, which
     * rebuilds the layout.
     */
    private class DownloadTask extends AsyncTask<URL, Integer, List<Bitmap>> {

        // Do the long-running work in here
        protected List<Bitmap> doInBackground(URL... urls) {

            int count = urls.length;
            Bitmap mResBmp;
            List<Bitmap> mbmp=new ArrayList<>();
            HttpURLConnection urlConnection = null;
            for (int i = 0; i < count; i++) {
                try {
                    URL url = urls[i];
                    // Null URLs are skipped entirely, including the progress update and the
                    // cancellation check below.
                    if(url != null && !url.toString().isEmpty()){
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();
                        InputStream in = urlConnection.getInputStream();
                        mResBmp = BitmapFactory.decodeStream(new BufferedInputStream(in));
                        if (mResBmp != null) mbmp.add(mResBmp);

                    // Calculate percentage complete
                    int percentageComplete = (int) (((float) i + 1)/count * 100);
                    publishProgress(percentageComplete);

                    // Escape early if cancel() is called
                    if (isCancelled()) break;} } catch (IOException e) {
                    // A failed fetch only drops that URL; the loop goes on with the rest.
                    e.printStackTrace();
                }
                finally {
                    // urlConnection is reused across iterations, and stays null until a URL is
                    // opened.
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }

            return mbmp;
        }

        // This is called each time you call publishProgress()
        protected void onProgressUpdate(Integer... progress) {
        }

        // This is called when doInBackground() is finished
        protected void onPostExecute(List<Bitmap> result) {

            // The layout is cleared before adding the results, so an empty list leaves a blank
            // screen with the map and timestamp still hidden.
            progressBar_cyclic.setVisibility(View.GONE);
            mLLayout.removeAllViews();
            for(int i=0;i<result.size();i++){
                Bitmap myBitmap=result.get(i);

                Matrix matrix = new Matrix();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenHeight = displayMetrics.heightPixels;
                int screenWidth = displayMetrics.widthPixels;


                // Same rule as for local files: only landscape bitmaps wider than 2000 px are
                // rotated a quarter turn.
                if (myBitmap.getWidth() > myBitmap.getHeight() && myBitmap.getWidth()>2000) {
                    matrix.postRotate(90);
                }
                else {
                    matrix.postRotate(0);
                }
                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, false);
                addNewImageViewToLayout(myBitmap);
                jobDate.setVisibility(View.VISIBLE);
                jobTime.setVisibility(View.VISIBLE);
                // A missing "displayTimestamp" extra would throw here. The split takes the first
                // space in the converted text; an empty conversion result leaves both parts empty.
                if(!getIntent().getStringExtra("displayTimestamp").isEmpty()){
                    String dateTop= convertToCurrentTimeZone(getIntent().getStringExtra("displayTimestamp"));
                    int indexOfSpace= dateTop.indexOf(" ");
                    // Math.max guards the no-space case: for text without a space, indexOfSpace is
                    // -1, so justDate becomes "" and justTime the whole string.
                    String justDate=dateTop.substring(0,Math.max(indexOfSpace, 0));
                    String justTime= dateTop.substring(indexOfSpace+1);
                    jobDate.setText(justDate);
                    jobTime.setText(justTime);
                }
                // The map is shown and requested only when the caller passed a pin color;
                // onMapReady relies on this check.
                if(getIntent().getStringExtra("pinColor")!=null){
                    mapView.setVisibility(View.VISIBLE);
                    mapView.getMapAsync(FullScreenImagesActivity.this);
                }
            }


        }

        @Override
        protected void onCancelled() {
            // A cancelled download closes the activity instead of leaving an empty screen.
            finish();
        }

        @Override
        protected void onPreExecute() {
        }

    }



}
