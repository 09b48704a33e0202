/*
 * Robolectric tests that point the app's preference URLs at a WebServiceStandIn on a free local
 * port. They check the update offer and download, the self-service check-in and the upload of
 * pending records, each with a working server and with none. start builds and starts the server
 * for a test, and stop shuts it after each test. The two upload tests share upload, which returns
 * the finished upload screen for their checks.
 */
package com.evnotra.bpd.agusanqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import server.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    /**
     * Set by start and left null in tests that never call it; its records and checkins lists hold
     * what the app sent.
     */
    WebServiceStandIn server;

    /**
     * The update is a 20000-byte file of zeros with the text "<b>Faster</b> scans". Port 0 lets
     * the server take a free port, and the returned base URL has no path, so callers append the
     * service or download path.
     */
    String start(String version) throws Exception {
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), new byte[20000]);
        server = new WebServiceStandIn(version, "<b>Faster</b> scans", apk);
        return "http://127.0.0.1:" + server.start(0);
    }

    @After
    public void stop() {
        // Null in the test that uses only a silent socket.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void newVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        AppTest.freshFileProvider();
        String base = start("2");
        AppTest.prefs().edit().putString("service_url", base + "/idwebservice/pphis_ws.asmx?WSDL")
                .putString("download_url", base + "/covid19qr/content/covid19qr.apk").commit();
        MainActivity activity = AppTest.main();
        AppTest.finishTasks();

        assertEquals("Update Available", AppTest.text(AppTest.latestDialog(), androidx.appcompat.R.id.alertTitle));
        // The message is the text without its bold tags, so the tags are not shown as literal
        // characters.
        assertEquals("Faster scans", AppTest.text(AppTest.latestDialog(), android.R.id.message));
        AppTest.press(DialogInterface.BUTTON_POSITIVE);
        Dialog progress = AppTest.latestDialog();
        assertTrue(progress instanceof ProgressDialog);
        AppTest.finishTasks();
        assertFalse(progress.isShowing());

        // 20000 is the size of the file start wrote, so the whole update reached
        // Download/covid19qr.apk.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/covid19qr.apk");
        assertEquals(20000, apk.length());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.evnotra.bpd.agusanqr.provider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("Update Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameVersionOrNoServerOffersNothing() throws Exception {
        String base = start("1");
        for (String url : new String[]{base + "/idwebservice/pphis_ws.asmx", AppTest.NO_SERVER}) {
            AppTest.prefs().edit().putString("service_url", url).commit();
            AppTest.main();
            AppTest.finishTasks();
            assertNull(AppTest.latestDialog());
        }
    }

    @Test
    public void selfServiceCodeChecksInWithTheOwner() throws Exception {
        String base = start("1");
        AppTest.station();
        AppTest.prefs().edit().putString("service_url", base + "/idwebservice/pphis_ws.asmx").putString("owner", "JUAN").commit();
        MainActivity activity = AppTest.main();
        AppTest.finishTasks();
        AppTest.scan(activity, "ABCDEF123456");
        Dialog confirm = AppTest.latestDialog();
        confirm.findViewById(R.id.button2).performClick();
        AppTest.finishTasks();

        assertEquals(Arrays.asList("JUAN ABCDEF123456"), server.checkins);
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(Success.class.getName(), success.getComponent().getClassName());
        Success screen = Robolectric.buildActivity(Success.class, success).setup().get();
        assertEquals("Code ABCDEF123456 checked in at JUAN", ((TextView) screen.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void selfServiceCodeWaitsWithoutBlockingThenFailsWithoutServerAndWithoutOwnerAsksForOne() throws Exception {
        // The socket is bound but does not accept yet, so the app's connection waits with no
        // reply.
        ServerSocket silent = new ServerSocket(0);
        AppTest.station();
        AppTest.prefs().edit().putString("service_url", "http://127.0.0.1:" + silent.getLocalPort() + "/idwebservice/pphis_ws.asmx")
                .putString("owner", "JUAN").commit();
        MainActivity activity = AppTest.main();
        AppTest.scan(activity, "ABCDEF123456");
        long clicked = System.nanoTime();
        AppTest.latestDialog().findViewById(R.id.button2).performClick();
        // The click must return within 5 s (5_000_000_000 ns) while the server is silent, which
        // shows the request does not run on the clicking thread.
        assertTrue(System.nanoTime() - clicked < 5_000_000_000L);
        assertEquals("Connecting to server.", AppTest.text(AppTest.latestDialog(), android.R.id.message));
        // This thread accepts each waiting connection and closes it at once, so the request fails.
        // Closing silent later makes accept throw, which ends the loop.
        new Thread(() -> {
            try {
                while (true) {
                    silent.accept().close();
                }
            } catch (IOException closed) {
            }
        }).start();
        AppTest.finishTasks();
        silent.close();
        assertEquals("Cannot Connect to Server!", AppTest.text(AppTest.latestDialog(), android.R.id.message));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no owner stored, the scan starts SetOwner.
        AppTest.prefs().edit().remove("owner").commit();
        AppTest.scan(activity, "ABCDEF123456");
        assertEquals(SetOwner.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stores one person row and one person log row, then checks that the upload list holds both,
     * with the person at position 1. It presses start and waits for the "Done!" toast, after which
     * start is enabled again.
     */
    UploadActivity upload(String url) throws Exception {
        AppTest.prefs().edit().putString("records_url", url).commit();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.NewPerson("DELA CRUZ", "JUAN", "none", "0917", "none", "1603", "160306", "POBLACION", "P1", "none",
                true, false, null, false, 0, "30", "4");
        db.NewPersonLog("A*!B", "CAPITOL~1603~160306~POBLACION", "36.5");
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.infolistview);
        assertEquals(2, list.getCount());
        assertEquals("DELA CRUZ,JUAN none", ((infomodel) list.getItemAtPosition(1)).getName());
        activity.findViewById(R.id.start).performClick();
        AppTest.waitFor(() -> "Done!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.start.isEnabled());
        return activity;
    }

    @Test
    public void uploadSendsEachPendingRowAndDeletesTheAcceptedOnes() throws Exception {
        UploadActivity activity = upload(start("1") + "/idwebservice/pphis_ws.asmx");
        // The log row is sent first: its three fields, then the name of list row 0 from its third
        // character on, all joined by "*!". In the person row true and false become 1 and 0, and
        // the null, false and 0 arguments after them don't appear.
        assertEquals(Arrays.asList("A*!B*!CAPITOL~1603~160306~POBLACION*!36.5*!" + activity.infoArraylist.get(0).getName().substring(2),
                "DELA CRUZ*!JUAN*!none*!0917*!none*!1603*!160306*!POBLACION*!P1*!none*!1*!0*!30*!4"), server.records);
        for (infomodel row : activity.infoArraylist) {
            // A check mark on every row and a Countnew of 0 show each row was accepted and
            // deleted.
            assertEquals("\u2713", row.getStatus());
        }
        assertEquals(0, new DatabaseHelper(activity).Countnew());
    }

    @Test
    public void uploadWithoutServerMarksRowsAndKeepsThem() throws Exception {
        UploadActivity activity = upload(AppTest.NO_SERVER);
        for (infomodel row : activity.infoArraylist) {
            // With no server, each row gets a cross and both rows stay pending.
            assertEquals("\u2717", row.getStatus());
        }
        assertEquals(2, new DatabaseHelper(activity).Countnew());
    }
}
