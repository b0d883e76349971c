/*
 * Shows one photo full screen with pinch zoom, taken either from a local file path or downloaded
 * when the "url" intent extra contains "http". onCreate hides the date, time, comment and map
 * panels, then either decodes the file at once or starts DownloadTask, whose onPostExecute repeats
 * the same display steps on the UI thread. In both paths the timestamp row appears when
 * "displayTimestamp" is non-empty, the comment row when "imageComments" is non-empty, and the map
 * when a pin colour and a non-zero latitude are given, after which onMapReady drops a coloured
 * marker. The activity forwards its lifecycle callbacks to the MapView, and onCreate also prepares
 * a GPS location and an S3 client.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements OnMapReadyCallback so the activity itself can be handed to getMapAsync from both
 * onCreate and DownloadTask.
 */
public class PinchZoomActivity_Quality extends PermissionsActivity implements OnMapReadyCallback {
    private GoogleMap mGoogleMap;
    MapView mapView;
    /**
     * Holds the DownloadTask started for remote URLs; it stays null for local files.
     */
    private AsyncTask mMyTask;
    String url;
    File appDirectory;
    String ticketNumber;
    TextView jobDate,jobTime,imageComments;
    View divider,divider1,divider2;
    String rootDirectory;
    AmazonS3 s3;
    TextView selectedJob;
    GPSTracker gps;
    Location loc;
    ProgressBar progressBar_cyclic;
    Typeface typeFace;
    private ImageView iv ;
    /**
     * Shared with ScaleListener: the same matrix is rescaled on each pinch and pushed to iv.
     */
    private Matrix matrix = new Matrix();
    /**
     * Running zoom factor that carries over between gestures; 1 means unscaled.
     */
    private float scale = 1f;
    private ScaleGestureDetector SGD;
    TextView date;
    PhotoViewAttacher mAttacher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinch_zoom);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // StrictMode exists from API 9 on; permitAll stops the thread policy from flagging disk or
        // network work on the UI thread.
        if (Build.VERSION.SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        typeFace = Typeface.createFromAsset(getAssets(),
                "AvenirLTStd-Book.otf");
        // Fetched early so onMapReady can fall back to the device position when no latitude extra
        // is set.
        loc = fetchLocation();
        // Sets the s3 field as a side effect through setAmazonS3Client.
        credentialsProvider();
        iv = (ImageView)findViewById(R.id.imageView);
        mapView=(MapView)findViewById(R.id.map);
        // MapView needs onCreate with the saved state before its other lifecycle calls; it stays
        // hidden until a marker is needed.
        mapView.onCreate(savedInstanceState);
        mapView.setVisibility(View.GONE);
        progressBar_cyclic = (ProgressBar)findViewById(R.id.progressBar_cyclic);
        progressBar_cyclic.getIndeterminateDrawable().setColorFilter(0x5a5a5a00, PorterDuff.Mode.MULTIPLY);
        divider = findViewById(R.id.divider);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        jobDate = (TextView)findViewById(R.id.date);
        jobTime =(TextView)findViewById(R.id.time);
        imageComments=(TextView)findViewById(R.id.imageComments);
        // Each of these panels stays hidden unless its intent extra is non-empty further down.
        divider.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        jobDate.setVisibility(View.GONE);
        jobTime.setVisibility(View.GONE);
        imageComments.setVisibility(View.GONE);



        // Must run after typeFace is assigned above, because setActionBar applies it to the title.
        setActionBar();
        // The "url" extra is required: it is dereferenced below without a null check.
        url = getIntent().getStringExtra("url");
        Log.i("QAManagerAndroid", "from device"+url);
        // Returns null for a plain file path with no protocol, but that URL is only used in the
        // "http" branch.
        URL ur = stringToURL(getIntent().getStringExtra("url"));

        if (url.contains("http")){
            // Without a network the user only sees a toast and the image area stays empty.
            if(Global.isNetworkAvailable(PinchZoomActivity_Quality.this)) {
                progressBar_cyclic.setVisibility(View.VISIBLE);
                // The spinner stays visible until onPostExecute hides it.
                mMyTask = new DownloadTask().execute(ur);
            } else {
                Toast.makeText(PinchZoomActivity_Quality.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        }else
        {
            File imageFile = new File(url);
            // If the file is missing, nothing is shown and no message is given.
            if(imageFile .exists())
            {

                Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                Matrix matrix = new Matrix();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                // Only landscape images wider than 2000 px get a 90° rotation in this local
                // matrix; for example 3000×2000 does, while 1800×1000 or 2000×3000 does not.
                if(myBitmap != null && myBitmap.getWidth()>myBitmap.getHeight() && myBitmap.getWidth() > 2000)
                {
                    matrix.postRotate(90);
                } else{
                    matrix.postRotate(0);

                }
                iv.setImageBitmap(myBitmap);

                // The "displayTimestamp" extra must be present; an empty string skips the date and
                // time row.
                if(!getIntent().getStringExtra("displayTimestamp").isEmpty())
                {
                    jobDate.setVisibility(View.VISIBLE);
                    jobTime.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    divider1.setVisibility(View.VISIBLE);
                    String datetime = convertToCurrentTimeZone(getIntent().getStringExtra("displayTimestamp"));
                    // The converted text has the form "MM/dd/yyyy HH:mm", so splitting at the
                    // first space gives the date before it and the time after it; the timestamp
                    // must parse, since an empty result has no space to split on.
                    int spaceIndex = datetime.indexOf(" ");
                    String date = datetime.substring(0, spaceIndex);
                    String time = datetime.substring(spaceIndex+1);
                    jobDate.setText(date);
                    jobTime.setText(time);
                }
                if(!getIntent().getStringExtra("imageComments").isEmpty()){
                    divider2.setVisibility(View.VISIBLE);
                    imageComments.setVisibility(View.VISIBLE);
                    SpannableStringBuilder str = new SpannableStringBuilder("Comments : " + getIntent().getStringExtra("imageComments"));
                    // Characters 0 to 11 cover exactly "Comments : ", so only the label is bold
                    // and the user's text stays regular.
                    str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    imageComments.setText(str);
                }
                // For displaying Location Marker
                if (getIntent().getStringExtra("pinColor") != null && getIntent().getDoubleExtra("latitude", 0) != 0) {
                    mapView.setVisibility(View.VISIBLE);
                    mapView.getMapAsync(this);
                }

            }
        }
        // PhotoViewAttacher gives iv its own pinch and pan handling; for downloads it is attached
        // before the bitmap arrives.
        mAttacher = new PhotoViewAttacher(iv);
        // Fed from onTouchEvent, so it only sees touches that no child view consumed.
        SGD = new ScaleGestureDetector(this, new ScaleListener());

    }
    /**
     * Replaces the action bar with a custom title view whose title is
     * ViewJobDetailFragment.jobName when set, or "View Images" otherwise, and hides its next and
     * cancel buttons.
     */
    public void setActionBar() {

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.custom_titlebarnew,
                null);
        // The activity theme must provide an action bar, since mActionBar is used below without a
        // null check.
        ActionBar mActionBar = getActionBar();
        TextView mTitleTextView = (TextView) mCustomView
                .findViewById(R.id.title);
        if(ViewJobDetailFragment.jobName !=null) {
            mTitleTextView.setText(ViewJobDetailFragment.jobName);
        } else
            mTitleTextView.setText("View Images");
        mTitleTextView.setTextColor(Color.WHITE);

        mTitleTextView.setTypeface(typeFace);
        Button next = (Button) mCustomView.findViewById(R.id.nextBtn);
        next.setVisibility(View.INVISIBLE);
        Button cancel = (Button) mCustomView.findViewById(R.id.cancelBtn);
        cancel.setVisibility(View.INVISIBLE);

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView);
    }


    /**
     * MapView only works correctly when it gets the host's pause, resume, destroy, save-state and
     * low-memory calls, which these overrides forward.
     */
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    public void onStart() {
        super.onStart();
    }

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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mapView.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
    public void onMapReady(GoogleMap map) {

        mGoogleMap = map;
        this.mGoogleMap = map;
        // Removes any earlier marker before this call adds its own.
        mGoogleMap.clear();
        Bitmap pinColor;

        // The "pinColor" extra is checked for null by both callers before getMapAsync; "red" and
        // "blue" match in any case, and any other value gets the green pin, decoded from a 20×20
        // sampled resource.
        if(getIntent().getStringExtra("pinColor").equalsIgnoreCase("red")){
            pinColor = Global.decodeSampledBitmapFromResource(
                    getResources(), R.drawable.pin_red, 20, 20);
        } else if(getIntent().getStringExtra("pinColor").equalsIgnoreCase("blue")){
            pinColor = Global.decodeSampledBitmapFromResource(
                    getResources(), R.drawable.pin_blue, 20, 20);
        } else{
            pinColor = Global.decodeSampledBitmapFromResource(
                    getResources(), R.drawable.pin_green, 20, 20);
        }
        // If neither fine nor coarse location permission is granted, the my-location layer is
        // left untouched; otherwise it is hidden with its button.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(false);
        }
        // Any failure while placing the camera or marker is only logged, leaving the map as it is.
        try {
            // A non-zero latitude centres the camera at zoom 10 on the given point and adds the
            // pin there; otherwise the device location from onCreate is used without a marker, and
            // with no location the camera is left alone.
            if (getIntent().getDoubleExtra("latitude", 0) != 0) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getIntent()
                        .getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0)), 10.0f));
                LatLng markerPosition = new LatLng(getIntent().getDoubleExtra(
                        "latitude", 0), getIntent().getDoubleExtra("longitude", 0));

                        mGoogleMap
                        .addMarker(new MarkerOptions()
                                .position(markerPosition)
                                .icon(BitmapDescriptorFactory.fromBitmap(pinColor)));
            }else if(loc !=null)
            {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc
                        .getLatitude(), loc.getLongitude()), 10.0f));
            }
        } catch (Exception ex) {
            Log.d("Exceptionmap", "onMapReady: "+ex.toString());
        }
    }
    /**
     * Downloads each given URL into a bitmap on a background thread and hands the list to the UI
     * thread; onCreate passes a single URL.
     */
    private class DownloadTask extends AsyncTask<URL, Integer, List<Bitmap>> {
        public DownloadTask() {
            super();

        }
        protected void onPreExecute() {

        }

        /**
         * A failing URL only logs its IOException and the loop moves on, so the list can be
         * shorter than the input, and decodeStream may add a null entry for data it cannot decode.
         */
        protected List<Bitmap> doInBackground(URL... urls) {

            HttpURLConnection connection = null;
            int count = urls.length;
            List<Bitmap> bitmap = new ArrayList<Bitmap>();
            for (int i = 0; i < count; i++) {

                try {
                    URL url = urls[i];
                    if(url != null && !url.toString().isEmpty()){
                        connection = (HttpURLConnection)url.openConnection();
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        BufferedInputStream bufferInput = new BufferedInputStream(input);
                        Bitmap bmps= BitmapFactory.decodeStream(bufferInput);
                        bitmap.add(bmps);
                        // Percentage of URLs done, e.g. after the first of two URLs (1 / 2) × 100
                        // = 50.
                        publishProgress((int) (((i + 1) / (float) count) * 100));
                        // Escape early if cancel() is called
                        if (isCancelled())
                            break;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    // The connection is closed in finally, so it is released whether the read
                    // succeeded or threw.
                    if (connection != null) connection.disconnect();
                }
            }
            return bitmap;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Cancelling the download closes the viewer.
         */
        protected void onCancelled() {

            finish();

        }

        /**
         * Repeats the local-file display steps for each bitmap; with several results, the last one
         * stays in iv and getMapAsync is called once per bitmap.
         */
        protected void onPostExecute(List<Bitmap> result) {
            progressBar_cyclic.setVisibility(View.GONE);
            for(int i = 0;i<result.size();i++)
            {
                Bitmap bmp = result.get(i);

                Matrix matrix = new Matrix();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                if(bmp != null && bmp.getWidth()>bmp.getHeight() && bmp.getWidth() > 2000)
                {
                   matrix.postRotate(90);
                } else{
                    matrix.postRotate(0);

                }
                iv.setImageBitmap(bmp);

                if(!getIntent().getStringExtra("displayTimestamp").isEmpty())
                {
                    jobDate.setVisibility(View.VISIBLE);
                    jobTime.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    divider1.setVisibility(View.VISIBLE);
                    String datetime = convertToCurrentTimeZone(getIntent().getStringExtra("displayTimestamp"));
                    int spaceIndex = datetime.indexOf(" ");
                     String date = datetime.substring(0, spaceIndex);
                     String time = datetime.substring(spaceIndex+1);
                    jobDate.setText(date);
                    jobTime.setText(time);
                }
                if(!getIntent().getStringExtra("imageComments").isEmpty()){
                    divider2.setVisibility(View.VISIBLE);
                    imageComments.setVisibility(View.VISIBLE);
                    SpannableStringBuilder str = new SpannableStringBuilder("Comments : " + getIntent().getStringExtra("imageComments"));
                    str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    imageComments.setText(str);
                }
                // For displaying Location Marker
                if (getIntent().getStringExtra("pinColor") != null && getIntent().getDoubleExtra("latitude", 0) != 0) {
                    mapView.setVisibility(View.VISIBLE);
                    mapView.getMapAsync(PinchZoomActivity_Quality.this);
                }
            }

        }
    }
 // Converts a UTC timestamp to the device time zone
    public String convertToCurrentTimeZone(String datetime) {
        String dateObject = "";
        try {
            if(datetime.contains("T")) {
                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = utcFormat.parse(datetime);

                // Formatted first in 12-hour form, e.g. a UTC time of 18:30:00.000Z with a device
                // zone of UTC-5 gives "01:30 PM".
                SimpleDateFormat currentTFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                currentTFormat.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
                dateObject= currentTFormat.format(date);

                DateFormat parseFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                DateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                try {
                    // Re-parsing and formatting with default-zone formats keeps the wall-clock
                    // time and only switches to 24-hour form, so "01:30 PM" becomes "13:30"; if
                    // this step fails the 12-hour text is returned.
                    dateObject = displayFormat.format(parseFormat.parse(dateObject));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else {
                SimpleDateFormat utcFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ) ;
                utcFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                Date date = utcFormat.parse( datetime );
                SimpleDateFormat dff = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");

                dff.setTimeZone( TimeZone.getTimeZone(getCurrentTimeZone()) );

                DateFormat parseFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                DateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                try {
                    // Same conversion as the 'T' branch in one chain; if any step throws,
                    // dateObject stays "".
                    dateObject = displayFormat.format(parseFormat.parse(dff.format( date )));
                    System.out.println(dateObject);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return dateObject ;
    }


    // Get Deivce TimeZone
    public String getCurrentTimeZone()
    {
        // Returns the zone ID, such as "America/New_York", because TimeZone.getTimeZone takes IDs;
        // the display name is only printed.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        System.out.println(tz.getDisplayName());
        return tz.getID();
    }
    /**
     * Returns null instead of throwing when the string is not a valid URL, for example a file path
     * with no protocol.
     */
    protected URL stringToURL(String s) {
        try {
            URL url = new URL(s);
            return url;
        } catch (MalformedURLException mex) {
            mex.printStackTrace();
        }
        return null;
    }
    public Location fetchLocation()
    {
        // Keeps the tracker in the gps field; the returned location may be null when no fix is
        // available.
        gps = new GPSTracker(PinchZoomActivity_Quality.this);

        // check if GPS enabled
        Location loc = gps.getLocation();
        gps.canGetLocation();
        return loc;
    }
    /**
     * Builds a caching Cognito credentials provider from the pool ID and region in Global and
     * passes it on to create the S3 client.
     */
    public void credentialsProvider() {

        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                PinchZoomActivity_Quality.this,
                Global.COGNITO_POOL_ID,// Identity pool ID
                Global.COGNITO_REGION// Region
        );

        setAmazonS3Client(credentialsProvider);
    }

    /**
     * Create a AmazonS3Client constructor and pass the credentialsProvider.
     *
     * @param credentialsProvider
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {

        // Create an S3 client
        // S3 client
        ClientConfiguration clientConfig = new ClientConfiguration();
        // Up to 3 retries, 5000 ms connect and socket timeouts, and HTTPS only for each S3
        // request.
        clientConfig.setMaxErrorRetry(3);
        clientConfig.setConnectionTimeout(5000);
        clientConfig.setSocketTimeout(5000);
        clientConfig.setProtocol(Protocol.HTTPS);
        // Stored in the s3 field, then pointed at the bucket region from Global.
        s3 = new AmazonS3Client(credentialsProvider, clientConfig);

        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Global.BUCKET_REGION));

    }
 /* For Pinch Zoom*/
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Multiplies the running scale by this event's factor and clamps it to 0.1–5.0, e.g. 4 ×
         * 1.5 = 6 is cut to 5; setScale replaces the old matrix rather than adding to it.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale *= detector.getScaleFactor();
            scale = Math.max(0.1f, Math.min(scale, 5.0f));
            matrix.setScale(scale, scale);
            iv.setImageMatrix(matrix);
            // Returning true makes the detector measure the next factor from this event, so
            // factors compound through scale.
            return true;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always reports the touch as handled after the detector has seen it.
        SGD.onTouchEvent(ev);
        return true;
    }

}
