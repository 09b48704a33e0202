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
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
