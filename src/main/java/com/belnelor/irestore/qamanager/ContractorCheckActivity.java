/*
 * Runs a contractor qualification check screen. The user scans a QR or Data Matrix code with the
 * camera screen, or picks and crops an image; the code's URL is shown in an embedded web view. A
 * HEAD request on that URL yields a Location address, and its stud value and last query value
 * drive a transcript lookup that fills userName and userCompanyName. The satisfy, not-satisfy and
 * save handlers then write a contractor record under the account's Firebase node, using qrCodeUrl
 * from the last startWebView call. When launched with extras, the screen instead shows a stored
 * result read-only.
 */
package com.belnelor.irestore.qamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnelor.irestore.qamanager.Data.ImagePicker;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan state lives in fields: userName, userCompanyName and qrCodeUrl are filled by the scan path
 * and read by saveContractorDetails, so a save carries whatever the last scan produced.
 */
public class ContractorCheckActivity extends AppCompatActivity {
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * Holds the bitmap from the last gallery result; being static, it outlives this activity
     * instance.
     */
    static Bitmap bitmapOne;
    Intent GalIntent;
    /**
     * Collects the HTTP status codes of failed transcript requests; each failure appends its
     * digits with no separator, e.g. 401 then 500 gives 401500.
     */
    String error = "";
    ImageView barcodeImage;
    TextView scanResults;
    TextView title, cancel, submit;

    LinearLayout selectionLayout;
    RelativeLayout sat_layout;
    LinearLayout innerSatLayout;
    WebView webView;
    String jobName, contractorFirmName;
    /**
     * Shared by the WebViewClient callbacks and the delayed close in startWebView; a null value
     * lets onLoadResource create a new dialog.
     */
    ProgressDialog progressDialog = null;
    TextView sat_text_view;
    ImageView unsatisfied_image_1;
    SharedPreferences sharedPref;
    FirebaseDatabase database;
    private BarcodeDetector detector;
    private Uri uri;

