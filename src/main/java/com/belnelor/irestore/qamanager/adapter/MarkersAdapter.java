/*
 * Fills a list with one row per map marker, each showing a capture time and a circular thumbnail
 * of the image the marker stands for. The marker is looked up in the shared marker-to-index map,
 * and that index selects the Images entry in list that supplies the date and the full image URL.
 * getView writes the URL into the ImageView's tag and starts an ImageLoader. The loader downloads
 * the URL on a background thread, then has Picasso load the same tagged URL into the view, hiding
 * the row's progress bar on success. The constructor also builds an S3 client from Cognito
 * credentials and keeps it in s3.
 */
package com.belnelor.irestore.qamanager.adapter;

import com.belnelor.irestore.qamanager.Application.Global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.gms.maps.model.Marker;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.customui.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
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
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class MarkersAdapter extends ArrayAdapter<com.google.android.gms.maps.model.Marker> {
    Context context;
    private int resource;
    private ArrayList<com.google.android.gms.maps.model.Marker> markerArrayList;
    /**
     * Maps each marker to its index in list; every marker in markerArrayList needs an entry,
     * because getView unboxes the looked-up Integer directly.
     */
    private HashMap<com.google.android.gms.maps.model.Marker,Integer> mHashMap;
    private List<Images> list;
    /**
     * Built once, in the constructor, by credentialsProvider and setAmazonS3Client.
     */
    private AmazonS3 s3;

    public MarkersAdapter(Context context, int resource, ArrayList<Marker> markerArrayList, HashMap<Marker,Integer> hashMap,List<Images> list) {
        super(context, resource,markerArrayList);
        this.context = context;
        this.resource = resource;
        this.markerArrayList = markerArrayList;
        this.mHashMap = hashMap;
        this.list = list;

        // Runs only after context is assigned, because the credentials provider is created from
        // it.
        credentialsProvider();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;

        // The typeface is loaded from assets on every call, for new and recycled rows alike.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "AvenirLTStd-Book.otf");

        ViewHolder holder = null;

        // Only a freshly inflated row looks up its child views; a recycled row reuses the holder
        // stored in its tag.
        if(convertView == null){

            holder = new ViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            row = layoutInflater.inflate(resource,parent,false);

            holder.imageView = (ImageView) row.findViewById(R.id.marker_images);
            holder.textView = (TextView) row.findViewById(R.id.marker_date);
            holder.progressBar = (ProgressBar)row.findViewById(R.id.marker_list_progressbar);

            row.setTag(holder);
        }else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }

        // Translates the list position into an index in list through the marker map; a marker with
        // no entry makes the unboxing throw NullPointerException.
        int pos = mHashMap.get(markerArrayList.get(position));

        String date = convertToCurrentTimeZone(list.get(pos).getDate());

        URL imagesURL = null;
        try {
            imagesURL = new URL(list.get(pos).getFullImageUrl());

            // The spinner is shown before each load and is hidden only by the Picasso success
            // callback, so it stays visible if the image fails.
            holder.progressBar.setVisibility(View.VISIBLE);
            // The URL travels in the view's tag, which ImageLoader reads on the background thread
            // and again after it finishes; binding a recycled row writes the newest URL over the
            // old one.
            holder.imageView.setTag(imagesURL.toString());
            new ImageLoader(holder.progressBar).execute(holder.imageView);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        holder.textView.setText(date);
        holder.textView.setTypeface(font);

        return row;
    }

    /**
     * Per-row loader that takes the target ImageView as its execute argument and the row's
     * progress bar through the constructor.
     */
    public class ImageLoader extends AsyncTask<ImageView, Void, Bitmap> {

        ImageView imageView = null;
        ProgressBar progressBar;

        public ImageLoader(ProgressBar progressBar) {
            this.progressBar = progressBar;

        }

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            // Only the first view passed to execute is used; the field keeps it for onPostExecute,
            // which runs on the UI thread.
            this.imageView = imageViews[0];
            return downlaod_image((String)imageView.getTag());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Loads the URL found in the tag at this moment, fitted and center-cropped to the
            // view, passed through CircleTransform and shown without a fade-in.
            Picasso.with(context).load((String) imageView.getTag())
                    .noFade()
                    .transform(new CircleTransform(10,5))
                    .fit()
                    .centerCrop()
                    .into(imageView,new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    private class ViewHolder{
        ImageView imageView;
        TextView textView;
        ProgressBar progressBar;
    }

    /**
     * Turns a UTC timestamp into the device's zone as MM/dd/yyyy HH:mm. Strings containing T are
     * read as yyyy-MM-dd'T'HH:mm:ss.SSS with a literal Z, others as yyyy-MM-dd HH:mm:ss, both in
     * UTC. The value is first formatted on a 12-hour clock with AM/PM, then reparsed and
     * reformatted on a 24-hour clock; for example, 14:05 UTC in a zone at UTC+2 becomes 04:05 PM
     * and then 16:05. A parse failure or a null date returns the empty string.
     */
    public String convertToCurrentTimeZone(String date) {

        String currentTimeZone = "";
        try {
            if (date.contains("T")) {
                DateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                newDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date newDate = newDateFormat.parse(date);
                DateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                formatDate.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));

                currentTimeZone = formatDate.format(newDate);
                DateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                DateFormat date24HourFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                try {
                    // If the 12-hour text cannot be reparsed, the 12-hour form is returned
                    // instead.
                    String dateTime = date24HourFormat.format(simpleDateFormat.parse(currentTimeZone));
                    currentTimeZone = dateTime;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                DateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                newDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date newDate = newDateFormat.parse(date);

                DateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                formatDate.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));

                currentTimeZone = formatDate.format(newDate);
                DateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                DateFormat date24HourFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                try {
                    String dateTime = date24HourFormat.format(simpleDateFormat.parse(currentTimeZone));
                    currentTimeZone = dateTime;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return currentTimeZone;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return currentTimeZone;
    }

    /**
     * Reads the default zone through a Calendar and returns its ID, so the output follows the
     * device setting at call time.
     */
    private String getCurrentTimeZone() {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        return tz.getID();
    }

    /**
     * Builds the Cognito credentials provider from the pool ID and region in Global and hands it
     * on to create the S3 client.
     */
    public void credentialsProvider() {
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                Global.COGNITO_POOL_ID,// Identity Pool ID
                Global.COGNITO_REGION// Region
        );
        setAmazonS3Client(credentialsProvider);
    }


    /**
     * Configures the client for HTTPS with up to 3 retries on error and 5000 ms connection and
     * socket timeouts, then points it at Global.BUCKET_REGION.
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setMaxErrorRetry(3);
        configuration.setConnectionTimeout(5000);
        configuration.setSocketTimeout(5000);
        configuration.setProtocol(Protocol.HTTPS);
        // Create an S3 client
         s3 = new AmazonS3Client(credentialsProvider, configuration);
        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Global.BUCKET_REGION));
    }






    /**
     * Downloads the URL over HttpURLConnection and decodes the stream to a Bitmap. An empty URL
     * returns null without connecting. An IOException is printed and also yields null, and a null
     * result from decodeStream passes straight through. Any connection that was opened is
     * disconnected in finally.
     */
    private Bitmap downlaod_image(String image_url) {
        Bitmap bm = null;
        URL url = null;
        HttpURLConnection conn = null;
        try

            {
                /* Open a new URL and get the InputStream to load data from it. */
                if (image_url.isEmpty()) {
                    return null;
                } else {
                    url = new URL(image_url);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                  /* Decode url-data to a bitmap. */
                    bm = BitmapFactory.decodeStream(bis);
                }
            }
          catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bm;
    }

}
