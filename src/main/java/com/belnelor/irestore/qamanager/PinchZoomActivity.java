/*
 * Shows one image, named by the "url" intent extra, in a pinch-zoomable view. The image is either
 * downloaded over HTTP by a background task or decoded from a local file path. When the intent
 * also carries a pin colour and a nonzero latitude, the code shows a localised date and time and
 * reveals a map; the map's onMapReady callback places a coloured marker at those coordinates. The
 * activity passes each of its lifecycle callbacks on to the MapView. onCreate and onPostExecute
 * run the same display steps, so both paths reveal the same optional views from the same extras.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belnelor.irestore.qamanager.global.GPSTracker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements OnMapReadyCallback so that this one activity instance can be passed to getMapAsync
 * from both onCreate and the download task.
 */
public class PinchZoomActivity extends PermissionsActivity implements OnMapReadyCallback {
    AmazonS3 s3;
    private  AsyncTask mMyTask;
    ProgressBar progressBar_cyclic;
    private ImageView iv;
    PhotoViewAttacher mAttacher;
    /**
     * Shared with ScaleListener: scale builds up across pinch gestures and is rebuilt into matrix
     * on every scale step.
     */
    private Matrix matrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector SGD;
    String url;
    MapView mapView;
    private GoogleMap mGoogleMap;
    TextView jobDate, jobTime, imageComments;
    View divider, divider1, divider2;
    Location loc;
    GPSTracker gps;

    String rootDirectory;
    File appDirectory;

    String ticketNumber;
    TextView date;

    Typeface typeFace;