    /**
     * Builds and shows a two-button dialog whose Yes opens a store search for the scanner package;
     * if nothing handles the market link, the ActivityNotFoundException is dropped, and No only
     * closes the dialog. Returns the dialog already shown.
     */
    private static AlertDialog showDialog(final Activity act, CharSequence title, CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://search?q=pname:" + "com.google.zxing.client.android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    act.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {

                }
            }
        });
        downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return downloadDialog.show();
    }

    /**
     * Root of this account's data; saveContractorDetails writes under its contractors child.
     */
    DatabaseReference firebaseUserDataReference;
    BottomSheetDialog dialog;
    /**
     * userName starts empty so the trim() calls in the click handlers work before any lookup;
     * userCompanyName stays null until a transcript is parsed.
     */
    String userName = "", userCompanyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractor_check);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        selectionLayout = findViewById(R.id.selection_layout);
        innerSatLayout = findViewById(R.id.sat_layout1);
        sat_layout = findViewById(R.id.inner_sat_layout);
        selectionLayout.setVisibility(View.VISIBLE);
        barcodeImage = findViewById(R.id.barcode_image);
        unsatisfied_image_1 = findViewById(R.id.unsatisfied_image_1);
        webView = findViewById(R.id.webb_view);
        sat_text_view = findViewById(R.id.sat_text_view);
        scanResults = findViewById(R.id.scan_result);
        title = findViewById(R.id.title);
        cancel = findViewById(R.id.cancel);
        submit = findViewById(R.id.save);
        // The QR lookups in onActivityResult read the card's address and the training records on
        // the main thread, so this screen lifts StrictMode's thread checks.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Set before the detector check, because a scan from the scanner screen is saved even when
        // this screen's detector is not ready.
        database = FirebaseDatabase.getInstance();
        firebaseUserDataReference = database.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));

        // Recognises only Data Matrix and QR symbols, in still frames decoded from the crop or
        // gallery images.
        detector =
                new BarcodeDetector.Builder(getApplicationContext())
                        .setBarcodeFormats(Barcode.DATA_MATRIX | Barcode.QR_CODE)
                        .build();

        // Returning here also skips the extras below, so a read-only launch shows no stored result
        // on a device whose detector is not ready.
        if (!detector.isOperational()) {
            scanResults.setText("Could not set up the detector!");
            return;

        }

        // Extras mark a read-only launch: the stored URL is shown with its SAT or UNSAT badge, and
        // the selection area, verdict layout and Save and Cancel are hidden so nothing is written
        // again.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            data.getString("contractorName");
            String url = data.getString("url");
            contractorFirmName = data.getString("contractorFirmName");
            jobName = data.getString("jobName");
            boolean isSat = data.getBoolean("isSat", false);

            if (isSat) {
                sat_text_view.setText("OQ Check SAT");
                unsatisfied_image_1.setImageDrawable(getResources().getDrawable(R.drawable.view_contractor_qualified));

            } else {
                unsatisfied_image_1.setImageDrawable(getResources().getDrawable(R.drawable.view_contractor_disqualified));
                sat_text_view.setText("OQ Check UNSAT");
            }
            innerSatLayout.setVisibility(View.VISIBLE);


            webView.setVisibility(View.VISIBLE);
            startWebView(url);
            title.setText("Contractor’s OQ detail");
            selectionLayout.setVisibility(View.GONE);
            sat_layout.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Handles three request codes in turn: 0 from the camera scanner, the crop library's code, and
     * 2 for an ImagePicker result; each branch runs the same URL lookup on the decoded code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // The scanner screen reports success with CommonStatusCodes.SUCCESS and puts the
            // Barcode parcelable under the key Barcode.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String qr = barcode.displayValue;
                    String output;
                    // Html.fromHtml turns HTML entities in the scanned text back into characters,
                    // e.g. &amp; becomes &, before the text is used as a URL; the flag form is
                    // needed from API 24 on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        output = Html.fromHtml(qr, Html.FROM_HTML_MODE_LEGACY).toString();
                    } else {
                        output = Html.fromHtml(qr).toString();
                    }
                    // Swaps the image picker for the page and the verdict layout before the lookup
                    // starts, so the page shows even if the lookup fails.
                    webView.setVisibility(View.VISIBLE);
                    selectionLayout.setVisibility(View.GONE);
                    barcodeImage.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    sat_layout.setVisibility(View.VISIBLE);
                    selectionLayout.setVisibility(View.GONE);

                    startWebView(output);

                    // HEAD request on the code's URL, of which only the Location header is used;
                    // network or URL errors land in the catch and leave the page shown with no
                    // name or company loaded.
                    try {
                        URL urll = new URL(output);
                        HttpURLConnection con = (HttpURLConnection) urll.openConnection();
                        con.setRequestMethod("HEAD");
                        con.setInstanceFollowRedirects(true);
                        con.getInputStream().read();

                        String Url = con.getHeaderField("Location");
                        con.disconnect();

                        // No Location means the code did not lead to a contractor record; the
                        // dialog can only be left by OK, which closes the screen.
                        if (Url == null) {
                            AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                            adb.setMessage("Please verify the QR code.Failed in reading Contractor information.");
                            adb.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ContractorCheckActivity.this.finish();
                                }
                            });
                            adb.setCancelable(false);
                            adb.show();
                        } else {
                            // The student id is the text between stud= and the next &; if no &
                            // follows, getBetweenStrings throws and the catch below takes over.
                            String student = getBetweenStrings(Url, "stud=", "&");

                            // The token is everything after the last =, percent-encoded once so
                            // that the first pass only undoes that encoding, e.g. ab%2Bc becomes
                            // ab%252Bc, then ab%2Bc, then ab+c.
                            String Lastparam = Url.substring(Url.lastIndexOf("=") + 1);
                            String Usertoken = URLEncoder.encode(Lastparam, "UTF-8");
                            String myString = null;
                            // decode repeatedly until no percent-escapes remain
                            boolean flag = true;
                            do {
                                Usertoken = URLDecoder.decode(Usertoken, "UTF-8");
                                // The loop stops once no % remains; a % not followed by two hex
                                // digits makes decode throw IllegalArgumentException, which the
                                // outer catch handles.
                                flag = Usertoken.contains("%");

                                myString = Usertoken;
                            } while (flag);


                            // Runs the transcript request synchronously on the main thread; its
                            // results arrive through the userName and userCompanyName fields.
                            getDataFromUrl("https://api.its-training.com/v6.10//Users/" + student + "/reports/transcript", myString);

                        }
                    } catch (Exception e) {
                        Log.i("QAManager", "Exception Url" + e);
                    }
                }

            }
        }


        // Result of the crop screen started by GetImageFromGallery; the cropped file is decoded
        // and searched for codes.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                String path = result.getUri().getPath();
                // decodeFile returns null for an unreadable file, which skips detection and leaves
                // the picker shown.
                Bitmap myBitmap = BitmapFactory.decodeFile(path);
                barcodeImage.setImageBitmap(myBitmap);

                barcodeImage.setVisibility(View.VISIBLE);
                selectionLayout.setVisibility(View.VISIBLE);

                if (detector.isOperational() && myBitmap != null) {
                    Frame frame = new Frame.Builder().setBitmap(myBitmap).build();
                    SparseArray<Barcode> barcodes = detector.detect(frame);

                    // Each pass shows the code's text, loads it in the web view and repeats the
                    // camera branch's lookup, then switches to the page and verdict buttons.
                    for (int index = 0; index < barcodes.size(); index++) {
                        Barcode code = barcodes.valueAt(0);


                        scanResults.setText(code.displayValue + "\n");
                        startWebView(code.displayValue);
                        // Lookup failures in this branch are swallowed without logging, unlike the
                        // other two branches.
                        try {

                            URL urll = new URL(code.displayValue);
                            HttpURLConnection con = (HttpURLConnection) urll.openConnection();
                            con.setRequestMethod("HEAD");
                            con.setInstanceFollowRedirects(true);
                            con.getInputStream().read();

                            String Url = con.getHeaderField("Location");
                            con.disconnect();

                            if (Url == null) {
                                AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                                adb.setMessage("Please verify the QR code.Failed in reading Contractor information.");
                                adb.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ContractorCheckActivity.this.finish();
                                    }
                                });
                                adb.setCancelable(false);
                                adb.show();
                            } else {
                                String student = getBetweenStrings(Url, "stud=", "&");
                                String Lastparam = Url.substring(Url.lastIndexOf("=") + 1);
                                String Usertoken = URLEncoder.encode(Lastparam, "UTF-8");
                                String myString = null;
                                boolean flag = true;
                                do {
                                    Usertoken = URLDecoder.decode(Usertoken, "UTF-8");
                                    flag = Usertoken.contains("%");
                                    myString = Usertoken;
                                } while (flag);

                                getDataFromUrl("https://api.its-training.com/v6.10//Users/" + student + "/reports/transcript", myString);
                            }
                        } catch (Exception e) {

                        }
                        barcodeImage.setVisibility(View.GONE);

                        webView.setVisibility(View.VISIBLE);
                        sat_layout.setVisibility(View.VISIBLE);
                        selectionLayout.setVisibility(View.GONE);

                    }
                    // Nothing decoded: the image stays up with a failure note so the user can
                    // choose another picture.
                    if (barcodes.size() == 0) {
                        scanResults.setVisibility(View.VISIBLE);
                        scanResults.setText("Scan Failed: Found nothing to scan");
                        barcodeImage.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        sat_layout.setVisibility(View.GONE);
                        selectionLayout.setVisibility(View.VISIBLE);
                    }
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
        //TO GET IMAGE FROM GALLERY
        if (requestCode == 2) {

            if (data != null) {
                Random rand = new Random();
                rand.nextInt(100000);

                // ImagePicker turns the returned data into a bitmap, and the picked Uri is kept in
                // uri.
                bitmapOne = ImagePicker.getImageFromResult(this, resultCode, data);
                uri = data.getData();

                barcodeImage.setImageBitmap(bitmapOne);

                barcodeImage.setVisibility(View.VISIBLE);
                selectionLayout.setVisibility(View.VISIBLE);

                try {
                    Resources res = getApplicationContext().getResources();
                    BitmapFactory.decodeResource(res, barcodeImage.getImageAlpha());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same detection and lookup as the crop branch, run on the bitmap held in
                // bitmapOne.
                if (detector.isOperational() && bitmapOne != null) {
                    Frame frame = new Frame.Builder().setBitmap(bitmapOne).build();
                    SparseArray<Barcode> barcodes = detector.detect(frame);

                    for (int index = 0; index < barcodes.size(); index++) {
                        Barcode code = barcodes.valueAt(0);


                        scanResults.setText(code.displayValue + "\n");
                        startWebView(code.displayValue);
                        try {
                            URL urll = new URL(code.displayValue);
                            HttpURLConnection con = (HttpURLConnection) urll.openConnection();
                            con.setRequestMethod("HEAD");
                            con.setInstanceFollowRedirects(true);
                            con.getInputStream().read();

                            String Url = con.getHeaderField("Location");
                            con.disconnect();

                            if (Url == null) {
                                AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                                adb.setMessage("Please verify the QR code.Failed in reading Contractor information.");
                                adb.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ContractorCheckActivity.this.finish();
                                    }
                                });
                                adb.setCancelable(false);
                                adb.show();
                            } else {
                                String student = getBetweenStrings(Url, "stud=", "&");
                                String Lastparam = Url.substring(Url.lastIndexOf("=") + 1);
                                String Usertoken = URLEncoder.encode(Lastparam, "UTF-8");
                                String myString = null;
                                boolean flag = true;
                                do {
                                    Usertoken = URLDecoder.decode(Usertoken, "UTF-8");
                                    flag = Usertoken.contains("%");
                                    myString = Usertoken;
                                } while (flag);

                                getDataFromUrl("https://api.its-training.com/v6.10//Users/" + student + "/reports/transcript", myString);
                            }
                        } catch (Exception e) {
                            Log.i("QAManager", "Exception Url" + e);
                        }
                        barcodeImage.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        sat_layout.setVisibility(View.VISIBLE);
                        selectionLayout.setVisibility(View.GONE);
                    }

                }

            }
            else {
                // Reached when the gallery result carries no data, e.g. a cancelled pick; it
                // reuses the detector message and restores the selection view.
                scanResults.setVisibility(View.VISIBLE);
                scanResults.setText("Could not set up the detector!");
                barcodeImage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                sat_layout.setVisibility(View.GONE);
                selectionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Decodes until a pass changes nothing, so layered encodings unwind fully: a%2520b gives
     * a%20b, then a b, then a b again, and stops. A plus sign becomes a space on the first pass.
     * On UnsupportedEncodingException the error text is returned in place of a URL.
     */
    public static String decode(String url) {
        try {
            String prevURL = "";
            String decodeURL = url;
            while (!prevURL.equals(decodeURL)) {
                prevURL = decodeURL;
                decodeURL = URLDecoder.decode(decodeURL, "UTF-8");
            }
            return decodeURL;
        } catch (UnsupportedEncodingException e) {
            return "Issue while decoding" + e.getMessage();
        }
    }

    /**
     * Sends an authenticated GET for the transcript and, on HTTP 200, reads the body as ISO-8859-1
     * lines joined with newlines. It parses the body as a JSON array and copies User_Full_Name and
     * Company_Name from the first entry into the shared fields. Returns the body, or null on a
     * non-200 code or an IOException.
     */
    private String getDataFromUrl(String url, String token) {
        HttpsURLConnection urlConnection = null;
        String response = null;
        try {
            urlConnection = (HttpsURLConnection) new URL(url).openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("GET");
            // The token taken from the Location address is sent as the EWalletToken header.
            urlConnection.setRequestProperty("EWalletToken", token);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpsURLConnection.HTTP_OK) {
                InputStream iStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(iStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                iStream.close();
                response = sb.toString();
                JSONArray res = null;
                try {
                    res = new JSONArray(response.toString());
                    // An empty array makes getJSONObject(0) throw JSONException, leaving userName
                    // and userCompanyName as they were; a missing Company_Name throws after the
                    // name is already set.
                    userName = res.getJSONObject(0).getString("User_Full_Name");
                    // "Last, First" becomes "First Last"
                    if (userName.contains(",")) {
                        String firstName = userName.substring(0, userName.indexOf(","));
                        // Only the first comma splits: Doe, John gives firstName Doe and lastName
                        // ' John' with its leading space, so userName becomes ' John Doe', which
                        // callers trim before saving.
                        String lastName = userName.substring(userName.indexOf(",") + 1, userName.length());
                        userName = lastName + " " + firstName.trim();
                    }


                    userCompanyName = res.getJSONObject(0).getString("Company_Name");
                } catch (JSONException e) {

                    e.printStackTrace();

                }

            } else {
                // Status codes build up in error across calls and are only logged.
                error = error + responseCode;

                Log.i("QAManager", "Getting Res err" + error);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Returns the text after the first textFrom up to the first textTo that follows it:
     * x?stud=42&t=9 with stud= and & gives 42. A missing textTo throws
     * StringIndexOutOfBoundsException; a missing textFrom starts the cut at textFrom.length() - 1
     * from the front.
     */
    public static String getBetweenStrings(String text, String textFrom, String textTo) {
        String result = text.substring(text.indexOf(textFrom) + textFrom.length(), text.length());
        result = result.substring(0, result.indexOf(textTo));
        return result;
    }

    // creating method for startwebview
    String qrCodeUrl;
    /**
     * Records url in qrCodeUrl for saveContractorDetails and keeps all link navigation inside
     * webView. It shows one loading dialog at the first loaded resource and closes it when the
     * page finishes, with a 500 ms timer as a fallback close.
     */
    private void startWebView(String url) {
        qrCodeUrl = url;

        webView.setWebViewClient(new WebViewClient() {
            //If you will not use this method url links are opened in new brower not in webview
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onLoadResource(WebView view, String url) {
                // onLoadResource fires for every resource; the null check limits it to one dialog
                // until onPageFinished clears the field.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ContractorCheckActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url) {
                try {
                    // If no resource load created a dialog, progressDialog is null here; the
                    // NullPointerException is caught and the Exception toast is shown.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    Toast.makeText(ContractorCheckActivity.this, "Exception:", Toast.LENGTH_LONG).show();
                    exception.printStackTrace();
                }
            }

        });
        //Set true to enable javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //Load url in webview


        webView.loadUrl(url);
        // showing delay for loader
        new Handler().postDelayed(new Runnable() {
            // Closes the dialog after 500 ms even if the page is still loading, but leaves the
            // field set, so onLoadResource makes no new dialog while this one is still referenced.
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }
            }
        }, 500);


    }

    public void onClickGallery(View view) {
        GetImageFromGallery();
    }

    /**
     * Starts the crop library's activity, with rotation and flipping disabled and guidelines
     * drawn; its result returns to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void GetImageFromGallery() {
        GalIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        CropImage.activity()
                .setAllowRotation(false)
                .setAllowFlipping(false)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Opens the in-app scanner with autofocus on and flash off under request code 0, which
     * onActivityResult handles; if starting it throws, the user is offered a store search for a
     * scanner.
     */
    public void onClickCamera(View view) {
        try {
            Intent i = new Intent(ContractorCheckActivity.this, BarcodeCaptureActivity.class);
            i.putExtra("AutoFocus", true);
            i.putExtra("UseFlash", false);
            startActivityForResult(i, 0);
        } catch (Exception e) {
            Log.d("qrexception", "onClickCamera: " + e.toString());
            showDialog(ContractorCheckActivity.this, "No Scanner Found",
                    "Download a scanner code activity?", "Yes", "No").show();
        }
    }

    /**
     * A visible web view means a code has been loaded, so the check is saved as SAT with whatever
     * name and company the lookup produced, which may still be empty and null.
     */
    public void onClickSave(View view) {
        if (webView.getVisibility() == View.VISIBLE) {
            saveContractorDetails(true,userName.trim(),userCompanyName);
        } else {
            Toast.makeText(ContractorCheckActivity.this, "there is no valid QR code to save details", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Asks in a bottom sheet that touches outside and back cannot dismiss. No records UNSAT and
     * closes the screen; Yes records UNSAT and opens the deficiency report with the job name from
     * GlobalData and the firm from ViewJobDetailFragment rather than this screen's extras; Cancel
     * only hides the sheet.
     */
    public void onClickNotSatisfy(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View parentView = inflater.inflate(R.layout.inspect_bottom_sheet, null);
        dialog = new BottomSheetDialog(ContractorCheckActivity.this);
        dialog.setContentView(parentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Button btncancel = (Button) parentView.findViewById(R.id.btn_cancel);
        Button yes = (Button) parentView.findViewById(R.id.yes);
        Button no = (Button) parentView.findViewById(R.id.no);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.hide();

            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveContractorDetails(false,userName.trim(),userCompanyName);
                dialog.hide();
                finish();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveContractorDetails(false,userName.trim(),userCompanyName);
                Intent intent = new Intent(ContractorCheckActivity.this,ReportDeficiencyActivity.class);
                intent.putExtra("jobName", GlobalData.jobName);
                intent.putExtra("contractorFirmName",ViewJobDetailFragment.contractorFirm);
                startActivity(intent);
                dialog.hide();
                finish();

            }
        });
    }

    /**
     * Records SAT and closes the screen with no further confirmation.
     */
    public void onClickSatisfy(View view) {
        saveContractorDetails(true,userName.trim(),userCompanyName);
        finish();
    }
    /**
     * Builds the record as a JSONObject, converts it with Gson to a map and writes it with
     * setValue under contractors/contractorId. The write is asynchronous, and callers finish the
     * activity without waiting for its outcome.
     */
    private void saveContractorDetails(boolean isSat,String name,String company) {
        JSONObject jsonObject = new JSONObject();


            SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateTime = sd.format(new Date());
            // The id is CONTRACTOR_, the stored phone number, _ and a 14-digit local timestamp;
            // two saves from one phone within the same second share an id, so the later write
            // replaces the earlier one.
            String contractorId = "CONTRACTOR_" + sharedPref.getString("phoneNumber", "") + "_" + dateTime;
            try {
                // JSONObject.put with a null value removes the key, so a missing company or a null
                // qrCodeUrl leaves that field out of the record.
                jsonObject.put("companyName", company);
                jsonObject.put("contractorId", contractorId);
                jsonObject.put("contractorName",name.trim() );
                // Each timestamp comes from a separate UTC now() call in ISO-8601 form, so the
                // three values can differ by milliseconds.
                jsonObject.put("dateCreated", DateTime.now(DateTimeZone.UTC).toString());
                jsonObject.put("dateModified", DateTime.now(DateTimeZone.UTC).toString());

                jsonObject.put("displayTimestamp", DateTime.now(DateTimeZone.UTC).toString());
                jsonObject.put("isSAT", isSat);
                jsonObject.put("jobId", GlobalData.jobID);
                jsonObject.put("url",qrCodeUrl);

                JSONObject submittedBy = new JSONObject();
                submittedBy.put("email", sharedPref.getString("emailAddress", ""));
                submittedBy.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
                submittedBy.put("phone", sharedPref.getString("phoneNumber", ""));
                submittedBy.put("position", GlobalData.mRole);
                submittedBy.put("source", "ANDROID");
                // Integer.valueOf throws NumberFormatException for an empty or non-numeric stored
                // id; that is not a JSONException, so it escapes this method uncaught and the
                // caller's finish() is not reached.
                submittedBy.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));
                jsonObject.put("submittedBy", submittedBy);

                JSONObject QAMMetadata = new JSONObject();
                QAMMetadata.put("triggerGCFEvents", true);
                jsonObject.put("QAMMetadata", QAMMetadata);

                firebaseUserDataReference.push().getKey();

                // Gson maps JSON numbers in an Object-typed map to Double, so userId reaches
                // setValue as a Double, e.g. 42 becomes 42.0.
                Gson gson = new Gson();
                Map<String, Object> data = gson.fromJson(jsonObject.toString(), new TypeToken<HashMap<String, Object>>() {
                }.getType());

              firebaseUserDataReference.child("contractors").child(contractorId).setValue(data);
            } catch (JSONException e) {
            }
        }


    /**
     * Leaves the screen without writing anything.
     */
    public void onClickCancel(View view) {
        finish();
    }

}
