/*
 * Robolectric tests of the main screen at start. One test stores a station name, then checks the
 * station and version labels and the reference rows the database holds. The other stores an unsent
 * person log before launch, expects the notification alert, and checks that the upload menu item
 * starts UploadActivity.
 */
package com.evnotra.bpd.agusanqr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsStationAndVersionAndLoadsReferenceData() throws Exception {
        // commit writes the name before the activity is created, so the label can show it.
        AppTest.prefs().edit().putString("storename", "CAPITOL").commit();
        MainActivity activity = AppTest.loadReference();
        assertEquals("Station/Location : CAPITOL", ((TextView) activity.findViewById(R.id.establishment)).getText().toString());
        assertEquals("Version 1", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        DatabaseHelper db = new DatabaseHelper(activity);
        assertEquals(5, db.countprovince());
        assertEquals(5, db.getEmployee("").size());
        assertEquals("AGUSAN DEL SUR", db.getProvDesc("1603"));
    }

    @Test
    public void unsentRecordsAreNotifiedAndTheMenuOpensUpload() {
        // The log row is stored before MainActivity starts, so it is pending when the notification
        // alert is expected.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).NewPersonLog("A*!B", "S~1603~160306~POB", "36.5");
        MainActivity activity = AppTest.main();
        assertEquals("Notification.", AppTest.text(AppTest.latestDialog(), androidx.appcompat.R.id.alertTitle));
        shadowOf(activity).clickMenuItem(R.id.upload);
        assertEquals(UploadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
