/*
 * Runs the app's launcher activity under Robolectric against a local HTTP server started from
 * stubs/SchoolPortal.java, then drives the message field, Send button, confirmation dialog and
 * toasts the way a user would. The server process and its base URL are shared by all tests through
 * the static portal field. Before each test, launch clears the outbox file, stores the URL in
 * preferences, builds the activity and waits for its class spinner to fill. Tests then check the
 * dialog and toast text and the number/message lines the server appended to the outbox.
 */
package com.galretra.school.jananidi;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts Clerksms from its launcher intent against the portal stand-in in stubs/, run as README says. */
@RunWith(RobolectricTestRunner.class)
public class ClerksmsTest {

    /**
     * Relative to the working directory; the server process appends one line per queued number
     * here.
     */
    private static final Path OUTBOX = Paths.get("target/outbox.txt");
    /**
     * Static so the server is started only once per JVM; it holds the base URL that the server
     * prints.
     */
    private static String portal;
    private Clerksms activity;

    @Before
    public void launch() throws Exception {
        if (portal == null) {
            // Port 0 lets the OS choose a free port; the java launcher runs the single source file
            // directly.
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/SchoolPortal.java", "0", OUTBOX.toString()).start();
            // Stops the server process when the test JVM exits, since nothing else stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            portal = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine().split(" ")[4].replace(",", "");
        }
        // Each test starts with no outbox, so line lists and the existence check see only its own
        // sends.
        Files.deleteIfExists(OUTBOX);
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is stored before the activity is built below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("jsonurl", portal).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume; the cast fails if the
        // launcher activity is not Clerksms.
        activity = (Clerksms) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Tests read the spinner, so the class list must have arrived before any of them runs.
        waitFor(() -> activity.spinnersess.getCount() > 0);
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about 5 seconds; on timeout it returns quietly
     * and the caller's assertions fail. Idling the main looper is what runs callbacks posted to
     * it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AlertDialog send(String text) {
        activity.msg.setText(text);
        activity.Send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no dialog has been shown in this test, as in the empty-message case.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensWithItsViewsAndActionBar() {
        assertTrue(activity.getSupportActionBar().isShowing());
        for (int id : new int[] {R.id.spinnersession, R.id.messSms, R.id.smssms, R.id.SubmitSms}) {
            assertNotNull(activity.findViewById(id));
        }
    }

    @Test
    public void countsTheTypedCharacters() {
        activity.msg.setText("Hello");
        // Setting the text alone updates the count: "Hello" has 5 characters, shown as "5".
        assertEquals("5", activity.smscount.getText().toString());
    }

    @Test
    public void emptyMessageIsRefusedWithoutDialog() {
        assertNull(send(""));
        assertEquals("Type Message", activity.msg.getError());
    }

    @Test
    public void sendAsksForConfirmationNamingTheSelectedClass() {
        AlertDialog dialog = send("Hello");
        assertTrue(dialog.isShowing());
        // With no selection made, position 0 is "Nursery", the first class in classes.txt.
        assertEquals("Send Sms To All Nursery",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void spinnerListsThePortalsClassesInOrder() {
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < activity.spinnersess.getCount(); i++) {
            titles.add(activity.spinnersess.getItemAtPosition(i));
        }
        // The server keeps the file order of classes.txt, so the spinner must keep it too.
        assertEquals(Arrays.asList("Nursery", "Class 1", "Class 2"), titles);
    }

    @Test
    public void yesQueuesTheTrimmedMessageForEachNumberOfTheChosenClass() throws Exception {
        // Position 1 is "Class 1"; its three numbers in classes.txt give the three expected outbox
        // lines.
        activity.spinnersess.setSelection(1);
        send(" Fees due Friday ").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The surrounding spaces are gone whether the app removes them or the server's own trim
        // does.
        assertEquals(Arrays.asList("0711000201\tFees due Friday", "0711000202\tFees due Friday",
                "0711000203\tFees due Friday"), Files.readAllLines(OUTBOX));
        assertEquals("SMS queued for 3 numbers of Class 1", ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.msg.getText().toString());
    }

    @Test
    public void noSendsNothing() {
        send("Hello").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the confirmation dialog was ever shown, and with no send the outbox is never
        // created.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(Files.exists(OUTBOX));
    }

    @Test
    public void unreachablePortalShowsTheErrorAndKeepsTheText() throws Exception {
        // Binding to port 0 and closing again yields a port nothing listens on, so connecting is
        // refused with a ConnectException.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Changed after launch, so this test relies on the URL being read when sending.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("jsonurl", "http://127.0.0.1:" + closed.getLocalPort()).commit();
        send("Hello").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        // The dialog closes even though sending failed, while the typed text stays.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Hello", activity.msg.getText().toString());
    }
}
