/*
 * Lets the user edit a single owner string kept in the app's private preferences under the key
 * "owner", prefilled from the stored value or empty. Saving trims it, refuses an empty result, and
 * otherwise writes it and returns to MainActivity; the Up button also returns there without
 * saving.
 */
package com.evnotra.bpd.agusanqr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the "owner" value that MainActivity sends with each self-service scan.
 */
public class SetOwner extends AppCompatActivity {
    /**
     * The tests read the owner back from this same preferences file through AppTest.prefs().
     */
    private static String PREFS_NAME = "com.evnotra.bpd.agusanqr";
    TextView owner;
    Button save;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setowner);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Set Owner");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        owner = findViewById(R.id.owner_text);
        save = findViewById(R.id.save);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        owner.setText(settings.getString("owner", ""));

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ownertxt = String.valueOf(owner.getText()).trim();
                if(ownertxt.equals("")){
                    Toast.makeText(SetOwner.this, "Owner is Required!", Toast.LENGTH_SHORT).show();
                }else{
                    SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString("owner", ownertxt);
                    // commit() writes synchronously, so the value is stored before MainActivity is
                    // started.
                    editor.commit();
                    Toast.makeText(SetOwner.this, "Saved!", Toast.LENGTH_SHORT).show();
                    Intent Frm = new Intent(SetOwner.this, MainActivity.class);
                    startActivity(Frm);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this screen and starts a fresh MainActivity, then reports the navigation as
        // handled.
        finish();
        Intent Frm = new Intent(this, MainActivity.class);
        startActivity(Frm);
        return true;
    }
}
