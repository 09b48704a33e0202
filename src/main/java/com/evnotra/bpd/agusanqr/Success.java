package com.evnotra.bpd.agusanqr;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the server's reply to a self-service scan, handed in as the extra "result".
 */
public class Success extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success);
        TextView result = findViewById(R.id.result);
        result.setText(getIntent().getStringExtra("result"));
    }
}
