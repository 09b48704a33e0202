/*
 * Pins rules that sit below the screens: how readnow places age and civil status by field count,
 * how getAge treats a birthday, that each MyEncryption keeps its own key, and how DatabaseHelper
 * counts pending rows, lays out a person's data and keeps stored pictures within 800 KB.
 */
package com.evnotra.bpd.agusanqr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The twelve base fields that come before the optional swipeid, in the order QrPage writes
     * them.
     */
    static final String FIELDS = "DELA CRUZ*!JUAN*!SANTOS*!0917*!none*!1603*!160306*!POBLACION*!P1*!none*!1*!1";

    @Test
    public void readnowTakesAgeAndCivilStatusByFieldCount() {
        MainActivity main = AppTest.main();
        // Codes 1 to 7 map to these labels in order, so 2 is Married and 4 is Single.
        String[] labels = {"Annulled", "Married", "Separated", "Single", "Single Parent", "Widow", "Widowed"};
        for (int i = 0; i < labels.length; i++) {
            main.readnow(FIELDS + "*!30*!" + (i + 1));
            assertTrue(AppTest.text(AppTest.latestDialog(), R.id.title).contains("\n\nAge : 30\n\nCivil Status : " + labels[i] + "\n\n"));
        }
        // Fifteen fields make the thirteenth a swipeid, so age and status move one place along: 41
        // and 6, which is Widow.
        main.readnow(FIELDS + "*!1001*!41*!6");
        assertTrue(AppTest.text(AppTest.latestDialog(), R.id.title).contains("\n\nAge : 41\n\nCivil Status : Widow\n\n"));
        // With only the twelve base fields, age and status both come out blank rather than
        // failing.
        main.readnow(FIELDS);
        assertTrue(AppTest.text(AppTest.latestDialog(), R.id.title).contains("\n\nAge : \n\nCivil Status : \n\n"));
    }

    @Test
    public void ageGoesUpOnTheBirthdayItselfInLeapAndOtherYears() {
        MainActivity main = AppTest.main();
        Calendar today = Calendar.getInstance();
        int month = today.get(Calendar.MONTH) + 1, day = today.get(Calendar.DAY_OF_MONTH);
        for (int age = 30; age < 34; age++) {
            int year = today.get(Calendar.YEAR) - age;
            // 29 February is skipped as a birthday because it may not exist in the birth year,
            // where Calendar would roll it into March.
            if (month != 2 || day != 29) {
                assertEquals(String.valueOf(age), main.getAge(year, month, day));
            }
            // The day after today's date in the birth year has not yet come this year, so the age
            // must be one less; four consecutive years include a leap year.
            Calendar after = Calendar.getInstance();
            after.set(year, month - 1, day);
            after.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals(String.valueOf(age - 1), main.getAge(after.get(Calendar.YEAR), after.get(Calendar.MONTH) + 1, after.get(Calendar.DAY_OF_MONTH)));
        }
    }

    @Test
    public void eachEncryptionKeepsItsOwnPassword() {
        MyEncryption station = new MyEncryption("YourKey");
        String code = station.encryptAsBase64(FIELDS.getBytes());
        // Creating a second instance must not change the key that the first one encrypts and
        // decrypts with.
        new MyEncryption("another");
        assertEquals(FIELDS, station.decrypt(code));
    }

    @Test
    public void pendingCountsSwipeidsAndPicturesFollowTheirRules() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // 799 KB is under the 800 KB limit, so these bytes must come back unchanged.
        byte[] small = new byte[799 * 1024];
        long id = 0;
        for (int i = 0; i < 3; i++) {
            id = db.NewPerson("DELA CRUZ", "JUAN", "SANTOS", "0917", "none", "1603", "160306", "POBLACION", "P1", "none",
                    true, true, small, false, 1001, "30", "4");
            db.NewPersonLog("X", "S~1603~160306~POB", "36.5");
        }
        // Three persons plus three logs make six pending rows.
        assertEquals(6, db.Countnew());
        // With the flag before it false, swipeid 1001 is left out of the data, which ends at age
        // 30 and status 4.
        assertEquals(FIELDS + "*!30*!4", db.getperson_personlog().get(3).getData());
        assertArrayEquals(small, db.getImage(id));

        Bitmap noise = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        // Seeded random noise stops PNG from compressing the 1000 by 800 image below 800 KB.
        for (int x = 0; x < 1000; x++) {
            for (int y = 0; y < 800; y++) {
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        ByteArrayOutputStream big = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.PNG, 100, big);
        assertTrue(big.size() > 800 * 1024);
        db.addpicture(big.toByteArray(), id);
        byte[] stored = db.getImage(id);
        // Oversized pictures are re-encoded smaller; here each side is halved, from 1000 by 800 to
        // 500 by 400, which brings the image within the limit.
        assertTrue(stored.length <= 800 * 1024);
        Bitmap shrunk = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(500, shrunk.getWidth());
        assertEquals(400, shrunk.getHeight());
    }
}
