/*
 * Serves as the app's home screen. It reads the station's location settings from shared
 * preferences, starts a QR scan, and routes each scanned payload by its shape. An "ADS ID"
 * multi-line card is shown with a computed age. A 12-character code is sent to a SOAP service. A
 * "*!"-separated record, decrypted first when the separator is missing, is shown for temperature
 * entry and saved through DatabaseHelper.NewPersonLog. At creation it may seed reference tables
 * from asset files in a background task, and it asks a SOAP service for the latest version,
 * offering to download and open a new APK. The shared fields alertDialog and pDialog are
 * reassigned by many paths, so each hide acts on whichever dialog was created last. With the
 * autopilot box checked, the confirm button is pressed for the user and the scanner relaunches
 * after each result dialog closes, giving a continuous scan loop.
 */
package com.evnotra.bpd.agusanqr;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class MainActivity extends AppCompatActivity {

    /**
     * scanner is also clicked from code by closemodal, which restarts scanning in autopilot mode.
     */
    ImageButton generator,scanner;
    /**
     * Shared by the loading, server-wait and notification dialogs. insertref and selfscan hide
     * whatever it points to when they finish, so a newer dialog assigned here in the meantime is
     * the one hidden.
     */
    private AlertDialog alertDialog;
    TextView txt,change,setowner, txt1, txt2,version,establishment;
    AlertDialog.Builder dialogBuilder;
    /**
     * Filled in onCreate from the "service_url" preference with a built-in fallback, and read by
     * both SOAP tasks when they build their transport.
     */
    private static String URL = "";
    private static String NAMESPACE = "http://tempuri.org/";
    /**
     * The SOAP action is the namespace followed by the method name, the form the service expects
     * for each call.
     */
    private static String METHOD_NAME_SELFSCAN = "selfservicescan";
    private static String SOAP_ACTION_SELFSCAN = "http://tempuri.org/selfservicescan";

    private static String METHOD_NAME_update = "NewUpdateqr";
    private static String SOAP_ACTION_update = "http://tempuri.org/NewUpdateqr";
    /**
     * text holds the release note from the update check and is rendered as HTML in the update
     * dialog. versionName comes from the package info and is compared against the server's
     * version.
     */
    String text,versionName,storename;
    /**
     * Built by readnowADSID as "adsid_data:" followed by "*!"-joined fields, and stored as-is by
     * that dialog's confirm button.
     */
    String ADSCEIRdata;
    SweetAlertDialog pDialog;
    /**
     * One preferences file holds every setting this screen reads: storename, provcode, muncode,
     * barangycode, owner, service_url and download_url.
     */
    private static String PREFS_NAME = "com.evnotra.bpd.agusanqr";
    /**
     * Created in DownloadNewVersion.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog bar;
    /**
     * Drives the front-camera choice, automatic confirmation of scanned records and the automatic
     * rescan after each result.
     */
    CheckBox autopilot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        generator = findViewById(R.id.generator);
        scanner = findViewById(R.id.scanner);
        txt = findViewById(R.id.textView);
        txt1 = findViewById(R.id.textView2);
        txt2 = findViewById(R.id.textView3);
        change = findViewById(R.id.change);
        establishment = findViewById(R.id.establishment);
        setowner = findViewById(R.id.setowner);
        version = findViewById(R.id.version);
        autopilot = findViewById(R.id.autopilot);


        txt1.setBackgroundResource(R.color.white);
        txt2.setBackgroundResource(R.color.white);



        // storename is read only here, so the label shows the value the activity had when it was
        // created.
        SharedPreferences pre = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        storename = pre.getString("storename", "");
        establishment.setText("Station/Location : "+storename);

        // A single builder is reused by showLoading, which sets a fresh view on it each time
        // before creating a dialog.
        dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        URL = pre.getString("service_url", "https://service.example/idwebservice/pphis_ws.asmx?WSDL");
        
        generator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent nextform = new Intent(MainActivity.this,QrGenerator.class);
                startActivity(nextform);

            }
        });

        setowner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent aintent = new Intent(MainActivity.this,SetOwner.class);
                startActivity(aintent);
            }
        });

        // A scan needs all four location settings. If any is empty the user is sent to
        // Establishment instead, because these values are later joined into the location string
        // saved with every log.
        scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences pre = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String estab = pre.getString("storename", "");
                String provcode = pre.getString("provcode", "");
                String muncode = pre.getString("muncode", "");
                String barangycode = pre.getString("barangycode", "");


                if(estab.equals("") || provcode.equals("") || muncode.equals("") || barangycode.equals("")) {
                    Intent aintent = new Intent(MainActivity.this, Establishment.class);
                    startActivity(aintent);


                } else {

                    // autopilot mode scans with the front camera
                    int camid = 0;
                    if(autopilot.isChecked()){
                        camid = 1;
                    }

                    // The result of this scan comes back through onActivityResult.
                    IntentIntegrator scanIntegrator = new IntentIntegrator(MainActivity.this);
                    scanIntegrator.setDesiredBarcodeFormats("QR_CODE");
                    scanIntegrator.setPrompt("Scan QR Code");
                    scanIntegrator.setCameraId(camid);
                    scanIntegrator.setBeepEnabled(true);
                    scanIntegrator.setBarcodeImageEnabled(true);
                    scanIntegrator.setOrientationLocked(true);
                    scanIntegrator.initiateScan();


                }



            }
        });

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent aintent = new Intent(MainActivity.this, Establishment.class);
                startActivity(aintent);
            }
        });

        // Nammu must be initialised before askForPermission is called below.
        Nammu.init(getApplicationContext());

        final String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.INSTALL_PACKAGES,
        };

        // Only the storage read permission is checked as the gate. The callbacks do nothing, and
        // the reference data is loaded in onRequestPermissionsResult instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            Nammu.askForPermission(MainActivity.this, permissions, new PermissionCallback() {
                @Override
                public void permissionGranted() {

                }

                @Override
                public void permissionRefused() {


                }
            });
        }
        // Every ".0" substring is dropped from the label. For example, "1.0" shows as "1" and
        // "1.0.3" shows as "1.3". The update check applies the same change before comparing. If
        // the lookup throws, the label keeps its layout text.
        try {
            versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;

            version.setText("Version "+versionName.replace(".0",""));
        }catch (Exception e){

        }

        DatabaseHelper db = new DatabaseHelper(this);
        // Countnew above zero means locally stored records are waiting to be uploaded. The
        // reminder closes itself after four seconds.
        if(db.Countnew() > 0){
            alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setTitle("Notification.");
            alertDialog.setMessage("Take some time to upload your existing data.");
            alertDialog.setCancelable(true);
            alertDialog.show();

            // The timer runs for 4000 ms with 1000 ms ticks. Only onFinish does any work.
            new CountDownTimer(4000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // not in use
                }
                public void onFinish() {

                    alertDialog.hide();
                }
            }.start();
        }

        // permissions are granted at install time here, so the reference data can be loaded right away
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // An empty province table is taken to mean the reference tables have never been
            // seeded.
            if (db.countprovince() <= 0)
            {
                showLoading();
                new insertref().execute();
            }
        }

        // The update check runs on every creation of this activity.
        new CallWebServiceCheckUpdate().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.uploadmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The upload menu item opens UploadActivity. Other items fall through to the default
        // handling.
        if (id == R.id.upload) {
            upload();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after any permission answer, granted or not. It seeds the reference tables if the
     * province table is empty, then clears storename so the next scan press goes through
     * Establishment. Finally it forwards the result to Nammu so its callback fires.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        DatabaseHelper db = new DatabaseHelper(this);
        if (db.countprovince() <= 0) {
            showLoading();
            new insertref().execute();
        }

        SharedPreferences pre = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edt = pre.edit();
        edt.putString("storename", "");

        edt.commit();
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result that carries an intent is parsed as a scan result here.
        if (intent != null) {

            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // A payload shorter than two characters is treated the same as a cancelled scan.
            if (result.getContents() == null || result.getContents().length() < 2) {
                Toast.makeText(MainActivity.this, "Cancelled", Toast.LENGTH_LONG).show();


            } else {
                try {
                    String empdata = result.getContents();

                    int datalen = empdata.length();


                    // Checks run in this order. Text containing "ADS ID" and "LASTNAME:" goes to
                    // readnowADSID. Text of exactly 12 characters goes to the server. Anything
                    // else goes to readnow, and is decrypted first when "*!" is absent.
                    if (empdata.contains("ADS ID")) {
                        if (empdata.contains("LASTNAME:"))
                        {
                            readnowADSID(empdata);

                        } else {
                            showerror("Invalid QR CODE!");
                        }
                    } else if (datalen == 12) {
                        // 12-character codes are self-service scans checked against the server
                        SharedPreferences pre = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        // An owner must be set before a self-service scan. Without one the user is
                        // sent to SetOwner, and the scanned code is dropped.
                        String OWNER = pre.getString("owner", "");
                        if (OWNER.length() == 0) {
                            Intent aintent = new Intent(MainActivity.this, SetOwner.class);
                            startActivity(aintent);

                        }

                        else {


                            // The temperature layout is reused as a confirm dialog, with the input
                            // hidden because this path sends no temperature.
                            final Dialog d = new Dialog(MainActivity.this, R.style.cust_dialog);

                            d.setTitle("Press Ok to Continue");
                            d.setContentView(R.layout.temperature);


                            Button button1 = d.findViewById(R.id.button1);
                            Button button2 = d.findViewById(R.id.button2);
                            TextView title = d.findViewById(R.id.title);

                            EditText temperature = d.findViewById(R.id.ip_address);

                            temperature.setVisibility(View.GONE);


                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The click already runs on the UI thread, so this Runnable
                                    // runs at once. That means alertDialog holds the wait dialog
                                    // before selfscan starts, and selfscan.onPostExecute hides it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                                            alertDialog.setTitle("Please Wait");
                                            alertDialog.setMessage("Connecting to server.");
                                            alertDialog.setCancelable(false);
                                            alertDialog.show();
                                        }
                                    });


                                    try {
                                        // The owner is sent as "strdata" and the scanned
                                        // 12-character code as "code", matching the parameter
                                        // order in selfscan.doInBackground.
                                        String listata[] = {OWNER, empdata};
                                        new selfscan().execute(listata);
                                    } catch (Exception e) {

                                    }



                                }
                            });

                            button1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    d.dismiss();
                                }
                            });

                            d.show();

                        }


                    } else {

                        if (empdata.contains("*!")) {
                            readnow(empdata);
                        } else {
                            Log.e("data", empdata + "")
                            ;
                            // Only payloads without the "*!" separator go through decryption. If
                            // decryption or the split record throws, the catch below reports an
                            // invalid code.
                            MyEncryption a = new MyEncryption("YourKey");
                            String de = a.decrypt(empdata);
                            readnow(de);

                        }


                    }

                } catch (Exception e) {

                    // Any exception from parsing, decryption or the dialogs ends here as a generic
                    // invalid-code error, which also triggers an autopilot rescan through
                    // showerror.
                    showerror("Invalid QR CODE!");

                }
            }
        }
    }

    /**
     * Builds the error dialog on the calling thread and shows it on the UI thread. closemodal(0)
     * then hides it after two seconds. If another showerror or showsuccess replaces pDialog within
     * that time, the timer hides the newer one.
     */
    public void showerror(String sms) {
        final String tempsms = sms;
        pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                pDialog.setTitleText(tempsms);

                pDialog.setCancelable(true);
                pDialog.show();

            }
        });

        closemodal(0);
    }

    /**
     * Works like showerror but with the success style. closemodal(1) hides it after two seconds
     * and rescans in autopilot mode.
     */
    public void showsuccess() {
        pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.SUCCESS_TYPE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                pDialog.setTitleText("Success");
                pDialog.setCancelable(true);
                pDialog.show();

            }
        });
        closemodal(1);
    }

    public void upload() {
        Intent aintent = new Intent(this,UploadActivity.class);
        startActivity(aintent);
    }


    /**
     * Downloads the APK from the "download_url" preference into the Download folder on external
     * storage, reports a percentage to the progress dialog, then opens the installer. The result
     * is true once the file is written and the installer has been called.
     */
    class DownloadNewVersion extends AsyncTask<String, Integer,Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bar = new ProgressDialog(MainActivity.this);
            bar.setCancelable(false);
            bar.setMessage("Downloading...");
            bar.setIndeterminate(true);
            bar.setCanceledOnTouchOutside(false);
            bar.show();

        }




        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The first update switches the bar from spinning to a 0–100 scale.
            bar.setIndeterminate(false);
            bar .setMax(100);
            bar .setProgress(values[0]);
            String msg = "";
            // A value of 100 shows "Finishing..." while the file is closed and the installer
            // opened.
            if(values[0]>99){

                msg = "Finishing... ";

            }else {
                msg = "Downloading... "+values[0]+"%";
            }
            bar.setMessage(msg);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            bar.dismiss();
            if(result){
                Toast.makeText(getApplicationContext(),"Update Done", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(),"Error: Try Again", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            Boolean flag = false;

            try {
                URL url = new URL(getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("download_url", "https://download.example/covid19qr/content/covid19qr.apk"));

                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                String PATH = Environment.getExternalStorageDirectory() + "/Download/";
                File file = new File(PATH);
                file.mkdirs();
                File outputFile = new File(file, "covid19qr.apk");


                // Any earlier copy is removed before the new file is written.
                if(outputFile.exists()){
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                byte[] buffer = new byte[1024];
                int len1 = 0;
                long total = 0;

                while ((len1 = input.read(buffer)) != -1) {
                    total += len1;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress((int) ((total * 100) / lenghtOfFile));
                    fos.write(buffer, 0, len1);
                }

                fos.flush();
                fos.close();
                input.close();



                // installApk catches its own exceptions, so flag becomes true even when the
                // install prompt could not be started.
                OpenNewVersion(PATH);
                flag = true;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return flag;

        }

    }

    /**
     * installApk rebuilds the same Download path on its own.
     */
    void OpenNewVersion(String location) {
        installApk();
    }

    /**
     * Shows a non-cancelable loading dialog and stores it in alertDialog, where
     * insertref.onPostExecute finds it to hide.
     */
    public void showLoading(){
        View dialogView = getLayoutInflater().inflate(R.layout.loading, null);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        alertDialog.setTitle("Extracting Data. Please don't close Application");


        alertDialog.setCancelable(false);
        alertDialog.show();


    }

    /**
     * Both branches do the same thing. After 2000 ms they hide pDialog and, in autopilot mode,
     * click the scanner so the next scan starts without user input.
     */
    public void closemodal(int form) {
        if (form == 1) {
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // not in use
                }

                public void onFinish() {

                    pDialog.hide();

                    if(autopilot.isChecked()) {
                        scanner.performClick();
                    }
                }
            }.start();

        } else {
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // not in use
                }

                public void onFinish() {
                    pDialog.hide();

                    if(autopilot.isChecked()) {
                        scanner.performClick();
                    }
                }
            }.start();

        }
    }

    /**
     * Asks the SOAP service for the latest version and its release note. If they differ from the
     * installed version, it shows an update prompt whose Update button starts DownloadNewVersion.
     */
    class CallWebServiceCheckUpdate extends AsyncTask<String, Void, String> {


        @Override
        protected void onPostExecute(String theResults) {
            String latestversion = theResults;
            // The ".0" substrings are removed the same way as in the version label. For example,
            // an installed "1.0" becomes "1", so a server value of "1" shows no dialog and "2"
            // shows it.
            String currentversion = versionName.replace(".0","");

            if(!currentversion.equals(latestversion)) {
                // "ss" marks a failed update check
                if(latestversion != "ss") {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    // The prompt cannot be dismissed by tapping outside it. The user must choose
                    // Update or "No, Not Now".
                    builder.setCancelable(false);
                    builder.setTitle("Update Available");
                    builder.setMessage(Html.fromHtml(text));


                    LinearLayout layout = new LinearLayout(MainActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(20, 0, 30, 0);
                    builder.setView(layout);

                    // Set up the buttons
                    builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DownloadNewVersion().execute();
                        }
                    });

                    builder.setNegativeButton("No, Not Now", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.show();

                }

            }

        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_update);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 serialise the request in the form .NET web services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            String officialVersion = "";
            try {
                List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                androidHttpTransport.call(SOAP_ACTION_update, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                // The response has the shape of a serialised .NET DataSet: diffgram, then
                // DocumentElement, then one child per row.
                SoapObject diffgram = (SoapObject) response.getProperty("diffgram");
                SoapObject docElement = (SoapObject) diffgram.getProperty("DocumentElement");

                // Each row overwrites both values, so the last row wins. With no rows the result
                // stays the empty string.
                for (int i = 0; i < docElement.getPropertyCount(); i++) {
                    SoapObject result = (SoapObject) docElement.getProperty(i);
                    SoapPrimitive oversion = (SoapPrimitive) result.getProperty("update_available");
                    SoapPrimitive otext = (SoapPrimitive) result.getProperty("text");
                    officialVersion = oversion.toString();
                    text = otext.toString();

                }
            } catch (Exception e) {
                e.printStackTrace();
                // "ss" is the failure value that onPostExecute checks for.
                officialVersion = "ss";



            }
            return officialVersion;
        }

    }

    private void installApk() {
        try {
            String destination = Environment.getExternalStorageDirectory()+ "/Download/";
            String fileName = "/covid19qr.apk";
            // The doubled slash is collapsed by File, so this names the same file
            // DownloadNewVersion wrote.
            destination += fileName;

            final File file = new File(destination);
            Intent promptInstall = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                Uri contentUri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                promptInstall.setDataAndType(contentUri, "application/vnd.android.package-archive");
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(promptInstall,    PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    grantUriPermission(getApplicationContext().getPackageName() + ".provider", contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            } else {
                // Older releases accept a plain file URI. EXTRA_NOT_UNKNOWN_SOURCE is sent with
                // it.
                promptInstall.setAction(Intent.ACTION_VIEW);
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                promptInstall.setDataAndType(Uri.fromFile(new File(destination)),"application/vnd.android.package-archive");
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            }
            startActivity(promptInstall); // install the update

        } catch (Exception e) {
            // Failures are only logged. The caller gets no signal that the installer did not open.
            e.printStackTrace();
        }
    }


    /**
     * Splits the record on the literal "*!", escaped because "*" is a regex quantifier. Fields 0
     * to 2 form the name, 3 and 4 are contact and email, 5 and 6 are province and municipality
     * codes, and 7 is the barangay. A record with fewer than two fields throws here, and
     * onActivityResult reports it as invalid.
     */
    public void readnow(String data) {
        String[] list = data.split("\\*!");
        if (list[0].toUpperCase().contains("??") || list[1].toUpperCase().contains("??")) {
            showerror("QR Code is Corrupted! Please Re-Create.");
        } else {

            // At least eleven fields are required. Shorter records are rejected as invalid.
            if (list.length > 10) {
                final String data1 = data;
                final Dialog d = new Dialog(MainActivity.this, R.style.cust_dialog);

                d.setTitle("Personal Information");
                d.setContentView(R.layout.temperature);


                Button button1 = d.findViewById(R.id.button1);
                Button button2 = d.findViewById(R.id.button2);
                TextView title = d.findViewById(R.id.title);

                final EditText temperature = d.findViewById(R.id.ip_address);

                // The temperature is prefilled with "0", so an autopilot confirmation passes the
                // empty check and stores 0.
                temperature.setText("0");


                DatabaseHelper db = new DatabaseHelper(MainActivity.this);
                String prov = "";
                String MUNICIPALITY = "";
                String bgy = "";
                String age = "";
                String status = "";

                // Province and municipality names are looked up from codes in the seeded reference
                // tables. If a lookup throws, the remaining parts stay blank.
                try {
                    prov = db.getProvDesc(list[5]);
                    MUNICIPALITY = db.getMunDesc(list[6]);
                    bgy = list[7].toUpperCase();
                } catch (Exception e) {

                }

                // The address is built from the barangay, municipality and province, giving for
                // example "B, M, P", with blanks left where lookups failed.
                String BARANGAY = bgy + ", " + MUNICIPALITY + ", " + prov;

                try {

                    // Age and status sit in the last two fields. That is indices 12 and 13 for 14
                    // fields, or 13 and 14 for 15. Any other length leaves both blank.
                    if(list.length == 14) {
                        age = list[12].toUpperCase();
                        status = list[13].toUpperCase();
                    } else if (list.length == 15) {
                        age = list[13].toUpperCase();
                        status = list[14].toUpperCase();
                    }

                } catch (Exception e) {

                }

                // Codes 1 to 7 become civil-status labels. Any other value is shown unchanged.
                if(status.equals("1")){
                    status = "Annulled";
                }
                if(status.equals("2")){
                    status = "Married";
                }
                if(status.equals("3")){
                    status = "Separated";
                }
                if(status.equals("4")){
                    status = "Single";
                }
                if(status.equals("5")){
                    status = "Single Parent";
                }
                if(status.equals("6")){
                    status = "Widow";
                }
                if(status.equals("7")){
                    status = "Widowed";
                }

                title.setText("NAME : " + list[0].toUpperCase()
                                + " ," + list[1].toUpperCase()
                                + " " + list[2].toUpperCase()
                                + "\n\nAge : " + age
                                + "\n\nCivil Status : " + status
                                 + "\n\nCONTACT # : " + list[3]
                                + "\n\nEMAIL : " + list[4]
                                + "\n\nADDRESS : " + BARANGAY
                                + "\n\n Temperature :"
                );


                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DatabaseHelper db = new DatabaseHelper(MainActivity.this);

                        SharedPreferences pre = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        String estab = pre.getString("storename", "");
                        String provcode = pre.getString("provcode", "");
                        String muncode = pre.getString("muncode", "");
                        String barangycode = pre.getString("barangycode", "");

                        // An empty temperature shows an error and returns before dismissing, so
                        // the dialog stays open for correction.
                        if (temperature.getText().toString().equals("")) {
                            showerror("Invalid Temperature!");
                            return;
                        } else {
                            // The whole record string, after any decryption, is saved with a
                            // location such as "Store~01~02~03" built from the four settings and
                            // the typed temperature. A positive row id counts as success.
                            long newid = db.NewPersonLog(data1, estab + "~" + provcode + "~" + muncode + "~" + barangycode, temperature.getText().toString());

                            if (newid > 0) {
                                showsuccess();

                            } else {
                                showerror("Failed!");
                            }

                        }

                        d.dismiss();
                    }
                });

                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                d.show();

                // In autopilot mode the record is confirmed as soon as it is shown.
                if(autopilot.isChecked()) {
                    button2.performClick();
                }


            } else {
                showerror("Invalid QR CODE!");
            }
        }
    }
    /**
     * Reads a card made of "KEY:value" lines, shows the holder's name, age and either vaccine
     * details or a verification link, and logs the entry with a temperature on confirm.
     */
    public void readnowADSID(String data) {

        final Dialog d = new Dialog(MainActivity.this, R.style.cust_dialog);
        d.setTitle("Personal Information");
        d.setContentView(R.layout.temperature);

        Button button1 = d.findViewById(R.id.button1);
        Button button2 = d.findViewById(R.id.button2);
        TextView title = d.findViewById(R.id.title);
        TextView mylink = d.findViewById(R.id.mylink);

        final EditText temperature = d.findViewById(R.id.ip_address);

        temperature.setText("0");

        DatabaseHelper db = new DatabaseHelper(MainActivity.this);
        String age = "";
        String verify = "";

        String adsid = "";
        String lastname = "";
        String firstname = "";
        String suffix = "";
        String middlename = "";
        String birthdate = "";
        String sex = "";
        String bloodtype = "";
        String vaccinationpost = "";
        String nameofvaccine = "";
        String firstdosedate = "";
        String seconddosedate = "";

        // For each line, the key text is removed wherever it appears and surrounding spaces are
        // kept. A later line with the same key overwrites an earlier value.
        String[] datalist = data.split("\n");



        for (String item : datalist) {

            if(item.contains("ADS ID:")){
                adsid = item.replace("ADS ID:","");
            }

            if(item.contains("LASTNAME:")){
                lastname = item.replace("LASTNAME:","");
            }

            if(item.contains("FIRSTNAME:")){
                firstname = item.replace("FIRSTNAME:","");
            }

            if(item.contains("MIDDLENAME:")){
                middlename = item.replace("MIDDLENAME:","");
            }

            if(item.contains("SUFFIX:")){
                suffix = item.replace("SUFFIX:","");
            }

            if(item.contains("BIRTHDATE:")){
                birthdate = item.replace("BIRTHDATE:","");
            }

            if(item.contains("SEX:")){
                sex = item.replace("SEX:","");
            }

            if(item.contains("BLOOD TYPE:")){
                bloodtype = item.replace("BLOOD TYPE:","");
            }

            if(item.contains("VER-URL:")){
                verify = item.replace("VER-URL:","");
            }

            if(item.contains("VACCINATION POST:")){
                vaccinationpost = item.replace("VACCINATION POST:","");
            }

            if(item.contains("NAME OF VACCINE:")){
                nameofvaccine = item.replace("NAME OF VACCINE:","");
            }

            if(item.contains("FIRST DOSE DATE:")){
                firstdosedate = item.replace("FIRST DOSE DATE:","");
            }

            if(item.contains("SECOND DOSE DATE:")){
                seconddosedate = item.replace("SECOND DOSE DATE:","");
            }
        }

        try{
            // birthdate is month, day, year separated by "-" or "/"
            if(birthdate.trim().length() == 10){
                String[] bdate = new String[3];

                if(birthdate.contains("-")) {
                    bdate = birthdate.split("-");
                }

                if(birthdate.contains("/")) {
                    bdate = birthdate.split("/");
                }

                int year = Integer.valueOf(bdate[2].trim());
                int month = Integer.valueOf(bdate[0].trim());
                int day = Integer.valueOf(bdate[1].trim());

                age = getAge(year, month, day);

            }
        } catch (Exception e) {

        }

        // This condensed record, not the raw scan, is what the confirm button saves.
        ADSCEIRdata = "adsid_data:"+adsid+"*!"+lastname+"*!"+firstname+"*!"+middlename+"*!"+suffix+"*!"+age;

        String listofVaccine = " SEX : " + sex
                + "\n\nBLOOD TYPE: " + bloodtype
                + "\n\nVACCINATION POST: " + vaccinationpost
                + "\n\nSUFFIX : " + suffix
                + "\n\nVACCINE NAME : " + nameofvaccine
                + "\n\nFIRST DOSE: " + firstdosedate
                + "\n\nSECOND DOSE :" + seconddosedate
                + "\n\n";

        title.setText("NAME : " + lastname
                + " ," + firstname
                + " " + middlename
                + "\n\nAGE : " + age
                + "\n\n"+(vaccinationpost.length() <= 1 ? "Verify Through :":listofVaccine));

        // The verification value is rendered as HTML, then Linkify turns any URLs into links.
        // LinkMovementMethod is what makes those links respond to taps inside the TextView.
        if(verify.length() > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mylink.setText(Html.fromHtml(verify, Html.FROM_HTML_MODE_COMPACT));
            } else {
                mylink.setText(Html.fromHtml(verify));
            }
            Linkify.addLinks(mylink, Linkify.ALL);
            mylink.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The hint only appears if the prefilled "0" is erased.
        temperature.setHint("TEMPERATURE");


        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatabaseHelper db = new DatabaseHelper(MainActivity.this);

                SharedPreferences pre = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String estab = pre.getString("storename", "");
                String provcode = pre.getString("provcode", "");
                String muncode = pre.getString("muncode", "");
                String barangycode = pre.getString("barangycode", "");

                // As in readnow, an empty temperature keeps the dialog open, and a positive row id
                // counts as success.
                if (temperature.getText().toString().equals("")) {
                    showerror("Invalid Temperature!");
                    return;
                } else {
                    long newid = db.NewPersonLog(ADSCEIRdata, estab + "~" + provcode + "~" + muncode + "~" + barangycode, temperature.getText().toString());

                    if (newid > 0) {
                        showsuccess();

                    } else {
                        showerror("Failed!");
                    }

                }

                d.dismiss();
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();

       // In autopilot mode the card is confirmed as soon as it is shown.
       if(autopilot.isChecked()) {
           button2.performClick();
       }


    }

    /**
     * Returns whole years as a string. It takes the year difference and subtracts one if this
     * year's birthday has not come yet.
     */
    public String getAge(int year, int month, int day){
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Calendar months are zero-based
        dob.set(year, month - 1, day);

        // The time of day in dob is copied from now, but only year, month and day are compared
        // below.
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // month and day, as the day of the year shifts by one after February in leap years
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.MONTH) * 100 + dob.get(Calendar.DAY_OF_MONTH)){
            age--;
        }

        return String.valueOf(age);
    }



    /**
     * Reseeds the province, municipality, barangay and employee tables from asset files holding
     * one SQL statement per line. Each table is cleared before its statements run. Each file has
     * its own try block, so a missing file does not stop the others. When done, it hides the
     * loading dialog from showLoading.
     */
    class insertref extends AsyncTask<String, Void, String> {


        @Override
        protected void onPostExecute(String theResults) {

            // Hides whatever alertDialog holds at the time, which is normally the loading dialog
            // from showLoading.
            alertDialog.hide();

        }


        @Override
        protected String doInBackground(String... params) {
            DatabaseHelper db = new DatabaseHelper(MainActivity.this);

            try {

                AssetManager am = MainActivity.this.getAssets();
                InputStream inputStream = am.open("province.txt");

                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // the first line is skipped
                String sample = r.readLine();
                Log.e("Reader Stuff", sample);

                // Every line after the first is executed as its own statement. TextQuery's return
                // value is logged for each one.
                db.TextQuery("delete from province");
                while ((line = r.readLine()) != null) {
                    Log.e("province", db.TextQuery(line) + "");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {

                AssetManager am = MainActivity.this.getAssets();
                InputStream inputStream = am.open("municipality.txt");

                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                db.TextQuery("delete from municipality");
                // the first line is skipped
                String sample = r.readLine();
                Log.e("Reader Stuff", sample);
                while ((line = r.readLine()) != null) {
                    Log.e("municipality", db.TextQuery(line) + "");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {

                AssetManager am = MainActivity.this.getAssets();
                InputStream inputStream = am.open("barangay.txt");

                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // Unlike the province and municipality files, barangay and employee files have no
                // header line, so every line is executed.
                db.TextQuery("delete from barangay");
                while ((line = r.readLine()) != null) {
                    db.TextQuery(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            try {

                AssetManager am = MainActivity.this.getAssets();
                InputStream inputStream = am.open("employee.txt");

                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                db.TextQuery("delete from tbl_employee");
                while ((line = r.readLine()) != null) {
                    db.TextQuery(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Sends the owner and the scanned code to the self-service SOAP method. It opens Success with
     * the server's reply, or shows a connection failure when the reply is "0".
     */
    class selfscan extends AsyncTask<String, Void, String> {


        @Override
        protected void onPostExecute(String theResults) {

            // Hides the "Connecting to server" dialog created by the confirm button before
            // starting this task.
            alertDialog.hide();

            // "0" is returned both for a thrown exception and for a server reply of "0", and both
            // are reported as a failure to connect.
            if (theResults.equals("0")) {

                alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                alertDialog.setTitle("Failed");
                alertDialog.setMessage("Cannot Connect to Server!");
                alertDialog.setCancelable(true);
                alertDialog.show();

                // The failure notice closes itself after four seconds.
                new CountDownTimer(4000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // not in use
                    }

                    public void onFinish() {
                        alertDialog.hide();
                    }
                }.start();
            } else {


                Intent aintent = new Intent(MainActivity.this, Success.class);
                // The raw server reply is passed to Success under the "result" key.
                aintent.putExtra("result", theResults);
                startActivity(aintent);


            }
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SELFSCAN);

            request.addProperty("strdata", params[0]);
            request.addProperty("code", params[1]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            String result = "";
            try {
                androidHttpTransport.call(SOAP_ACTION_SELFSCAN, envelope);
                SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
                result = resultString.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Any transport or parsing failure becomes "0", which onPostExecute treats as no
                // connection.
                result = "0";



            }
            return result;
        }

    }


}