    TextView selectedJob;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinch_zoom);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // StrictMode exists from API 9 onward. permitAll lifts the thread-policy checks, so disk
        // or network calls on the main thread are not flagged.
        if (android.os.Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Must load before setActionBar runs below, because setActionBar applies typeFace to the
        // title.
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        // Read once here. onMapReady uses loc as the camera target when the intent has no
        // latitude.
        loc = fetchLocation();
        credentialsProvider();
        iv = findViewById(R.id.imageView);
        mapView = findViewById(R.id.map);
        // MapView needs onCreate with the saved state before any other lifecycle call reaches it.
        // It stays hidden until the intent supplies coordinates.
        mapView.onCreate(savedInstanceState);
        mapView.setVisibility(View.GONE);
        progressBar_cyclic= findViewById(R.id.progressBar_cyclic);
        progressBar_cyclic.getIndeterminateDrawable().setColorFilter(0x5A5A5A00, android.graphics.PorterDuff.Mode.MULTIPLY);
        divider = findViewById(R.id.divider);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        jobDate = (TextView) findViewById(R.id.date);
        jobTime = (TextView) findViewById(R.id.time);
        imageComments = (TextView) findViewById(R.id.imageComments);
        // All detail views start hidden. Only the display steps below, or the same steps in
        // onPostExecute, reveal them.
        divider.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        jobDate.setVisibility(View.GONE);
        jobTime.setVisibility(View.GONE);
        imageComments.setVisibility(View.GONE);
        imageComments.setTypeface(typeFace);
        jobDate.setTypeface(typeFace);
        jobTime.setTypeface(typeFace);
        setActionBar();

        // The extra must be present, since url.contains is called on it below. A string with no
        // scheme is treated as a local file path.
        url = getIntent().getStringExtra("url");
        Log.i("QAManagerAndroid","from device"+url);
        // stringToURL returns null for a plain path such as a file name without a scheme. This
        // value is only used in the http branch, where DownloadTask skips null URLs.
        URL urlModified = stringToURL(getIntent().getStringExtra("url"));
        if (url.contains("http")) {
            if (Global.isNetworkAvailable(PinchZoomActivity.this)) {
                progressBar_cyclic.setVisibility(View.VISIBLE);
                mMyTask = new DownloadTask().execute(urlModified); }
            else {
                Toast.makeText(PinchZoomActivity.this,getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            // If the path does not exist, nothing is shown and no message is given.
            File file = new File(url);
            if(file.exists()) {
                // decodeFile returns null for data it cannot decode. The view is then given a null
                // bitmap and stays empty.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                Matrix matrix = new Matrix();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                // Only a landscape bitmap wider than 2000 px gets a 90-degree rotation. For
                // example, 4000x3000 qualifies, while 1920x1080 or any portrait image gets 0.
                if (bitmap != null && bitmap.getWidth() > bitmap.getHeight() && (bitmap.getWidth() > 2000)) {
                    matrix.postRotate(90);
                } else {
                    matrix.postRotate(0);
                }

                iv.setImageBitmap(bitmap);
                // Comments appear only when the extra is non-null and non-empty.
                if ((getIntent().getStringExtra("imageComments") != null)&&!getIntent().getStringExtra("imageComments").isEmpty()) {
                    divider2.setVisibility(View.VISIBLE);
                    imageComments.setVisibility(View.VISIBLE);
                    SpannableStringBuilder str = new SpannableStringBuilder("Comments : "+getIntent().getStringExtra("imageComments"));
                    // Characters 0 to 11 are exactly "Comments : " (eight letters, space, colon,
                    // space), so only the label is bold.
                    str.setSpan(new StyleSpan(Typeface.BOLD), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    imageComments.setText(str);
                }
                // A latitude of exactly 0 counts as absent, since 0 is also the default returned
                // when the extra is missing.
                if ((getIntent().getStringExtra("pinColor") != null) && (getIntent().getDoubleExtra("latitude", 0) != 0)) {
                    // displayTimestamp must be non-null whenever pinColor and a latitude are sent,
                    // because trim is called on it directly.
                    if (!getIntent().getStringExtra("displayTimestamp").trim().isEmpty()) {
                        jobDate.setVisibility(View.VISIBLE);
                        jobTime.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        divider1.setVisibility(View.VISIBLE);
                        String jobTimeStamp=convertToCurrentTimeZone(getIntent().getStringExtra("displayTimestamp"));
                        // The converted string looks like "MM/dd/yyyy HH:mm", so the first space
                        // separates the date from the time. If conversion failed and returned "",
                        // indexOf gives -1; Math.max turns that into substring(0,0), and
                        // substring(0) is also "", so both views show blank.
                        int spaceIndex=jobTimeStamp.indexOf(" ");
                        String jobTimeText=jobTimeStamp.substring(0,Math.max(spaceIndex, 0));
                        String jobDateText=jobTimeStamp.substring(spaceIndex + 1);
                        jobDate.setText(jobTimeText);
                        jobTime.setText(jobDateText);
                    }
                    mapView.setVisibility(View.VISIBLE);
                    // The map loads asynchronously; onMapReady is invoked later on the main
                    // thread.
                    mapView.getMapAsync(this);
                }}}
        // For local files the bitmap is already set here. For downloads it arrives later in
        // onPostExecute.
        mAttacher = new PhotoViewAttacher(iv);
        SGD = new ScaleGestureDetector(this, new ScaleListener());
    }

    /**
     * Replaces the action bar title with a custom view. The title is the static
     * ViewJobDetailFragment.jobName, or "View Images" when that is null. Requires the theme to
     * provide an action bar, since getActionBar is used without a null check.
     */
    public void setActionBar() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.custom_titlebarnew, null);
        ActionBar actionBar = getActionBar();
        TextView mTitleTextView = mCustomView
                .findViewById(R.id.title);
        Button backButton=mCustomView
                .findViewById(R.id.nextBtn);
        Button cancelButton=mCustomView
                .findViewById(R.id.cancelBtn);
        if (ViewJobDetailFragment.jobName != null) {
            mTitleTextView.setText(ViewJobDetailFragment.jobName);
        } else {
            mTitleTextView.setText("View Images");
        }
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTypeface(typeFace);
        // INVISIBLE rather than GONE keeps the buttons' space, so the title stays where the layout
        // places it.
        backButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(mCustomView);
    }

    /**
     * Each of these overrides forwards to the MapView; the view depends on receiving these
     * lifecycle events.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its own state in the same bundle that onCreate later hands back
        // to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap = googleMap;
        mGoogleMap.clear();
        Bitmap myMarker = null;
        // Comparison ignores case: "red" and "blue" choose those pins, and any other value falls
        // through to green. Each pin is decoded with a requested size of 20 by 20.
        if (getIntent().getStringExtra("pinColor").equalsIgnoreCase("red")) {
            myMarker = Global.decodeSampledBitmapFromResource(getResources(),
                    R.drawable.pin_red, 20, 20);
        } else if (getIntent().getStringExtra("pinColor").equalsIgnoreCase("blue")) {
            myMarker = Global.decodeSampledBitmapFromResource(getResources(),
                    R.drawable.pin_blue, 20, 20);
        } else {
            myMarker = Global.decodeSampledBitmapFromResource(getResources(),
                    R.drawable.pin_green, 20, 20);
        }

        // Either fine or coarse location permission is enough. Without both, the map keeps its
        // default view and gets no marker.
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED
                || (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)) == PackageManager.PERMISSION_GRANTED) {
            try {
                // setMyLocationEnabled needs location permission. Any exception in this block is
                // logged, and the camera and marker steps are skipped.
                mGoogleMap.setMyLocationEnabled(false);

                // With a nonzero latitude, the camera moves to the intent's point at zoom 10 and a
                // marker is placed there. Otherwise the camera falls back to the device location,
                // with no marker. If loc is null, the camera does not move.
                if (getIntent().getDoubleExtra("latitude", 0) != 0) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0)), 10));

                    LatLng latLng = new LatLng(getIntent().getDoubleExtra("latitude", 0),
                            getIntent().getDoubleExtra("longitude", 0));
                    mGoogleMap.addMarker(
                            new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(myMarker)));
                } else if (loc != null) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 10));
                }

            } catch (Exception e) {
                Log.d("Exceptionmap", "onMapReady: " + e.toString());
            }
        }
    }

    /**
     * Picks the input format by whether the string contains "T": ISO form with milliseconds and a
     * trailing Z, or "yyyy-MM-dd HH:mm:ss". Both are read as UTC and formatted in the device zone.
     * For example, a value ending in T14:05:00.000Z on a device five hours behind UTC first
     * becomes "... 09:05 AM", then "... 09:05". If the first parse fails, the outer catch leaves
     * the result as "".
     */
    public String convertToCurrentTimeZone(String date) {
        String convertedDate="";
        try {
            SimpleDateFormat sdf;
            Date dateObj;
            if(date.contains("T")){
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                dateObj = sdf.parse(date);
                sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                sdf.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
                convertedDate = sdf.format(dateObj);
                // input and output both use the default zone, so this parse and format only
                // changes the 12-hour text with AM/PM into a 24-hour "HH:mm". If it fails, the
                // 12-hour string is returned.
                SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                SimpleDateFormat output = new SimpleDateFormat("MM/dd/yyyy HH:mm");

                Date oneWayTripDate = null; // parse input
                try {
                    oneWayTripDate = input.parse(convertedDate);
                    convertedDate=output.format(oneWayTripDate);

                } catch (ParseException e) {
                    e.printStackTrace();

                }

            }else{
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                dateObj = sdf.parse(date);

                sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                sdf.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
                convertedDate = sdf.format(dateObj);
                SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                SimpleDateFormat output = new SimpleDateFormat("MM/dd/yyyy HH:mm");

                Date oneWayTripDate = null; // parse input
                try {
                    oneWayTripDate = input.parse(convertedDate);
                    convertedDate=output.format(oneWayTripDate);
                    System.out.println(convertedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    /**
     * Returns the ID of the device's default zone as seen by Calendar. The display name is printed
     * only for logging.
     */
    public String getCurrentTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        System.out.println(tz.getDisplayName());

        return tz.getID();
    }

    /**
     * Downloads each given URL in turn and decodes it to a bitmap. onCreate passes a single URL.
     */
    private class DownloadTask extends AsyncTask<URL, Integer, List<Bitmap>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Bitmap> doInBackground(URL... arg0) {
            int count = arg0.length;
            HttpURLConnection connection = null;
            List<Bitmap> bitmaps = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                try {
                    URL url = arg0[i];
                    // A null URL, such as the one stringToURL returns for a malformed string, is
                    // skipped. The list then comes back empty, and onPostExecute only hides the
                    // spinner.
                    if(url == null || url.toString().isEmpty()){
                        continue;
                    }
                    // The connection variable is reused for each URL, and the finally block
                    // disconnects it at the end of every iteration.
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    final InputStream input = connection.getInputStream();

                    // decodeStream returns null for data that is not an image, so the list may
                    // hold null entries.
                    bitmaps.add(BitmapFactory.decodeStream(new BufferedInputStream(input)));

                    // Percentage of URLs done. For one URL: (1/1.0)*100 = 100. With four URLs,
                    // after the second: (2/4.0)*100 = 50. onProgressUpdate does nothing with it.
                    publishProgress((int) (((i + 1) / (float) count) * 100));
                    // Checked after each download, so a cancelled task stops before fetching the
                    // next URL; onCancelled then closes the activity.
                    if (isCancelled()) {
                        break;
                    }
                } catch (final IOException e) {
                    // An IOException, such as an HTTP error status thrown by getInputStream, skips
                    // that URL without adding a bitmap.
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
            return bitmaps;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onCancelled() {
            finish();
        }

        @Override
        protected void onPostExecute(List<Bitmap> results) {
            progressBar_cyclic.setVisibility(View.GONE);
            for (int i = 0; i < results.size(); i++) {
                Bitmap bitmap = results.get(i);
                Matrix matrix = new Matrix();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height= displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                if (bitmap != null && bitmap.getWidth() > bitmap.getHeight() && (bitmap.getWidth() > 2000)) {
                    matrix.postRotate(90);
                } else {
                    matrix.postRotate(0);
                }
                iv.setImageBitmap(bitmap);
                if ((getIntent().getStringExtra("imageComments") != null) && !getIntent().getStringExtra("imageComments").isEmpty()) {
                    divider2.setVisibility(View.VISIBLE);
                    imageComments.setVisibility(View.VISIBLE);
                    SpannableStringBuilder str = new SpannableStringBuilder("Comments : "+getIntent().getStringExtra("imageComments"));
                    str.setSpan(new StyleSpan(Typeface.BOLD), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    imageComments.setText(str);
                }
                if ((getIntent().getStringExtra("pinColor") != null) && (getIntent().getDoubleExtra("latitude", 0) != 0)) {
                    if (!getIntent().getStringExtra("displayTimestamp").trim().isEmpty()) {
                        jobDate.setVisibility(View.VISIBLE);
                        jobTime.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        divider1.setVisibility(View.VISIBLE);
                        String jobTimeStamp=convertToCurrentTimeZone(getIntent().getStringExtra("displayTimestamp"));
                        int spaceIndex=jobTimeStamp.indexOf(" ");
                        String jobTimeText=jobTimeStamp.substring(0,Math.max(spaceIndex, 0));
                        String jobDateText=jobTimeStamp.substring(spaceIndex + 1);
                        jobDate.setText(jobTimeText);
                        jobTime.setText(jobDateText);
                    }
                    mapView.setVisibility(View.VISIBLE);
                    // Inside the inner class, this refers to the task, so the outer activity is
                    // passed as the callback.
                    mapView.getMapAsync(PinchZoomActivity.this);
                }
            }
        }

    }

    /**
     * Returns null when the string cannot form a URL, for example a file path with no scheme.
     */
    protected URL stringToURL(String sUrl) {

        try {
            URL url = new URL(sUrl);
            return url;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Stores the tracker in gps and returns its current location. That location may be null, which
     * onMapReady checks before using it.
     */
    public Location fetchLocation() {

        // GPSTracker class
        gps = new GPSTracker(this);

        Location location = gps.getLocation();
        gps.canGetLocation();
        return location;
    }

    /**
     * Builds caching credentials from the Cognito identity pool and region held in Global, then
     * hands them to setAmazonS3Client.
     */
    public void credentialsProvider() {

        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                PinchZoomActivity.this, // Context
                Global.COGNITO_POOL_ID, // Identity Pool ID
                Global.COGNITO_REGION // Region
        );

        setAmazonS3Client(credentialsProvider);
    }
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {

        // Create an S3 client
        ClientConfiguration clientConfig = new ClientConfiguration();
        // Up to 3 retries, with 5000 ms limits for connecting and for socket reads, over HTTPS.
        clientConfig.setMaxErrorRetry(3);
        clientConfig.setConnectionTimeout(5000);
        clientConfig.setSocketTimeout(5000);
        clientConfig.setProtocol(Protocol.HTTPS);

        s3 = new AmazonS3Client(credentialsProvider, clientConfig);
        // The bucket region comes from Global.BUCKET_REGION, separate from the Cognito region used
        // for credentials.
        s3.setRegion(Region.getRegion(Global.BUCKET_REGION));
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SGD.onTouchEvent(event);
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale builds up across gestures and is clamped to 0.1 to 5.0. For example, 4.0 with
            // a factor of 1.5 gives 6.0, clamped to 5.0; 0.2 with a factor of 0.4 gives 0.08,
            // raised to 0.1.
            scale *= detector.getScaleFactor();
            scale = Math.max(0.1f, Math.min(scale, 5.0f));
            // setScale replaces the whole matrix around the origin, so only the built-up scale is
            // applied, not the gesture's focus point.
            matrix.setScale(scale, scale);
            iv.setImageMatrix(matrix);
            return true;
        }
    }
}
