/*
 * Collects a person's details, photo and address, checks them, saves a new record through
 * DatabaseHelper and opens QrPage with the saved values. The address comes from three chained
 * spinners. Picking a province loads its municipalities through getMun, and picking a municipality
 * loads its barangays through getBarangay. Each pick updates provcode, muncode or barangytxt,
 * which save reads later. When the province table is empty, a blocking dialog is shown and
 * insertref runs each line of three asset text files through TextQuery, then refills the province
 * spinner. Photos arrive through EasyImage and are decoded, turned upright from EXIF and
 * compressed to PNG bytes in imageInByte by an AsyncTask, while the shared alertDialog field
 * tracks whichever loading or error dialog was opened last.
 */
package com.evnotra.bpd.agusanqr;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class QrGenerator extends AppCompatActivity {
    Spinner municipality, barangay,province, employee;
    int mycode = 1;
    /**
     * Spinner positions index straight into these lists, so each list must be replaced together
     * with the adapter built from it.
     */
    ArrayList<provincemodel> arrayListProvince = new ArrayList<>();
    ArrayList<municipalitymodel> arrayListMunicipality = new ArrayList<>();
    ArrayList<barangaymodel> arrayListBarangay = new ArrayList<>();
    ArrayList<infomodel> arrayListEmployee = new ArrayList<>();
    /**
     * The three location values start empty, so save rejects the form until a spinner selection
     * fills them. civilstatuscode holds the chosen position as a string, where "0" is the
     * placeholder.
     */
    String provcode = "", muncode = "", barangytxt = "", civilstatuscode;
    /**
     * PNG bytes of the latest converted photo. Null means no photo, and save stops on it.
     */
    byte[] imageInByte;
    EditText lname, fname, mname, cpnumber, email,purok, street, age;
    CheckBox agree1,agree2, ispgas;
    ImageView image;
    Button capture, save;
    TextView terms;
    AlertDialog.Builder dialogBuilder;
    /**
     * Shared by showLoading, extract and showerror. hideLoading and closemodal act on whichever of
     * these dialogs was assigned here last.
     */
    private AlertDialog alertDialog;
    /**
     * PgasIS mirrors the ispgas checkbox. swipeid is the id of the chosen employee and is 0 after
     * clear.
     */
    Boolean PgasIS = false;Integer swipeid = 0;
    Spinner civilstatus;
    /**
     * Labels for the civil status spinner. The order matters because only the position is stored,
     * so inserting a label shifts every saved code.
     */
    List<String> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generator_layout);
        save = findViewById(R.id.save);
        capture = findViewById(R.id.camera);
        image = findViewById(R.id.image);
        //text inputs
        lname = findViewById(R.id.lname);
        fname = findViewById(R.id.fname);
        mname = findViewById(R.id.mname);
        cpnumber = findViewById(R.id.cpnumber);
        email = findViewById(R.id.email);
        province = findViewById(R.id.province);
        municipality = findViewById(R.id.municipality);
        barangay = findViewById(R.id.barangay);
        purok = findViewById(R.id.purok);
        street = findViewById(R.id.street);
        agree1 = findViewById(R.id.agree1);
        agree2 = findViewById(R.id.agree2);
        ispgas = findViewById(R.id.ispgas);
        terms = findViewById(R.id.terms);
        employee = findViewById(R.id.employee);
        age = findViewById(R.id.age);
        civilstatus = findViewById(R.id.civilstatus);
        // Index 0 is the placeholder that save rejects. For example, picking "Married" gives
        // position 2, so civilstatuscode becomes "2".
        list.add("Nothing Selected");
        list.add("Annulled");
        list.add("Married");
        list.add("Separated");
        list.add("Single");
        list.add("Single Parent");
        list.add("Widow");
        list.add("Widower");
        ArrayAdapter <String> adapter2 = new ArrayAdapter <>(this, android.R.layout.simple_spinner_item, list);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        civilstatus.setAdapter(adapter2);
        // extract reuses this builder, while showLoading replaces it with a fresh one.
        dialogBuilder = new AlertDialog.Builder(this);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String terms = "Terms of Use and Privacy Policy";
                String termsOfUse = "The PROVINCIAL GOVERNMENT OF AGUSAN DEL SUR (“we, us”) is committed to protect and respect your personal data privacy.";
                termsOfUse += "\n\nIn order to protect the health of our constituents in the threat of the COVID-19 pandemic, we are gathering information to process their entry.";
                termsOfUse += "\n\nWe are at the forefront of not only implementing but also complying with RA No. 11332 or the Mandatory Reporting of Notifiable Diseases and Health Events of Public Health Concern Act, the provisions of the Data Privacy Act of 2012, and its Implementing Rules and Regulations (IRR) with respect to gathering information to help the Contact Tracing of Close Contacts of COVID-19 Cases.";
                termsOfUse += "\n\nWe are committed to protecting the health and well-being of our constituents. In order to protect the health of local citizens of the province, we are collecting your information for contact tracing  ";
                termsOfUse += "\n\nYour information might be disclosed to DOH, other agencies, and authorized persons to provide an effective response during this COVID-19 pandemic.";
                termsOfUse += "\n\nYou will be asked to provide basic information including your full name, gender, birth date, address, employment information, place of origin, and health/medical history, travel history, and other information deemed necessary for the purpose of contact tracing.";
                termsOfUse += "\n\nBy entering the information asked on the form, you understand and agree to the use of the Provincial Government of Agusan del Sur to process and disclose your data to other parties within the bounds of law mentioned above.";
                showterm(terms, termsOfUse);
            }
        });
        // The employee spinner stays hidden until the ispgas box is checked.
        employee.setVisibility(View.INVISIBLE);
        ispgas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The employee list is queried with whatever last name is typed at the moment of
                // checking. Editing the last name afterwards does not refresh the list unless the
                // box is unchecked and checked again.
                if(ispgas.isChecked()){
                    PgasIS = true; //if pgas employee
                    DatabaseHelper database = new DatabaseHelper(QrGenerator.this);
                    employee.setVisibility(View.VISIBLE);
                    String lnameVal = lname.getText().toString();
                    arrayListEmployee = database.getEmployee(lnameVal); //to get employee
                    ArrayAdapter <infomodel> adapter = new ArrayAdapter <infomodel>(QrGenerator.this, android.R.layout.simple_spinner_item, arrayListEmployee);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    employee.setAdapter(adapter);
                    employee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
                            // The selected position maps into arrayListEmployee, and the id of
                            // that entry becomes swipeid for saving and for the QrPage extras.
                            infomodel model = arrayListEmployee.get(position);
                            swipeid = model.getId();
                        }
                        @Override
                        public void onNothingSelected(AdapterView <?> parent) { }
                    });
                }else {
                    PgasIS = false;
                    employee.setVisibility(View.INVISIBLE);
                }
            }
        });
        //inputs to uppercase
        fname.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        lname.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        mname.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        purok.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        street.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mycode = 1;
                selectImage();
            }
        });
        // The spinner is first filled from whatever rows already exist. On a fresh database this
        // list is empty and is rebuilt once the import finishes.
        DatabaseHelper database = new DatabaseHelper(QrGenerator.this);
        arrayListProvince = database.getprovince();
        ArrayAdapter <provincemodel> adapter = new ArrayAdapter <provincemodel>(this, android.R.layout.simple_spinner_item, arrayListProvince);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        province.setAdapter(adapter);
        // extract must open its dialog before the task starts, because insertref's onPostExecute
        // hides alertDialog when the import ends.
        if (database.countprovince() <= 0) {
            extract();
            new insertref().execute();
        }
        // A Spinner also reports its initial position once the adapter is set. This starts the
        // cascade into getMun without the user touching it.
        province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
                provincemodel model = arrayListProvince.get(position);
                String provinceval =  model.getProvincecode();
                provcode = provinceval;
                getMun(provinceval);
            }
            @Override
            public void onNothingSelected(AdapterView <?> parent) { }
        });
        civilstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
                // The position is kept as text because save compares it with "0" and hands it on
                // as a string.
                civilstatuscode = String.valueOf(position);
            }@Override
            public void onNothingSelected(AdapterView <?> parent) {

            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void selectImage() {
        final CharSequence[] options = { "Take Photo", "Choose from Gallery", "Cancel" };
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        // The choice is matched by label text. The number passed to EasyImage (1 for the camera, 2
        // for the gallery) comes back as type in onImagesPicked.
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")){
                    EasyImage.openCameraForImage(QrGenerator.this,1);
                }else if (options[item].equals("Choose from Gallery")){
                    EasyImage.openGallery(QrGenerator.this,2);
                }else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // easy image kit -------------------------------------------------------------------------------------------------------------------------------------------
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }
            @Override
            public void onImagesPicked(List <File> imagesFiles, EasyImage.ImageSource source, int type) {
                // For each returned file a loading dialog is shown and a conversion task started.
                // With several files, the task that finishes last leaves its bytes in imageInByte.
                if (type == 1) {
                    for (File file : imagesFiles) {
                        String path = file.getPath();
                        showLoading();
                        new AsyncCameraConvert().execute(path);
                    }
                } else if (type == 2) {
                    // For the gallery, the URI from the result intent is resolved to a file path
                    // and passed to the task as its second argument.
                    Uri uri = data.getData();
                    String GUri = RealPathUtil.getRealPath(QrGenerator.this, uri);
                    for (File file : imagesFiles) {
                        String path = file.getPath();
                        showLoading();
                        new AsyncGalleryConvert().execute(path, GUri);
                    }
                }
            }
            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // When a camera capture is cancelled, the file EasyImage prepared for it is
                // deleted so it does not remain on disk.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(QrGenerator.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    public void save(){
        // The checks below run in a fixed order and each returns after one warning: age, civil
        // status, photo, the first agreement box, purok, province, municipality, barangay, then
        // email. The user therefore sees only the first missing item.
        String lnametxt = lname.getText().toString();
        String fnametxt = fname.getText().toString();
        String mnametxt = mname.getText().toString();
        String cpnumbertxt = cpnumber.getText().toString();
        String emailtxt = email.getText().toString();
        String purok = this.purok.getText().toString();
        String street = this.street.getText().toString();
        boolean ischeck1 = agree1.isChecked();
        boolean ischeck2 = agree2.isChecked();
        String age = this.age.getText().toString();
        if(age.equals("")){
            showerror("Warning!" , "Age is Required!");
            return;
        }
        // "0" is the "Nothing Selected" position set up in onCreate.
        if(civilstatuscode.equals("0")){
            showerror("Warning!" , "Civil Status is Required!");
            return;
        }
        if(imageInByte == null){
            showerror("Warning!" , "Please Take or Browse Photo First!");
            return;
        }
        if(!ischeck1){
            showerror("Warning!" , "Please certify that the information submitted in this application is true and correct by clicking the checkbox below.");
            return;
        }
        if(purok.equals("")){
            showerror("Warning!" , "Purok is Required!");
            return;
        }
        // Both an empty code and a code of "0" count as no province.
        if(provcode.equals("") || provcode.equals("0")){
            showerror("Warning!" , "Province is Required!");
            return;
        }
        if(muncode.equals("") || muncode.equals("0")){
            showerror("Warning!" , "Municipality is Required!");
            return;
        }
        // The barangay name itself is stored, so the placeholder is detected by its label text.
        if(barangytxt.equals("") || barangytxt.equals("Nothing Selected")){
            showerror("Warning!" , "Barangay is Required! ");
            return;
        }
        // Optional empty fields become "none", so the stored record and the QrPage extras never
        // carry empty strings for them.
        if(mnametxt.equals("")){
            mnametxt = "none";
        }
        if(cpnumbertxt.equals("")){
            cpnumbertxt = "none";
        }
        // An email is validated only when one was entered, so an empty email is accepted.
        if(emailtxt.equals("")){
            emailtxt = "none";
        }else {
            if(!isValidEmail(emailtxt)){
                showerror("Warning!" , "Email is Invalid!");
                return;
            }
        }
        if(purok.equals("")){
            purok = "none";
        }
        if(street.equals("")){
            street = "none";
        }
        try {
            DatabaseHelper db = new DatabaseHelper(this);
            // NewPerson returns the new row id. A value above 0 is treated as success, and
            // anything else shows the failure message.
            long newid = db.NewPerson(lnametxt,fnametxt,mnametxt,cpnumbertxt,emailtxt,provcode,muncode,barangytxt,purok,street,ischeck1,ischeck2,imageInByte,PgasIS,swipeid,age,civilstatuscode);
            if(newid > 0){
                // The checkbox states are sent to QrPage as "1" or "0" strings rather than
                // booleans.
                String ischeck1text = "0";
                if(ischeck1){
                    ischeck1text ="1";
                }
                String ischeck2text = "0";
                if(ischeck2){
                    ischeck2text ="1";
                }
                Intent intent = new Intent(QrGenerator.this, QrPage.class);
                intent.putExtra("lname", lnametxt);
                intent.putExtra("fname", fnametxt);
                intent.putExtra("mname", mnametxt);
                intent.putExtra("cpnumber", cpnumbertxt);
                intent.putExtra("email", emailtxt);
                intent.putExtra("provcode", provcode);
                intent.putExtra("muncode", muncode);
                intent.putExtra("barangytxt", barangytxt);
                intent.putExtra("purok", purok);
                intent.putExtra("street", street);
                intent.putExtra("ischeck1", ischeck1text);
                intent.putExtra("ischeck2", ischeck2text);
                // The id is passed as a long and swipeid as an Integer, so QrPage must read them
                // with matching types.
                intent.putExtra("id", newid);
                intent.putExtra("swipeid", swipeid);
                intent.putExtra("age", age);
                intent.putExtra("civilstatus", civilstatuscode);
                startActivity(intent);
                // clear runs after QrPage is launched. It resets the text fields, checkboxes,
                // photo and employee state, but leaves the location, age and civil status
                // selections in place.
                clear();
            }else {
                showerror("Error", "Failed to save!");
            }

        }catch (Exception e){
            showerror("Error", "Failed to save!");
        }
    }

    /**
     * Resetting imageInByte to null forces a new photo before the next save.
     */
    public void clear(){
        lname.setText("");
        fname.setText("");
        mname.setText("");
        cpnumber.setText("");
        email.setText("");
        purok.setText("");
        street.setText("");
        agree1.setChecked(false);
        agree2.setChecked(false);
        ispgas.setChecked(false);
        employee.setVisibility(View.INVISIBLE);
        image.setImageBitmap(null);
        imageInByte = null;
        PgasIS = false;
        swipeid = 0;
    }

    public void showLoading(){
        // A new builder and dialog are made each call. The dialog cannot be cancelled, so it stays
        // until hideLoading runs after a conversion.
        dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.loading, null);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        alertDialog.setTitle("Processing." );
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void extract(){
        // Reuses the builder created in onCreate, so onCreate must set dialogBuilder before this
        // is called.
        final View dialogView = getLayoutInflater().inflate(R.layout.loading, null);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        alertDialog.setTitle("Extracting Data. " );
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Dismisses whatever dialog alertDialog points to at that moment, which may be an error dialog
     * if showerror ran in between.
     */
    public void hideLoading(){
        alertDialog.dismiss();
    }

    /**
     * Replaces both the municipality list and its listener for the chosen province. muncode keeps
     * its old value until a municipality selection is reported for the new list.
     */
    public void getMun(String provinceval){
        DatabaseHelper database = new DatabaseHelper(QrGenerator.this);
        arrayListMunicipality = database.getMunicipality(provinceval);
        ArrayAdapter <municipalitymodel> adapter = new ArrayAdapter <municipalitymodel>(this, android.R.layout.simple_spinner_item, arrayListMunicipality);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        municipality.setAdapter(adapter);
        municipality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
                // Selecting a municipality stores its code and loads that municipality's
                // barangays, completing the chain from province to barangay.
                municipalitymodel model = arrayListMunicipality.get(position);
                String municipalitycode =  model.getMunicipalitycode();
                muncode = municipalitycode;
                getBarangay(municipalitycode);
            }
            @Override
            public void onNothingSelected(AdapterView <?> parent) { }
        });
    }

    /**
     * Rebuilds the barangay spinner for one municipality. The chosen barangay's name, not a code,
     * ends up in barangytxt.
     */
    public void getBarangay(String municipalitycode){
        DatabaseHelper database = new DatabaseHelper(QrGenerator.this);
        arrayListBarangay = database.getBarangay(municipalitycode);
        ArrayAdapter <barangaymodel> adapter = new ArrayAdapter <barangaymodel>(this, android.R.layout.simple_spinner_item, arrayListBarangay);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        barangay.setAdapter(adapter);
        barangay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
                barangaymodel model = arrayListBarangay.get(position);
                String barangay =  model.getBarangay();
                // Each selection, including the first one reported automatically, shows the
                // barangay name as a toast.
                Toast.makeText(QrGenerator.this, ""+barangay, Toast.LENGTH_SHORT).show();
                barangytxt = barangay;
            }
            @Override
            public void onNothingSelected(AdapterView <?> parent) { }
        });
    }

    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The error dialog can be dismissed by the user. It is also hidden automatically by closemodal
     * after three seconds.
     */
    public void showerror(String title, String message){
        alertDialog = new AlertDialog.Builder(QrGenerator.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(true);
        alertDialog.show();
        closemodal();
    }

    /**
     * Turns a camera file into a displayable bitmap and the PNG bytes that save stores.
     * doInBackground runs off the UI thread, and onPostExecute runs back on it to close the
     * loading dialog and show the image.
     */
    class AsyncCameraConvert extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            hideLoading();
            image.setImageBitmap(bitmap);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try{
                String path = strings[0];
                bitmap = BitmapFactory.decodeFile(path);
                try {
                    ExifInterface exif = new ExifInterface(path);
                    // When the tag is missing, the default 0 matches no rotation case and the
                    // bitmap is left as decoded.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            // For example, a 4000x3000 photo tagged ROTATE_90 becomes 3000x4000
                            // after the turn.
                            bitmap = rotateImage(bitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = rotateImage(bitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = rotateImage(bitmap, 270);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                    }
                }
                catch (Exception e) {

                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                imageInByte = stream.toByteArray();
            }catch (Exception e){
                hideLoading();
            }
            return bitmap;
        }
    }

    /**
     * Rotates the whole bitmap about its origin. createBitmap sizes the result to fit the rotated
     * content, so at 90 or 270 degrees the width and height swap, and filtering smooths the
     * resampled pixels.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Does the same conversion as the camera task for a gallery pick, but also receives the
     * resolved gallery path as a second argument.
     */
    class AsyncGalleryConvert extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            hideLoading();
            image.setImageBitmap(bitmap);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try{
                String path = strings[0];
                String guri = strings[1];
                bitmap = BitmapFactory.decodeFile(path);
                try {
                    ExifInterface exif = new ExifInterface(path);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = rotateImage(bitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = rotateImage(bitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = rotateImage(bitmap, 270);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                    }
                }
                catch (Exception e) {

                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                imageInByte = stream.toByteArray();
            }catch (final Exception e){
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(QrGenerator.this, ""+e, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return bitmap;
        }
    }

    /**
     * Counts down 3000 ms with 1000 ms ticks that do nothing. When it finishes, it hides the
     * dialog alertDialog holds at that time, which may differ from the one that started the timer.
     */
    public void closemodal(){
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                alertDialog.hide();
            }
        }.start();
    }

    //dialogs
    public void showterm(String title , String message){
        // Shows the terms text. "I Agree" ticks agree2, while "Cancel" only closes the dialog and
        // leaves the box as it was.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(title);
        builder1.setMessage(message);
        builder1.setPositiveButton(
                "I Agree",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        agree2.setChecked(true);
                    }
                });

        builder1.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder1.show();
    }

    //populates the textfiles to database
    class insertref extends AsyncTask<String, Void, String> {
        /**
         * onPostExecute runs on the UI thread after the import. It hides the extract dialog,
         * re-reads the now filled province table and attaches a new adapter with the same listener
         * as onCreate, so the cascade then works on the imported data.
         */
        @Override
        protected void onPostExecute(String theResults) {
            alertDialog.hide();
            DatabaseHelper database = new DatabaseHelper(QrGenerator.this);
            arrayListProvince = database.getprovince();
            ArrayAdapter <provincemodel> adapter = new ArrayAdapter <provincemodel>(QrGenerator.this, android.R.layout.simple_spinner_item, arrayListProvince);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            province.setAdapter(adapter);
            province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
                    provincemodel model = arrayListProvince.get(position);
                    String provinceval = model.getProvincecode();
                    provcode = provinceval;
                    getMun(provinceval);
                }
                @Override
                public void onNothingSelected(AdapterView <?> parent) { }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // Each asset file is handled the same way: open it, clear its table, then pass every
            // remaining line to TextQuery, the same call used for the delete statement.
            DatabaseHelper databaseHelper = new DatabaseHelper(QrGenerator.this);
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(getAssets().open("province.txt")));
                // The first line of province.txt is read only to be logged, so it is never passed
                // to TextQuery.
                Log.e("Reader Stuff", reader.readLine());
                boolean ibol1;
                // The table is cleared before the rows are added, so running the import again does
                // not duplicate them.
                databaseHelper.TextQuery("delete from province");
                // do reading, usually loop until end of file reading
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    ibol1 =  databaseHelper.TextQuery(mLine);
                    Log.e("province", ""+ibol1);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(getAssets().open("municipality.txt")));
                boolean ibol1;
                databaseHelper.TextQuery("delete from municipality");
                // As with provinces, the first line of municipality.txt is logged rather than
                // executed. Here it is read after the delete has run.
                Log.e("Reader Stuff", reader.readLine());
                // do reading, usually loop until end of file reading
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    ibol1 =  databaseHelper.TextQuery(mLine);
                    Log.e("municipality", ""+ibol1);
                }
            } catch (IOException e) {
                //log the exception
                e.printStackTrace();
            }
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(getAssets().open("barangay.txt")));
                boolean ibol1;
                // do reading, usually loop until end of file reading
                databaseHelper.TextQuery("delete from barangay");
                String mLine;
                // Unlike the other two files, no leading line is skipped, so every line of
                // barangay.txt goes to TextQuery.
                while ((mLine = reader.readLine()) != null) {
                    ibol1 =  databaseHelper.TextQuery(mLine);
                }
            } catch (IOException e) {
                //log the exception
                e.printStackTrace();
            }
            return "";
        }
    }
}
