/*
 * Shows the locally stored person records waiting to be sent and uploads them on request. Pressing
 * the start button runs a worker thread that walks the shared list, sends each unsent record's
 * data to a SOAP web service and waits for that call before moving on. After each call it marks
 * the row as sent or failed, and on success it deletes the row from its source table. Status
 * changes and button state are pushed to the UI thread, and the service address is read from
 * preferences in onCreate before any upload can run.
 */
package com.evnotra.bpd.agusanqr;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UploadActivity extends AppCompatActivity {

    ListView infolistview;
    ListViewSyncAdapter infoAdapter;
    /**
     * Backs the adapter and is changed in place by the worker thread, so the screen only catches
     * up when update() notifies the adapter.
     */
    ArrayList<infomodel> infoArraylist;
    private AlertDialog alertDialog;
    Button start;
    String shrpref_userid, shrpref_ip;

    /**
     * URL starts empty and is filled in onCreate, so uploads depend on onCreate having run first.
     */
    private static String URL = "", SOAP_ACTION_PERSON = "http://tempuri.org/covidTrackingPerson",
            METHOD_NAME_PERSON = "covidTrackingPerson", NAMESPACE = "http://tempuri.org/",
            PREFS_NAME = "com.evnotra.bpd.agusanqr";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload);
        changeStatusBarColor();

        getSupportActionBar().setTitle("Upload Data");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The "records_url" preference overrides the service address, and the default is used when
        // the key is absent.
        URL = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("records_url", "https://records.example/idwebservice/pphis_ws.asmx?WSDL");

        // Loaded once per activity creation; rows deleted after upload stay in this list, shown
        // with a check mark, until the screen is reopened.
        infoArraylist = new DatabaseHelper(UploadActivity.this).getperson_personlog();

        infolistview = findViewById(R.id.infolistview);
        start = findViewById(R.id.start);

        infoAdapter = new ListViewSyncAdapter(this, infoArraylist);
        infolistview.setAdapter(infoAdapter);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The button is disabled, before the worker starts, for the whole pass so a second
            // loop cannot start over the same list while this one runs.
            enable_disable(1);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    DatabaseHelper db_insert = new DatabaseHelper(UploadActivity.this);
                    int Return;
                    // Rows already marked with a check mark are skipped, so pressing start again
                    // retries only the rows that failed or were never tried.
                    for (infomodel infomodel: infoArraylist) {
                        if (!infomodel.getStatus().equals("\u2713")) {
                            infomodel.setStatus("Processing..");
                            update();
                            int datalog_id = infomodel.getId();
                            String datalog_data = infomodel.getData();
                            String datalog_origin = infomodel.getOrigin();
                            try {
                                // get() blocks this worker thread until doInBackground finishes,
                                // so records go out one at a time; an interruption or task failure
                                // thrown here lands in the catch below and marks the row as
                                // failed.
                                Return = new CallWebServiceUpload().execute(datalog_data).get();
                                // A reply above zero counts as success; zero, which the task also
                                // returns on any error, or a negative value leaves the row in the
                                // database for a later retry.
                                if (Return > 0) {
                                    infomodel.setStatus("\u2713");
                                    update();
                                    // Origin "1" marks a record from tblperson, anything else from tblpersonlog
                                    if (datalog_origin.contains("1")) {
                                        db_insert.TextQuery("delete from tblperson  where id = " + datalog_id);
                                    } else {
                                        db_insert.TextQuery("delete from tblpersonlog  where id = " + datalog_id);
                                    }
                                } else {
                                    infomodel.setStatus("\u2717");
                                    update();
                                }
                            } catch (Exception e1) {
                                infomodel.setStatus("\u2717");
                                update();
                            }
                        }
                    }
                    // Runs after every row is tried, whatever the outcomes, re-enabling the button
                    // and showing "Done!".
                    enable_disable(2);
                }
            }).start();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        finish();
        return true;
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    /**
     * Called from the worker thread after each status change; the adapter notification is posted
     * to the UI thread.
     */
    public void update() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A value of 1 disables the button and greys it out; any other value re-enables it, restores
     * its colour and toasts "Done!".
     */
    public void enable_disable(int e) {
        final int enable_disable = e;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enable_disable == 1) {
                    start.setEnabled(false);
                    start.setBackgroundColor(Color.GRAY);
                } else {
                    start.setEnabled(true);
                    start.setBackgroundColor(ContextCompat.getColor(UploadActivity.this, R.color.colorPrimaryDark));
                    Toast.makeText(UploadActivity.this, "Done!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showalert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog = new AlertDialog.Builder(UploadActivity.this).create();
                alertDialog.setTitle("Checking Updates from server.");
                alertDialog.setMessage("Please Wait...");
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });
    }
    /**
     * Relies on showalert having created alertDialog first; the same holds for hidealert.
     */
    public void showalertUpdate(final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(value);
            }
        });
    }
    public void hidealert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends one string as the "strdata" parameter of the person-tracking SOAP method and turns the
     * reply into an integer.
     */
    class CallWebServiceUpload extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_PERSON);

            request.addProperty("strdata", params[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets ksoap2 to format the envelope for a .NET web service such as the .asmx endpoint
            // in the default URL.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            // Stays 0 when any step throws, such as a network error, a reply that is not a
            // primitive, or text that is not a number. A reply of "5" returns 5 and counts as
            // success, while "abc" fails to parse and returns 0.
            int number = 0;
            try {
                httpTransport.call(SOAP_ACTION_PERSON, envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                number = Integer.valueOf(response.toString());

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return number;
        }

        /**
         * Left empty because the caller reads the result through get().
         */
        @Override
        protected void onPostExecute(Integer result) {
        }
    }
}
