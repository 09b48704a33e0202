/*
 * Builds the delimited text from the intent extras, encrypts it, draws it as a 600 by 600 QR
 * bitmap, then loads the stored photo by the row id extra. The order of the twelve string extras
 * fixes each field's position in the code, so reordering the array changes every code made
 * afterwards and where each value lands when it is read back.
 */
package com.evnotra.bpd.agusanqr;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.nio.charset.StandardCharsets;

/**
 * Shows the QR code of the person QrGenerator just saved, with the saved photo and the name. The
 * code holds the person's fields joined with "*!" in the order MainActivity.readnow() reads them
 * (swipeid only when above 0, as getperson_personlog() does), encrypted with MyEncryption.
 */
public class QrPage extends AppCompatActivity {
    ImageView qrcode, picture;
    TextView name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrpage);
        qrcode = findViewById(R.id.qrcode);
        picture = findViewById(R.id.picture);
        name = findViewById(R.id.name);

        Intent intent = getIntent();
        String[] fields = {"lname", "fname", "mname", "cpnumber", "email", "provcode", "muncode",
                "barangytxt", "purok", "street", "ischeck1", "ischeck2"};
        StringBuilder data = new StringBuilder();
        for (String field : fields) {
            data.append(intent.getStringExtra(field)).append("*!");
        }
        // getIntExtra falls back to 0 when no swipeid was sent, so the field is left out entirely;
        // a registration linked to employee 1001 gives ...*!1*!1*!1001*!30*!2.
        int swipeid = intent.getIntExtra("swipeid", 0);
        if (swipeid > 0) {
            data.append(swipeid).append("*!");
        }
        // Civil status closes the text with no trailing separator, so every code ends with its
        // status code, such as 2 for Married.
        data.append(intent.getStringExtra("age")).append("*!").append(intent.getStringExtra("civilstatus"));

        name.setText(intent.getStringExtra("lname") + ", " + intent.getStringExtra("fname") + " " + intent.getStringExtra("mname"));

        try {
            String code = new MyEncryption("YourKey").encryptAsBase64(data.toString().getBytes(StandardCharsets.UTF_8));
            qrcode.setImageBitmap(new BarcodeEncoder().encodeBitmap(code, BarcodeFormat.QR_CODE, 600, 600));
        } catch (Exception e) {
            // If encryption or encoding fails, the QR view stays empty and only the exception text
            // is shown.
            Toast.makeText(this, "" + e, Toast.LENGTH_SHORT).show();
        }

        // The id extra defaults to 0 when absent; the picture view is left unchanged when no photo
        // is stored for that id.
        byte[] photo = new DatabaseHelper(this).getImage(intent.getLongExtra("id", 0));
        if (photo != null) {
            picture.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
        }
    }
}
