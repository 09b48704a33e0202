/*
 * Lets the user enter an establishment name and pick its province, municipality and barangay from
 * three cascading spinners filled by DatabaseHelper, then stores the choices in SharedPreferences
 * and opens MainActivity. onCreate reads the saved values, fills the province spinner and restores
 * its selection. A province selection loads that province's municipalities through getMun, and a
 * municipality selection loads its barangays through getBarangay. The listeners write each current
 * choice into provcode, muncode and barangycode, which the save button checks and persists. Saved
 * values are matched to spinner items by their displayed text through getIndex.
 */
package com.evnotra.bpd.agusanqr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Establishment extends AppCompatActivity {
    /**
     * Name of the preference file that onCreate reads and the save handler writes.
     */
    private static String PREFS_NAME = "com.evnotra.bpd.agusanqr";
    TextView name;
    Spinner province,municipality,barangay;
    Button save;
    /**
     * Values loaded from preferences in onCreate. They set the starting selection of each spinner
     * and are not updated when the user picks other items.
     */
    String storename,savedProvCode,savedMunCode,savedBarangayCode;

    ArrayList<provincemodel> arrayListProvince = new ArrayList<>();
    ArrayList<municipalitymodel> arrayListMunicipality = new ArrayList<>();
    ArrayList<barangaymodel> arrayListBarangay = new ArrayList<>();

    /**
     * Current selections, set by the spinner listeners and read by the save handler. barangycode
     * holds the barangay's description text, as set in getBarangay.
     */
    String provcode = "", muncode = "", barangycode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.establishment);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Establishment Address");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        name = findViewById(R.id.establishment_text);
        province = findViewById(R.id.province);
        municipality = findViewById(R.id.municipality);
        barangay = findViewById(R.id.barangay);
        save= findViewById(R.id.save);

        // Forces the name to upper case as it is typed.
        name.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        storename = settings.getString("storename", "");
        savedProvCode = settings.getString("provcode", "");
        savedMunCode = settings.getString("muncode", "");
        savedBarangayCode = settings.getString("barangycode", "");
        Log.e("asdf",savedProvCode+"");
        Log.e("asdf",savedMunCode+"");
        Log.e("asdf",savedBarangayCode+"");


        name.setText(storename);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // Saving is refused when the trimmed name is empty, no province code has been
                    // set, the municipality code is "0", or the barangay value is "Nothing
                    // Selected". The name itself is stored untrimmed.
                    if(String.valueOf(name.getText()).trim().equals("") || provcode.equals("") || muncode.equals("0") || barangycode.equals("Nothing Selected")){
                        Toast.makeText(Establishment.this, "All Fields are Required!", Toast.LENGTH_SHORT).show();
                    }else{
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("storename", String.valueOf(name.getText()));
                        editor.putString("provcode", String.valueOf(provcode));
                        editor.putString("muncode", String.valueOf(muncode));
                        editor.putString("barangycode", String.valueOf(barangycode));
                        // commit writes the values synchronously before MainActivity is started.
                        editor.commit();
                        Toast.makeText(Establishment.this, "Saved!", Toast.LENGTH_SHORT).show();
                        Intent Frm = new Intent(Establishment.this, MainActivity.class);
                        startActivity(Frm);
                    }
                }catch (Exception e){
                    // Any exception during checking or saving is shown as a toast instead of
                    // propagating.
                    Toast.makeText(Establishment.this, ""+e, Toast.LENGTH_SHORT).show();
                }
            }
        });

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // The province spinner shows descriptions, so the saved code is first turned into its
        // description to find the matching item. If nothing matches, getIndex falls back to the
        // first province.
        String provDesc = databaseHelper.getProvDesc(savedProvCode);

        arrayListProvince = databaseHelper.getprovince2();
        ArrayAdapter<provincemodel> arrayAdapter = new ArrayAdapter<provincemodel>(this,android.R.layout.simple_spinner_item,arrayListProvince);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        province.setAdapter(arrayAdapter);
        province.setSelection(getIndex(province,provDesc));

        province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                final provincemodel model = arrayListProvince.get(i);
                String ProvCode = model.getProvincecode();
                provcode = ProvCode;

                // Each province selection, including the one the spinner reports for its starting
                // position, reloads the municipality list and so rebuilds the barangay list below
                // it.
                getMun(ProvCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    public void getMun(String provcode){

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // savedMunCode is used here rather than the current selection. After any province change,
        // the municipality spinner again looks for the saved municipality and lands on index 0
        // when it is not in the new list.
        String munDesc = databaseHelper.getMunDesc(savedMunCode);

        // The field is replaced together with the adapter, so the listener's lookup by position
        // matches what the spinner shows.
        arrayListMunicipality = databaseHelper.getMunicipality(provcode);
        ArrayAdapter<municipalitymodel> moduleArrayAdapter = new ArrayAdapter<municipalitymodel>(this,android.R.layout.simple_spinner_item,arrayListMunicipality);
        moduleArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        municipality.setAdapter(moduleArrayAdapter);
        municipality.setSelection(getIndex(municipality,munDesc));
        municipality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                final municipalitymodel model = arrayListMunicipality.get(i);
                String MunCode = model.getMunicipalitycode();

                muncode = MunCode;

                getBarangay(MunCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void getBarangay(String muncode){

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        arrayListBarangay = databaseHelper.getBarangay(muncode);
        ArrayAdapter<barangaymodel> moduleArrayAdapter = new ArrayAdapter<barangaymodel>(this,android.R.layout.simple_spinner_item,arrayListBarangay);
        moduleArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        barangay.setAdapter(moduleArrayAdapter);
        // The saved barangay value is already the displayed description, so it is matched directly
        // without a description lookup.
        barangay.setSelection(getIndex(barangay,savedBarangayCode));
        barangay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                final barangaymodel model = arrayListBarangay.get(i);
                String BarangayDesc = model.getBarangay();
                // Stores the description rather than a code; this is the value the save handler
                // checks and persists.
                barangycode = BarangayDesc;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes this screen and opens a new MainActivity.
        finish();
        Intent Frm = new Intent(this, MainActivity.class);
        startActivity(Frm);
        return true;
    }

    /**
     * Returns the position of the first item whose toString equals myString, ignoring case. It
     * returns 0 when no item matches or the spinner is empty. For example, items ["A","B"] with
     * "b" give 1, and with "X" give 0.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with opening MainActivity and then finishing this
        // screen.
        Intent Frm = new Intent(this, MainActivity.class);
        startActivity(Frm);
        finish();
    }
}
