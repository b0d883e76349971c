/*
 * Runs after images have been picked. On a background thread it reads each picked URI's EXIF GPS
 * time and position, resizes the image, saves it as a PNG in the app's external pictures folder,
 * and adds it to the shared static image list chosen by the Global screen flags. onCreate reads
 * the user's details from shared preferences, and compress stamps them onto each Images record. In
 * the create-job flow, an image with a nonzero latitude starts a DownloadTask, which
 * reverse-geocodes the point into CreateJob's static address fields. When every image is saved the
 * activity opens FingerPaint; otherwise it just finishes.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.belnelor.irestore.qamanager.Data.ImagePicker;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.adapter.ComplaintQuestionAdapter;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.FingerPaint;
import com.belnelor.irestore.qamanager.global.GPSTracker;
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class LoadingActivity extends Activity {
    File internalStorage;
    Random generator;
    /**
     * Counts images that were resized and written in the current run. onCreate resets it to 0, and
     * compress compares it with the number of picked URIs to decide whether FingerPaint opens.
     */
    public static int loadingCount = 0;
    String name;
    String phone;
    String email;
    String position;
    String source;
    int userId;
    String timeFormat;
    SharedPreferences sharedPref;
    GPSTracker gps;
    public static HashMap<String,String> mapforcomments = new HashMap();
    /**
     * Set for each image from its EXIF GPS tags, and set to 0 when the image has no position. They
     * are copied into that image's Images record and drive the geocoding check in the create-job
     * branch.
     */
    public double imgLat;
    public double imgLng;
    public static ArrayList<Integer> imageIndexes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // The same preferences file supplies the email, name, phone and user id that are copied
        // into every Images record built in compress.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        generator = new Random();
        email = sharedPref.getString("emailAddress", "");
        name = sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", "");
        phone = sharedPref.getString("phoneNumber", "");
        position = GlobalData.mRole;
        source = "ANDROID";
        // The stored userID must be a decimal integer string. With the "" default, Integer.valueOf
        // throws NumberFormatException and onCreate fails.
        userId = Integer.valueOf(sharedPref.getString("userID", ""));
        // This is only the starting value. compress replaces it for each image with the converted
        // EXIF stamp, or with "" when the stamp cannot be used.
        timeFormat = GlobalData.returnISO();
        // getExternalFilesDir gives the app-specific pictures directory, and mkdir adds only the
        // last "QAManager" level beneath it. Every PNG of a run is written here.
        internalStorage = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"QAManager");
        if (!internalStorage.exists()) {
            internalStorage.mkdir();
        }
        // loadingCount is static and outlives earlier launches of this activity, so it must start
        // at zero before compress counts this run's images.
        loadingCount = 0;

        // compress the selected images off the UI thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Any exception escaping compress is discarded here, so this thread then makes no
                // startActivity or finish call.
                try {compress();
                } catch (Exception e) {
                    ;
                }
            }
        };
        thread.start();
    }
    private void compress(){
        // Only the four Gallery lists are emptied, so afterwards they hold just this run's images.
        // Their non-Gallery counterparts, and the comment image lists, keep what they already
        // held. The null checks let a list that was never created be skipped.
        if(Global.showInspections_images_array_Gallery != null)
            Global.showInspections_images_array_Gallery.clear();
        if(Global.showDefeciency_images_array_Gallery != null)
            Global.showDefeciency_images_array_Gallery.clear();
        if(Global.create_job_images_array_Gallery != null)
            Global.create_job_images_array_Gallery.clear();
        if(Global.update_images_array_Gallery != null)
            Global.update_images_array_Gallery.clear();
        // Images are processed in the order of AndroidCameraApi.uriArrayList, and the index i also
        // becomes part of each saved file name.
        for (int i = 0; i < AndroidCameraApi.uriArrayList.size(); i++) {
            // The random part is 0 to 99999. With index 0 a name could be "Image-4821", which
            // becomes the file "Image-4821_0.png".
            String imgString =  "Image-" + generator.nextInt(100000) + "";
            InputStream input = null;
            // read capture time and location from the EXIF data
            try {
                // This stream serves only the EXIF read and is closed in the finally block. The
                // pixel data is read again from the same URI by ImagePicker.getImageResized.
                input = this.getContentResolver().openInputStream(AndroidCameraApi.uriArrayList.get(i));
                ExifInterface ei = new ExifInterface(input);
                // The stamp is built from the GPS date and time tags and kept in a static field of
                // AndroidCameraApi. A missing tag is written as the text "null".
                AndroidCameraApi.imgTimeStamp = (ei.getAttribute(ExifInterface.TAG_GPS_DATESTAMP)+" "+ei.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
                float[] latLong = new float[2];
                // getLatLong fills the array as {latitude, longitude} in decimal degrees and
                // returns false when the GPS tags are absent, which gives the 0,0 fallback.
                if(  ei.getLatLong(latLong)) {
                    imgLat = latLong[0];
                    imgLng = latLong[1];
                }else{
                    imgLat = 0;
                    imgLng = 0;
                }
            } catch (Exception e) {
                ;
            }
            finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    ;
                }
            }

            String fileName = imgString + "_" + i+".png";
            File mypath = new File(internalStorage,fileName);
            FileOutputStream fos;
            try {
                // Global.bitmapOne and the annotate width and height are overwritten for each
                // image. After the loop they describe the last image processed.
                com.belnelor.irestore.qamanager.Application.Global.bitmapOne = ImagePicker.getImageResized(this, AndroidCameraApi.uriArrayList.get(i));
                fos = new FileOutputStream(mypath);
                // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                com.belnelor.irestore.qamanager.Application.Global.bitmapOne.compress(Bitmap.CompressFormat.PNG,100, fos);
                AndroidCameraApi.annotate_width = com.belnelor.irestore.qamanager.Application.Global.bitmapOne.getWidth();
                AndroidCameraApi.annotate_height = com.belnelor.irestore.qamanager.Application.Global.bitmapOne.getHeight();
                fos.flush();
                fos.close();
                // The counter rises only when resize, write, flush and close all succeed. Any
                // exception before this line leaves the image uncounted.
                loadingCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // thumbnailURL1 is set whether or not the write above succeeded. The list branches
            // below therefore add this path in both cases.
            AndroidCameraApi.thumbnailURL1 = mypath;
            // imgTimeStamp is never null once the EXIF read has set it, because the concatenation
            // gives "null null" when both EXIF tags are missing. The else branch runs only when the
            // EXIF read throws before that and the static still holds null. Otherwise an old stamp from
            // an earlier image stays in place.
            if(AndroidCameraApi.imgTimeStamp != null) {
                SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                SimpleDateFormat outSDF = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                try {
                    String dateInString = AndroidCameraApi.imgTimeStamp;
                    // outSDF is the pattern used for parsing and inSDF the one used for
                    // formatting. The EXIF date and time are joined as "2021:03:04 10:20:30",
                    // parsed, and written out as "2021-03-04T10:20:30.000Z". A malformed stamp
                    // leaves timeFormat empty.
                    Date date = outSDF.parse(dateInString);
                    timeFormat = inSDF.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    timeFormat = "";
                }
            }else{
                timeFormat = "";
            }
            // The flags are tested in this order and the first true one wins. When none is set,
            // the image goes to the update-job lists.
            try {
                if (com.belnelor.irestore.qamanager.Application.Global.mImageChecktargeted ) {// complaint screen, comttent
                    com.belnelor.irestore.qamanager.Application.Global.comment_images_array.add(AndroidCameraApi.thumbnailURL1);
                    // Each image added to comment_images_array gets one empty comment.
                    // ComplaintQuestionAdapter.photocheckedcomplince decides whether that comment
                    // goes to the compliance list or the plain targeted list.
                    if(ComplaintQuestionAdapter.photocheckedcomplince){
                        com.belnelor.irestore.qamanager.Application.Global.images_comment_targated_compliance.add("");
                    }else {
                        com.belnelor.irestore.qamanager.Application.Global.images_comment_targated.add("");
                    }
                }else if (com.belnelor.irestore.qamanager.Application.Global.mImageCheck) {// complaint screen, comttent
                    // The image list and its comment list each grow by one entry, so a comment can
                    // be found at the same position as its image.
                    com.belnelor.irestore.qamanager.Application.Global.images_array.add(AndroidCameraApi.thumbnailURL1);
                    com.belnelor.irestore.qamanager.Application.Global.images_comment.add("");
                } else if(com.belnelor.irestore.qamanager.Application.Global.mImageCheckCompliance){
                    com.belnelor.irestore.qamanager.Application.Global.images_array_compliance.add(AndroidCameraApi.thumbnailURL1);
                    com.belnelor.irestore.qamanager.Application.Global.images_comment_compliance.add("");
                }else if (com.belnelor.irestore.qamanager.Application.Global.mImageDeficiency){
                    // Two Images objects are built with the same values: one for the Gallery list,
                    // which was cleared at the start of compress, and one for the list that keeps
                    // growing across runs.
                    Global.showDefeciency_images_array_Gallery.add(new Images(AndroidCameraApi.thumbnailURL1.getName(), AndroidCameraApi.thumbnailURL1.toString(), AndroidCameraApi.thumbnailURL1.toString(), "new",false,"", AndroidCameraApi.thumbnailURL1.toString(),name,email,phone,position,source,userId, timeFormat,imgLat,imgLng));
                    Global.showDefeciency_images_array.add(new Images(AndroidCameraApi.thumbnailURL1.getName(), AndroidCameraApi.thumbnailURL1.toString(), AndroidCameraApi.thumbnailURL1.toString(), "new",false,"", AndroidCameraApi.thumbnailURL1.toString(),name,email,phone,position,source,userId, timeFormat,imgLat,imgLng));
                }else if (com.belnelor.irestore.qamanager.Application.Global.mImageInspections){// inspection screen
                    Global.showInspections_images_array_Gallery.add(new Images(AndroidCameraApi.thumbnailURL1.getName(), AndroidCameraApi.thumbnailURL1.toString(), AndroidCameraApi.thumbnailURL1.toString(), "new",false,"", AndroidCameraApi.thumbnailURL1.toString(),name,email,phone,position,source,userId, timeFormat,imgLat,imgLng));
                    Global.showInspections_images_array.add(new Images(AndroidCameraApi.thumbnailURL1.getName(), AndroidCameraApi.thumbnailURL1.toString(), AndroidCameraApi.thumbnailURL1.toString(), "new",false,"", AndroidCameraApi.thumbnailURL1.toString(),name,email,phone,position,source,userId, timeFormat,imgLat,imgLng));
                }else if (com.belnelor.irestore.qamanager.Application.Global.mImageCeateNewJob){// Create JOB
                    Global.create_job_images_array_Gallery.add(new Images(AndroidCameraApi.thumbnailURL1.getName(), AndroidCameraApi.thumbnailURL1.toString(), AndroidCameraApi.thumbnailURL1.toString(), "new",false,"", AndroidCameraApi.thumbnailURL1.toString(),name,email,phone,position,source,userId, timeFormat,imgLat,imgLng));
                    Global.create_job_images_array.add(new Images(AndroidCameraApi.thumbnailURL1.getName(), AndroidCameraApi.thumbnailURL1.toString(), AndroidCameraApi.thumbnailURL1.toString(), "new",false,"", AndroidCameraApi.thumbnailURL1.toString(),name,email,phone,position,source,userId, timeFormat,imgLat,imgLng));
                    // A latitude of exactly 0 is the value compress sets when EXIF has no
                    // position, so geocoding is skipped for images without GPS data.
                    if(imgLat != 0) {
                        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + imgLat + "," + imgLng + "&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";
                        CreateJob.createJobcurrentLocation.setLatitude(imgLat);
                        CreateJob.createJobcurrentLocation.setLongitude(imgLng);
                        // One task starts for each qualifying image. When several run, whichever
                        // response is handled last leaves its values in CreateJob's fields.
                        DownloadTask downloadTask = new DownloadTask();
                        downloadTask.execute(url);
                    }
                }else{//Update JOB
                    Global.update_images_array_Gallery.add(new Images(AndroidCameraApi.thumbnailURL1.getName(), AndroidCameraApi.thumbnailURL1.toString(), AndroidCameraApi.thumbnailURL1.toString(), "new",false,"", AndroidCameraApi.thumbnailURL1.toString(),name,email,phone,position,source,userId, timeFormat,imgLat,imgLng));
                    Global.update_images_array.add(new Images(AndroidCameraApi.thumbnailURL1.getName(), AndroidCameraApi.thumbnailURL1.toString(), AndroidCameraApi.thumbnailURL1.toString(), "new",false,"", AndroidCameraApi.thumbnailURL1.toString(),name,email,phone,position,source,userId, timeFormat,imgLat,imgLng));

                }
            } catch (Exception e) {
                ;
            }
        }//for loop closed
        // FingerPaint opens only when every image was written. A single failed resize or write
        // closes this loading screen instead.
        if(loadingCount == AndroidCameraApi.uriArrayList.size()) {
            Intent in = new Intent();
            in.setClass(LoadingActivity.this, FingerPaint.class);
            // fromGallery is set before startActivity, so FingerPaint can read it when it starts.
            AndroidCameraApi.fromGallery = true;
            startActivity(in);
            finish();
        } else {
            finish();
        }
    //end compresse
    }

    // Fetches the response body of the given URL
    private String downloadUrl(String strUrl) throws IOException{
        // data stays "" when any step fails inside the try, because the exception is only logged.
        // Only a failure while closing the stream reaches the caller as an IOException.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting to url
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();
            String line = "";
            // readLine drops line breaks, so the JSON body is joined into one line. That does not
            // change how JSONObject parses it.
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        }
        catch(Exception e){
            Log.i("Exception url",e.toString());
        }
        finally{
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * doInBackground downloads the geocoding response off the main thread. onPostExecute then
     * parses it and writes the address parts into CreateJob's static fields.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        String data = null;
        @Override
        protected String doInBackground(String... url) {
            try {
                // On failure data stays null, and null is passed on to onPostExecute.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            try{
                // An empty or null body makes this constructor throw. The catch below then logs it
                // and leaves all CreateJob fields unchanged.
                JSONObject jObject = new JSONObject(result);
                // Only the first entry of "results" is used. An empty results array throws here,
                // so no field is changed.
                String place = jObject.getJSONArray("results").getJSONObject(0).getString("formatted_address");
                if (place != null)
                    CreateJob.createJobaddressString = place;
                else
                    CreateJob.createJobaddressString = "";
                // Size is the number of address components in that first result. It decides
                // between the matching loop and clearing every field.
                int Size = jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").length();
                if (Size != 0) {
                    for (int i = 0; i < Size; i++) {
                        // Each component is matched by the first entry of its "types" array,
                        // ignoring case. For example,
                        // {"types":["locality","political"],"long_name":"Springfield"} sets the
                        // city to "Springfield". A field whose type is not found keeps its earlier
                        // value.
                        if (jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("street_number")) {
                            // Street number and route take short_name, while city, postal code,
                            // and the full state and country names take long_name.
                            CreateJob.createJobstreetNumber = jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("short_name");
                        }
                        if (jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("route")) {
                            CreateJob.createJobstreet = jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("short_name");
                        }
                        if (jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("locality")) {
                            CreateJob.createJobcity = jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("long_name");
                        }
                        if (jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("administrative_area_level_1")) {
                            String stateName = jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("long_name");
                            // The state and country blocks store both the long name and the short
                            // abbreviation from the same component.
                            String stateNameAbbr = jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("short_name");
                            CreateJob.createJobstate = stateName;
                            CreateJob.createJobstateAbbr = stateNameAbbr;
                        }
                        if (jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("country")) {
                            String countryName = jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("long_name");
                            String countryNameAbbr = jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("short_name");
                            CreateJob.createJobcountry = countryName;
                            CreateJob.createJobcountryAbbr = countryNameAbbr;
                        }
                        if (jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("postal_code")) {
                            CreateJob.createJobzipCode = jObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(i).getString("long_name");
                        }
                    }
                }else{/* If Array size is zero*/
                    // With no address components, every CreateJob address field is cleared, the
                    // formatted address included. This way no values from an earlier lookup
                    // remain.
                    CreateJob.createJobaddressString = "";
                    CreateJob.createJobstreetNumber = "";
                    CreateJob.createJobstreet = "";
                    CreateJob.createJobcity = "";
                    CreateJob.createJobstate = "";
                    CreateJob.createJobstateAbbr = "";
                    CreateJob.createJobcountry = "";
                    CreateJob.createJobcountryAbbr = "";
                    CreateJob.createJobzipCode = "";
                }
            }catch(Exception e){
                Log.i("iRestore", "onPostExecute"+e);
            }
        }
    }

}
