/*
 * Drives QrGenerator's registration form under Robolectric, the way a user would, and checks what
 * it stores, what QrPage draws and what MainActivity reads back. A full registration is traced
 * from the form fields to the database row, through the QR bitmap decoded with zxing and
 * decrypted, to the scanner's dialog. Other tests cover the camera path and the order of the
 * save-time warnings. Photos reach the form only through the photo button's chooser, so each test
 * first puts a real image file in place.
 */
package com.evnotra.bpd.agusanqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Sets the field's text directly, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks a photo from the gallery through the photo button, as a user would. */
    static void pickPhoto(QrGenerator form) throws Exception {
        // A real 40 by 30 PNG is written because the form decodes the picked file; an empty file
        // fails, as the warnings test shows.
        File png = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        pick(form, png);
    }

    static void pick(QrGenerator form, File file) throws Exception {
        form.findViewById(R.id.camera).performClick();
        // Item 1 of the chooser is the gallery; item 0, used in the camera test, starts the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity shadow = shadowOf(form);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A file Uri is handed back; RealPathUtil returns such a Uri's own path without querying
        // the media store.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Waits for work queued by the result so that imageInByte is set before callers check it.
        AppTest.finishTasks();
    }

    @Test
    public void registeredPersonGetsAQrCodeThatTheScannerReadsBack() throws Exception {
        // Reference data is loaded first, and station() then gives the scanner a location, which
        // the scan at the end needs.
        MainActivity scanner = AppTest.loadReference();
        AppTest.station();
        QrGenerator form = Robolectric.buildActivity(QrGenerator.class).setup().get();
        type(form, R.id.lname, "DELA CRUZ");
        type(form, R.id.fname, "JUAN");
        type(form, R.id.age, "30");
        type(form, R.id.cpnumber, "09171234567");
        type(form, R.id.email, "juan@example.ph");
        type(form, R.id.purok, "PUROK 1");
        AppTest.select(form.findViewById(R.id.civilstatus), "Married");
        // After ispgas is ticked the employee spinner holds two entries; the named one supplies
        // swipeid 1001 in the stored data.
        form.findViewById(R.id.ispgas).performClick();
        Spinner employee = form.findViewById(R.id.employee);
        assertEquals(2, employee.getCount());
        AppTest.select(employee, "DELA CRUZ, JUAN P.");
        AppTest.select(form.findViewById(R.id.province), "AGUSAN DEL SUR");
        AppTest.select(form.findViewById(R.id.municipality), "PROSPERIDAD");
        AppTest.select(form.findViewById(R.id.barangay), "POBLACION");
        ((CheckBox) form.findViewById(R.id.agree1)).setChecked(true);
        // Accepting the terms dialog is what ticks agree2, which becomes the second 1 before 1001
        // in the data.
        form.findViewById(R.id.terms).performClick();
        AppTest.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(((CheckBox) form.findViewById(R.id.agree2)).isChecked());
        pickPhoto(form);
        assertNotNull(form.imageInByte);

        // Save starts QrPage and resets the form: the text is cleared, ispgas is unticked and the
        // employee spinner is hidden again.
        form.findViewById(R.id.save).performClick();
        Intent qrIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(QrPage.class.getName(), qrIntent.getComponent().getClassName());
        assertEquals("", ((EditText) form.findViewById(R.id.lname)).getText().toString());
        assertFalse(((CheckBox) form.findViewById(R.id.ispgas)).isChecked());
        assertEquals(View.INVISIBLE, employee.getVisibility());
        DatabaseHelper db = new DatabaseHelper(form);
        long id = qrIntent.getLongExtra("id", 0);
        assertNotNull(db.getImage(id));
        // The empty middle name and street are stored as none; 1603 and 160306 come from the
        // chosen province and municipality, 1001 is the employee's swipeid, 30 is the age and 2 is
        // the code for Married.
        String data = "DELA CRUZ*!JUAN*!none*!09171234567*!juan@example.ph*!1603*!160306*!POBLACION*!PUROK 1*!none*!1*!1*!1001*!30*!2";
        assertEquals(data, db.getperson_personlog().get(0).getData());

        // QrPage gets the very intent the form sent, so the decoded QR text, once decrypted with
        // the same key, must equal the stored row exactly.
        QrPage page = Robolectric.buildActivity(QrPage.class, qrIntent).setup().get();
        assertNotNull(((ImageView) page.findViewById(R.id.picture)).getDrawable());
        Bitmap code = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // QRCodeReader over a HybridBinarizer reads the drawn bitmap's pixels, which shows that
        // the 600 by 600 code can be decoded.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(data, new MyEncryption("YourKey").decrypt(text));

        AppTest.scan(scanner, text);
        // The stored middle name none shows as NONE in the scanner's title.
        assertTrue(AppTest.text(AppTest.latestDialog(), R.id.title).startsWith("NAME : DELA CRUZ ,JUAN NONE\n\nAge : 30\n\nCivil Status : Married"));
    }

    /** The file behind the Uri the camera is to write, in the app's cache. */
    static File shot(Activity activity, Intent camera) {
        // Relies on the provider Uri ending in the file's name, placed directly under the cache
        // directory.
        return new File(activity.getCacheDir(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
    }

    @Test
    public void cameraPhotoIsTakenAndACanceledOneDeleted() throws Exception {
        // Clears FileProvider's cached roots so the output Uri maps into this test's cache
        // directory and not into an earlier test's.
        AppTest.freshFileProvider();
        QrGenerator form = Robolectric.buildActivity(QrGenerator.class).setup().get();
        ShadowActivity shadow = shadowOf(form);
        form.findViewById(R.id.camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // Writes a picture where the camera was told to put it; the OK result then carries no data
        // Intent.
        OutputStream out = new FileOutputStream(shot(form, camera));
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        AppTest.finishTasks();
        assertNotNull(form.imageInByte);

        form.findViewById(R.id.camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        camera = shadow.getNextStartedActivityForResult().intent;
        File photo = shot(form, camera);
        // The target file exists before the camera returns, so a canceled shot must delete it
        // rather than leave it behind.
        assertTrue(photo.exists());
        shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(photo.exists());
    }

    static void warns(QrGenerator form, String warning) {
        form.findViewById(R.id.save).performClick();
        // Each warning is the latest dialog's message, and each save reports only the first check
        // that fails.
        assertEquals(warning, AppTest.text(AppTest.latestDialog(), android.R.id.message));
    }

    @Test
    public void saveWarnsInItsOrderAndStoresNoneForEmptyOptionalFields() throws Exception {
        QrGenerator form = Robolectric.buildActivity(QrGenerator.class).setup().get();
        // Lets AsyncTasks queued during setup finish before the spinners are used.
        AppTest.finishTasks();
        warns(form, "Age is Required!");
        type(form, R.id.age, "30");
        warns(form, "Civil Status is Required!");
        AppTest.select(form.findViewById(R.id.civilstatus), "Single");
        warns(form, "Please Take or Browse Photo First!");
        // With invalid image data refused, the empty temp file decodes to nothing; the form shows
        // a NullPointerException toast, closes the chooser and still requires a photo.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pick(form, File.createTempFile("broken", ".png"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.NullPointerException"));
        assertFalse(AppTest.latestDialog().isShowing());
        warns(form, "Please Take or Browse Photo First!");
        pickPhoto(form);
        warns(form, "Please certify that the information submitted in this application is true and correct by clicking the checkbox below.");
        ((CheckBox) form.findViewById(R.id.agree1)).setChecked(true);
        warns(form, "Purok is Required!");
        type(form, R.id.purok, "P1");
        warns(form, "Province is Required!");
        AppTest.select(form.findViewById(R.id.province), "AGUSAN DEL SUR");
        warns(form, "Municipality is Required!");
        AppTest.select(form.findViewById(R.id.municipality), "PROSPERIDAD");
        // This message ends in a space, and the assertion depends on it.
        warns(form, "Barangay is Required! ");
        AppTest.select(form.findViewById(R.id.barangay), "POBLACION");
        type(form, R.id.email, "juan@");
        warns(form, "Email is Invalid!");
        // An empty email passes while juan@ fails; the empty one is stored as none.
        type(form, R.id.email, "");
        form.findViewById(R.id.save).performClick();
        assertEquals(QrPage.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // Last and first names are not required and stay empty, other empty fields become none, an
        // unticked agree2 gives 0, no employee means no swipeid field, and Single is code 4.
        assertEquals("*!*!none*!none*!none*!1603*!160306*!POBLACION*!P1*!none*!1*!0*!30*!4",
                new DatabaseHelper(form).getperson_personlog().get(0).getData());
    }
}
