package com.evnotra.bpd.agusanqr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's preferences, waiting on background work, a scan handed back. */
class AppTest {
    static final String NO_SERVER = "http://127.0.0.1:9/idwebservice/pphis_ws.asmx";

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.evnotra.bpd.agusanqr", Context.MODE_PRIVATE);
    }

    static void station() {
        prefs().edit().putString("storename", "CAPITOL").putString("provcode", "1603")
                .putString("muncode", "160306").putString("barangycode", "POBLACION").commit();
    }

    /** Starts MainActivity, past its permission request; with no address set, the update check finds no server. */
    static MainActivity main() {
        if (!prefs().contains("service_url")) {
            prefs().edit().putString("service_url", NO_SERVER).commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Starts MainActivity and answers its permission request, which loads the reference data. */
    static MainActivity loadReference() throws Exception {
        MainActivity activity = main();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        finishTasks();
        return activity;
    }

    /** Picks the spinner's entry shown as the text, as a user would, and lets the cascade run. */
    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** FileProvider keeps its roots in a static cache, which would hold an earlier test's folders. */
    static void freshFileProvider() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main looper. */
    static void finishTasks() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Clicks the scanner button and hands the text back as zxing's CaptureActivity would. */
    static void scan(MainActivity activity, String text) {
        activity.findViewById(R.id.scanner).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        shadow.clearNextStartedActivities();
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    /** Presses a button of the latest dialog, an AlertDialog, and runs its handler. */
    static AlertDialog press(int which) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
