/*
 * Shows one job photo full screen with its comment text, taking the image location from the "url"
 * intent extra and the comment from "imageComments". A location containing "http" is downloaded by
 * DownloadTask off the main thread when the network is up. Any other value is read as a local file
 * path and decoded at once. Either way the bitmap goes through the same rotation rule and
 * addNewImageViewToLayout, which stacks a comments label, the zoomable image and a black indicator
 * bar in mLLayout. onCreate also builds an S3 client from Cognito credentials into the s3 field.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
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
import java.util.ArrayList;
import java.util.List;

public class FullScreenImagesActivity_Quality extends Activity {
    
    
    private Context mContext;
    
    private Activity mActivity;

    private ProgressDialog mProgressDialog;

    /**
     * Assigned by setAmazonS3Client during onCreate; it uses the region in Global.BUCKET_REGION,
     * which is set separately from the Cognito identity region.
     */
    AmazonS3 s3;

    Typeface typeFace;

    private LinearLayout mLLayout, mCLayout;


    private Button mButtonDo;
    /**
     * Holds the image view most recently added by addNewImageViewToLayout(Bitmap); each call
     * replaces it.
     */
    TouchImageView iv;

    TextView jobDate;
    TextView jobTime;
    TextView date;
    TextView selectedJob;
    
    private GoogleMap mGoogleMap;
    
    private AsyncTask mMyTask;
    
    MapView mapView;
    
    Location loc;
    
    ArrayList<MapLatLongClass> mLatLong = new ArrayList<MapLatLongClass>();
    
    String imageComments;

    ProgressBar progressBar_cyclic;

    /**
     * Raw "url" extra; whether it contains "http" decides between downloading and reading a local
     * file.
     */
    String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_images_quality);

        // Set portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Lifts every StrictMode thread check for the calling (main) thread, so disk and network
        // access on it are not flagged.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setActionBar();
        mContext = getApplicationContext();

        mActivity = this;

        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");

        // Builds the s3 client before any image work starts.
        credentialsProvider();

        mLLayout = (LinearLayout) findViewById(R.id.ll);

        progressBar_cyclic = (ProgressBar) findViewById(R.id.progressBar_cyclic);

        progressBar_cyclic.getIndeterminateDrawable().setColorFilter(0x5a5a5a00, PorterDuff.Mode.MULTIPLY);


        url =getIntent().getStringExtra("url");
        imageComments = getIntent().getStringExtra("imageComments");

        Log.i("QAManagerAndroid", "from device" + url);
        // For a local path such as one starting with "/" there is no protocol, so stringToURL
        // returns null; urlNew is only used in the http branch.
        URL urlNew = stringToURL(getIntent().getStringExtra("url"));

        if (url.contains("http")) {

            if (Global.isNetworkAvailable(FullScreenImagesActivity_Quality.this)) {
                // The cyclic progress bar stays visible until onPostExecute hides it.
                progressBar_cyclic.setVisibility(View.VISIBLE);
                mMyTask = new DownloadTask().execute(urlNew);
            } else {
                Toast.makeText(FullScreenImagesActivity_Quality.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        }else{
            // When the file does not exist, nothing is added and the layout keeps its inflated
            // content.
            File imgFile = new  File(url);
            if(imgFile.exists()){
                // decodeFile returns null for a file that exists but cannot be decoded; nothing is
                // shown in that case.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                if (myBitmap == null) return;
                Matrix matrix = new Matrix();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;

                // Rotate wide landscape images into portrait
                if (myBitmap.getWidth() > myBitmap.getHeight() && myBitmap.getWidth() > 2000) {
                    matrix.postRotate(90);

                }else{
                    matrix.postRotate(0);

                }
                // createBitmap applies the matrix to the whole bitmap; with a 90-degree rotation
                // the new bitmap has width and height swapped, and with 0 it keeps the same size.
                Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
                        matrix, false);

                addNewImageViewToLayout(rotatedBitmap);
            }
        }

        
    }

    /**
     * Creates a Cognito caching credentials provider from the pool ID and region in Global, then
     * passes it to setAmazonS3Client to build the s3 client.
     */
    public void credentialsProvider() {

        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                this,
                Global.COGNITO_POOL_ID, // Identity Pool ID
                Global.COGNITO_REGION // Region
        );

        setAmazonS3Client(credentialsProvider);
    }

    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {

        // Up to 3 retries on error, 5000 ms connect and socket timeouts, and HTTPS for all
        // requests.
        ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setMaxErrorRetry(3);
        clientConfig.setConnectionTimeout(5000); // Timeout of 5 seconds.
        clientConfig.setSocketTimeout(5000);
        clientConfig.setProtocol(Protocol.HTTPS);
        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider, clientConfig);
        s3.setRegion(Region.getRegion(Global.BUCKET_REGION));
    }

    /**
     * Replaces the default action bar with the custom_titlebarnew layout. The title comes from the
     * static ViewJobDetailFragment.jobName, or "View Images" when that is null.
     */
    public void setActionBar() {

        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View titleBarView = inflator.inflate(R.layout.custom_titlebarnew, null);

        ActionBar actionbar = getActionBar();

        TextView title = (TextView) titleBarView.findViewById(R.id.title);
        if(ViewJobDetailFragment.jobName!=null){
            title.setText(ViewJobDetailFragment.jobName);
        }else{
            title.setText("View Images");
        }

        title.setTextColor(Color.WHITE);
        title.setTypeface(typeFace);


        Button nextbtn = (Button) titleBarView.findViewById(R.id.nextBtn);
        // INVISIBLE rather than GONE, so both buttons still take up their space in the title bar.
        nextbtn.setVisibility(View.INVISIBLE);

        Button cancelbtn = (Button) titleBarView.findViewById(R.id.cancelBtn);
        cancelbtn.setVisibility(View.INVISIBLE);

        // Turns off the home icon, up arrow and default title so that only the custom view is
        // drawn.
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setCustomView(titleBarView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Returns null when the string is not a valid URL; the exception is only printed.
     */
    protected URL stringToURL(String urlString) {
        try {
            URL url = new URL(urlString);
            return url;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the app-private "Images" directory, which
     * getDir creates if needed. The name comes from index, so index 3 gives "UniqueFileName3.jpg",
     * and a later call with the same index overwrites it. The path is returned as a scheme-less
     * Uri even when writing failed with an IOException.
     */
    protected Uri saveImageToInternalStorage(Bitmap image, int index) {
        // Create imageDir
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File mypath = new File(directory, "UniqueFileName" + index + ".jpg");

        OutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the Bitmap object to write
            // image to the OutputStream
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Uri.parse(mypath.getAbsolutePath());
    }

    /**
     * Appends three children to mLLayout in this order: comments label, zoomable image, indicator
     * bar. Each call adds a new set and does not clear earlier ones.
     */
    protected void addNewImageViewToLayout(Bitmap image) {

       iv = new TouchImageView(this);
        iv = new TouchImageView(this);
        TextView comments = new TextView(this);
        TextView indicator = new TextView(this);

        // A null comment still shows the "Comments : " prefix with nothing after it.
        if(imageComments!=null) {
            comments.setText("Comments : " + imageComments);
        }else{
            comments.setText("Comments : ");
        }
        comments.setTextColor(Color.BLACK);
        comments.setGravity(Gravity.LEFT);
        comments.setTypeface(typeFace);

        indicator.setBackgroundColor(Color.parseColor("#000000"));
        indicator.setTextColor(Color.WHITE);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTypeface(typeFace);


        iv.setImageBitmap(image);
        // The image fills the parent, while the comments and indicator wrap their height and share
        // one params object with 20 px left, top and right margins.
        LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams vparams_common = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams reparams = new LinearLayout.LayoutParams(70, 70);
        vparams_common.setMargins(20, 20, 20, 0);

        comments.setLayoutParams(vparams_common);
        indicator.setLayoutParams(vparams_common);

       iv.setLayoutParams(vparams);

        // The order of addView calls sets the order of the children in mLLayout.
        mLLayout.addView(comments);
        mLLayout.addView(iv);
        mLLayout.addView(indicator);
    }

    /**
     * Adds a plain ImageView loaded from the Uri. An IOException while opening the Exif data at
     * uri.getPath() is only printed, and the image is still added.
     */
    protected void addNewImageViewToLayout(Uri uri) {
        ImageView iv = new ImageView(getApplicationContext());
        
        try {
            ExifInterface ei = new ExifInterface(uri.getPath());
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        iv.setImageURI(uri);

        mLLayout.addView(iv);
    }
    
    /**
     * Creates a new GPSTracker on every call and keeps it in gps. The location it returns is not
     * stored in the loc field.
     */
    public Location fetchLocation(){
        gps = new GPSTracker(FullScreenImagesActivity_Quality.this);
        
        Location loc = gps.getLocation();
        
        gps.canGetLocation();
        
        return loc;
    }

    GPSTracker gps;

    /**
     * Takes URLs, reports integer percent progress, and returns the decoded bitmaps in URL order.
     * URLs that failed or did not decode are left out.
     */
    private class DownloadTask extends AsyncTask<URL, Integer, List<Bitmap>> {
        @Override
        protected void onPreExecute() {
          
        }

        @Override
        protected void onCancelled() {
            // Cancelling the task closes the screen; onPostExecute is not called after a cancel.
            finish();
        }

        @Override
        protected List<Bitmap> doInBackground(URL... urls) {
            int count = urls.length;
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();

            HttpURLConnection urlConnection = null;
            for (int i = 0; i < count; i++) {
                URL url = urls[i];
                try {
                    // Empty URLs are skipped without a connection or a progress update.
                    if (url.toString().isEmpty())
                        continue;
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    // decodeStream returns null when the response is not an image; such results
                    // are not added to the list.
                    Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
                    if (bitmap != null) bitmaps.add(bitmap);

                    // Percent of URLs handled so far; for 4 URLs, after the second (i=1) it is
                    // (2/4)*100 = 50.
                    int progress = (int)((((float)(i+1))/((float)count))*100f);
                    // Delivered to onProgressUpdate on the main thread, which ignores it.
                    publishProgress(progress);

                    // Escape early if cancel() is called
                    if (isCancelled()) break;
                } catch (IOException e) {
                    // A failing URL is only logged; the loop goes on with the next one.
                    e.printStackTrace();
                } finally {
                    // Runs for every URL that was not skipped, closing its connection before the
                    // next one is opened.
                    urlConnection.disconnect();
                }
            }

            return bitmaps;
        }

        @Override
        protected void onProgressUpdate(Integer... result) {
            
        }

        @Override
        protected void onPostExecute(List<Bitmap> downloadedImageBitmaps) {

            progressBar_cyclic.setVisibility(View.GONE);
            // Clears the layout first so that only the downloaded images and their labels remain.
            mLLayout.removeAllViews();
            for (int i = 0; i < downloadedImageBitmaps.size(); i++) {
                Bitmap rotatedBitmap=null;
                Bitmap myBitmap = downloadedImageBitmaps.get(i);

                Matrix matrix = new Matrix();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                Log.i("QAManagerAndroid", "DisplayMetrics==" + myBitmap.getWidth() + " " + myBitmap.getHeight());
                // Same rotation rule as for local files in onCreate: landscape and wider than 2000
                // px is turned 90 degrees.
                if (myBitmap.getWidth() > myBitmap.getHeight() && myBitmap.getWidth() > 2000) {
                matrix.postRotate(90);

                }else{
                matrix.postRotate(0);

                }
                rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
                        matrix, false);

                // Each bitmap gets its own comments label, image and indicator, all showing the
                // same imageComments text.
                addNewImageViewToLayout(rotatedBitmap);
            }
        }
    }

}
