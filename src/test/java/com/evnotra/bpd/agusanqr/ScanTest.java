/*
 * Exercises the scanning side: the station and owner settings screens, and MainActivity's handling
 * of scanned person codes, vaccination cards, bad scans and autopilot. Scans are fed in through
 * AppTest.scan. Each check reads the latest dialog or toast and the pending rows in
 * DatabaseHelper, where each accepted scan adds one log line.
 */
package com.evnotra.bpd.agusanqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Fourteen fields: the twelve base fields, age 30 and civil status 2, Married, with no
     * swipeid.
     */
    static final String PERSON = "DELA CRUZ*!JUAN*!SANTOS*!0917*!juan@example.ph*!1603*!160306*!POBLACION*!P1*!none*!1*!1*!30*!2";

    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String sweetTitle() {
        // Works only when the latest dialog is a SweetAlertDialog, the kind that shows the scan
        // results and errors here.
        return ((SweetAlertDialog) AppTest.latestDialog()).getTitleText();
    }

    /**
     * Joins the data of every pending row, one per line, so an empty string means nothing was
     * logged.
     */
    static String logs(Activity activity) {
        StringBuilder logs = new StringBuilder();
        for (infomodel row : new DatabaseHelper(activity).getperson_personlog()) {
            logs.append(row.getData()).append('\n');
        }
        return logs.toString();
    }

    @Test
    public void stationIsSavedBeforeTheScannerStarts() throws Exception {
        MainActivity main = AppTest.loadReference();
        // With no station saved, the scanner button opens Establishment instead of the camera.
        main.findViewById(R.id.scanner).performClick();
        assertEquals(Establishment.class.getName(), startedClass(main));

        Establishment screen = Robolectric.buildActivity(Establishment.class).setup().get();
        // Idling lets the screen's spinners load before they are used or read.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.save).performClick();
        assertEquals("All Fields are Required!", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.establishment_text)).setText("capitol");
        AppTest.select(screen.findViewById(R.id.municipality), "PROSPERIDAD");
        AppTest.select(screen.findViewById(R.id.barangay), "LUCENA");
        screen.findViewById(R.id.save).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(screen));
        // Province 1603 is saved even though only the municipality and barangay were picked.
        assertEquals("1603 160306 LUCENA", AppTest.prefs().getString("provcode", "") + " "
                + AppTest.prefs().getString("muncode", "") + " " + AppTest.prefs().getString("barangycode", ""));

        // A new Establishment restores the saved municipality and barangay.
        screen = Robolectric.buildActivity(Establishment.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("PROSPERIDAD", ((Spinner) screen.findViewById(R.id.municipality)).getSelectedItem().toString());
        assertEquals("LUCENA", ((Spinner) screen.findViewById(R.id.barangay)).getSelectedItem().toString());

        main = AppTest.main();
        // The name typed as capitol is shown upper-cased.
        assertEquals("Station/Location : CAPITOL", ((TextView) main.findViewById(R.id.establishment)).getText().toString());
        main.findViewById(R.id.scanner).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // Once a station exists, the scanner starts limited to QR_CODE and on camera 0.
        assertEquals("QR_CODE", capture.getStringExtra("SCAN_FORMATS"));
        assertEquals(0, capture.getIntExtra("SCAN_CAMERA_ID", -1));
    }

    @Test
    public void ownerIsSavedAndAnEmptyOneRefused() {
        SetOwner screen = Robolectric.buildActivity(SetOwner.class).setup().get();
        screen.findViewById(R.id.save).performClick();
        assertEquals("Owner is Required!", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.owner_text)).setText("JUAN");
        screen.findViewById(R.id.save).performClick();
        assertEquals("JUAN", AppTest.prefs().getString("owner", ""));
        assertEquals(MainActivity.class.getName(), startedClass(screen));
    }

    @Test
    public void personQrPlainOrEncryptedIsLoggedWithTheTemperature() throws Exception {
        MainActivity main = AppTest.loadReference();
        AppTest.station();
        // Uses the same key as QrPage, so the plain text and its encrypted form must give the same
        // dialog and the same log.
        String encrypted = new MyEncryption("YourKey").encryptAsBase64(PERSON.getBytes(StandardCharsets.UTF_8));
        for (String code : new String[]{PERSON, encrypted}) {
            AppTest.scan(main, code);
            Dialog dialog = AppTest.latestDialog();
            assertEquals("NAME : DELA CRUZ ,JUAN SANTOS\n\nAge : 30\n\nCivil Status : Married\n\nCONTACT # : 0917"
                    + "\n\nEMAIL : juan@example.ph\n\nADDRESS : POBLACION, PROSPERIDAD, AGUSAN DEL SUR\n\n Temperature :", AppTest.text(dialog, R.id.title));
            ((EditText) dialog.findViewById(R.id.ip_address)).setText("36.5");
            dialog.findViewById(R.id.button2).performClick();
            assertEquals("Success", sweetTitle());
        }
        // Each log holds the person's fields, then the station joined with ~ as name, province,
        // municipality and barangay, then the temperature and one more non-empty field.
        String log = PERSON + "*!CAPITOL~1603~160306~POBLACION*!36.5*!";
        assertTrue(logs(main), logs(main).matches("(" + Pattern.quote(log) + "[^\n]+\n){2}"));
    }

    @Test
    public void badScansShowTheirErrors() throws Exception {
        AppTest.station();
        MainActivity main = AppTest.main();
        AppTest.scan(main, PERSON);
        Dialog dialog = AppTest.latestDialog();
        ((EditText) dialog.findViewById(R.id.ip_address)).setText("");
        dialog.findViewById(R.id.button2).performClick();
        assertEquals("Invalid Temperature!", sweetTitle());
        // A name containing ?? is reported as corrupted, unlike the codes below, which are
        // invalid.
        AppTest.scan(main, PERSON.replace("JUAN", "J??N"));
        assertEquals("QR Code is Corrupted! Please Re-Create.", sweetTitle());
        AppTest.scan(main, "DELA CRUZ*!JUAN*!SANTOS");
        assertEquals("Invalid QR CODE!", sweetTitle());
        AppTest.scan(main, "not a code at all");
        assertEquals("Invalid QR CODE!", sweetTitle());
        // Card-style text that lacks the other card fields is invalid too.
        AppTest.scan(main, "ADS ID:1234\nFIRSTNAME:JUAN");
        assertEquals("Invalid QR CODE!", sweetTitle());
        // None of these scans may log anything.
        assertEquals("", logs(main));

        main.findViewById(R.id.scanner).performClick();
        ShadowActivity shadow = shadowOf(main);
        // A canceled scanner result only shows a Cancelled toast.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vaccinationCardIsShownAndLogged() throws Exception {
        AppTest.station();
        MainActivity main = AppTest.main();
        AppTest.scan(main, "ADS ID:AB-1234\nLASTNAME:DELA CRUZ\nFIRSTNAME:JUAN\nMIDDLENAME:SANTOS\nBIRTHDATE:01/15/1990\n"
                + "SEX:MALE\nBLOOD TYPE:O\nVACCINATION POST:CAPITOL\nNAME OF VACCINE:SINOVAC\nFIRST DOSE DATE:03-01-2021");
        // The age is taken from BIRTHDATE through getAge, so the expected value follows the date
        // the test runs.
        String age = main.getAge(1990, 1, 15);
        Dialog dialog = AppTest.latestDialog();
        assertEquals("NAME : DELA CRUZ ,JUAN SANTOS\n\nAGE : " + age + "\n\n SEX : MALE\n\nBLOOD TYPE: O\n\nVACCINATION POST: CAPITOL"
                + "\n\nSUFFIX : \n\nVACCINE NAME : SINOVAC\n\nFIRST DOSE: 03-01-2021\n\nSECOND DOSE :\n\n", AppTest.text(dialog, R.id.title));
        // Confirming a card needs no temperature; the log records 0.
        dialog.findViewById(R.id.button2).performClick();
        assertEquals("Success", sweetTitle());
        // The log starts with adsid_data: and the card id, then the names, an empty suffix field,
        // the age, the station and temperature 0.
        assertTrue(logs(main).startsWith("adsid_data:AB-1234*!DELA CRUZ*!JUAN*!SANTOS*!*!" + age + "*!CAPITOL~1603~160306~POBLACION*!0*!"));
    }

    @Test
    public void autopilotConfirmsTheLogAndStartsTheNextScan() throws Exception {
        AppTest.station();
        MainActivity main = AppTest.main();
        ((CheckBox) main.findViewById(R.id.autopilot)).setChecked(true);
        AppTest.scan(main, PERSON);
        assertEquals("Success", sweetTitle());
        assertTrue(logs(main).contains("*!0*!"));
        // Three seconds later autopilot starts the next scan, this time on camera 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1, next.getIntExtra("SCAN_CAMERA_ID", -1));
    }
}
