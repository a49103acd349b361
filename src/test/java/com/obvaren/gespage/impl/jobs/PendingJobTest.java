/*
 * Checks the pending-jobs screen's display, selection, printing, deleting and enforced settings
 * against the server's job lists for alice and bob. Any action that restarts the screen is
 * followed by next, which opens the activity the app started last and replaces the previous
 * controller, so the helpers always read the current screen. Server amounts divided by the scale
 * of 100 give the euros shown, so costs and credit can be traced from the server's figures.
 * Printing and deleting finish on the server later, so tests wait on the server's job list before
 * reading the screen.
 */
package com.obvaren.gespage.impl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;
import com.obvaren.gespage.impl.tools.UtilsDate;
import com.obvaren.gespage.manager.GespageActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import standin.cocad.CocadServer;
import standin.device.DeviceLogin;

/**
 * The pending-jobs screen of a signed-in user against the Cocad stand-in's jobs (alice: 3 jobs,
 * 155 in server units, unlimited; bob: 2 jobs at 10 and 80, limited to a credit of 30; scale 100).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class PendingJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CocadServer server;
    private ActivityController<PendingJob> screen;

    @Before
    public void setUp() {
        // Clears data cached by an earlier test, so the jobs and the selection start from the
        // server's lists.
        DataAccessCenter.getInstance().clean();
        server = TestSupport.startCocad();
        DeviceLogin.start(app);
        TestSupport.checkTerminal();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signs the user in through the app's login path and opens the screen it starts: it shows the
     * loading state and requests the list, whose reply restarts it loaded.
     */
    private PendingJob signIn(String user, String password) {
        TestSupport.signIn(user, password);
        next();
        // The first screen shows this loading message while it requests the jobs, and the reply
        // restarts it with the list.
        assertEquals("Loading your jobs…", text(R.id.jobListEmpty));
        return next();
    }

    /** Opens the screen the app started last, as Android does; the one it replaces goes. */
    private PendingJob next() {
        screen = TestSupport.open(PendingJob.class, screen);
        return screen.get();
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private String row(int position, int id) {
        ListView list = screen.get().findViewById(R.id.jobListView);
        // Reads a laid-out child, so position counts from the first visible row, not from the
        // first job.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        ListView list = screen.get().findViewById(R.id.jobListView);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
    }

    private static AlertDialog dialog(String message) {
        // The dialog appears only after the credit check or the server's reply, so the latest one
        // is taken once it exists.
        TestSupport.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void showsTheUsersJobs() {
        PendingJob shown = signIn("alice", "alice1");
        // The screen registers itself as the current activity while resumed and clears it on
        // pause, as checked at the end.
        assertSame(shown, GespageActivityManager.getInstance().getCurrentActivity());
        assertEquals("Alice Martin", text(R.id.userNameTextViewID));
        // The wallet is hidden for alice, whose account is unlimited.
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.wallet).getVisibility());
        assertEquals("Selected: 3/3", text(R.id.nbSelectedJobTextViewID));
        // All 3 jobs start selected, so the total is alice's 155 units over the scale of 100: 1.55
        // €.
        assertEquals("Total cost: 1.55 \u20ac", text(R.id.totalCostTextViewID));
        assertEquals("34.5 g", text(R.id.dioxydeValue));
        assertEquals(View.GONE, shown.findViewById(R.id.emptyList).getVisibility());
        // Row 1 is the Poster job at 0.80 €; its date is timestamp 1700003600 formatted by
        // UtilsDate, as the screen formats it.
        assertEquals(UtilsDate.getDateFromTimestamp(1700003600L), row(1, R.id.dateForJob));
        assertEquals("Poster", row(1, R.id.titleForJob));
        assertEquals("Colour, Simplex, x2", row(1, R.id.descrForJob));
        assertEquals("1", row(1, R.id.pageForjob));
        assertEquals("0.80 \u20ac", row(1, R.id.priceForJob));
        screen.pause();
        assertNull(GespageActivityManager.getInstance().getCurrentActivity());
    }

    @Test
    public void firstTapNarrowsTheSelectionThenTapsToggle() {
        signIn("alice", "alice1");
        // With every job selected, the first tap keeps only the tapped job, giving 0.80 €. Later
        // taps toggle: adding job 0 gives 1.40 €, so job 0 costs 0.60 €, and removing job 1 leaves
        // 0.60 €.
        tap(1);
        assertEquals("Selected: 1/3", text(R.id.nbSelectedJobTextViewID));
        assertEquals("Total cost: 0.80 \u20ac", text(R.id.totalCostTextViewID));
        tap(0);
        assertEquals("Selected: 2/3", text(R.id.nbSelectedJobTextViewID));
        assertEquals("Total cost: 1.40 \u20ac", text(R.id.totalCostTextViewID));
        tap(1);
        assertEquals("Selected: 1/3", text(R.id.nbSelectedJobTextViewID));
        assertEquals("Total cost: 0.60 \u20ac", text(R.id.totalCostTextViewID));
        screen.pause().stop().destroy();
        // Destroying the screen empties JobCenter's selection.
        assertTrue(DataAccessCenter.getInstance().getJobCenter().getSelectedJobList().isEmpty());
    }

    @Test
    public void printAllReleasesEveryJob() {
        signIn("alice", "alice1");
        // With every job selected, print releases them all, and the screen then shows 0 of 0.
        click(R.id.print);
        TestSupport.waitFor("the release", () -> server.jobsOf("alice").isEmpty());
        assertEquals("Selected: 0/0", text(R.id.nbSelectedJobTextViewID));
        assertEquals(0, ((ListView) screen.get().findViewById(R.id.jobListView)).getAdapter().getCount());
    }

    @Test
    public void printSelectedDebitsTheCredit() {
        signIn("bob", "bob1");
        // Bob's credit of 30 units shows as 0.30 €.
        assertEquals("0.30 \u20ac", text(R.id.walletTextViewID));
        // Job 201 costs 10, within the credit of 30. It is released and the credit drops to 20,
        // shown as 0.20 €; only 202 is left, unselected.
        tap(0);
        click(R.id.print);
        TestSupport.waitFor("the release", () -> server.jobsOf("bob").size() == 1);
        assertEquals(Collections.singletonList("202"), server.jobsOf("bob"));
        assertEquals(20f, server.creditOf("bob"), 0f);
        assertEquals("0.20 \u20ac", text(R.id.walletTextViewID));
        assertEquals("Selected: 0/1", text(R.id.nbSelectedJobTextViewID));
    }

    @Test
    public void shortCreditShowsTheNoCreditDialogAndOkRefreshes() {
        signIn("bob", "bob1");
        // Both jobs together cost 10 + 80 = 90, more than the credit of 30. The app shows its own
        // no-credit message, nothing is released and the credit stays at 30.
        click(R.id.print);
        dialog("Not enough credit to print the selected jobs.").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // OK restarts the screen, which reloads with both jobs selected again.
        next();
        assertEquals("0.30 \u20ac", text(R.id.walletTextViewID));
        assertEquals("Selected: 2/2", text(R.id.nbSelectedJobTextViewID));
        assertEquals(Arrays.asList("201", "202"), server.jobsOf("bob"));
        assertEquals(30f, server.creditOf("bob"), 0f);
    }

    @Test
    public void serverPaymentRefusalShowsItsDetails() throws Exception {
        signIn("bob", "bob1");
        // Enforcing black and white brings the two jobs to 30 in total, exactly the credit, so the
        // app's own check lets the print through.
        click(R.id.bwButton);
        next();
        assertEquals("Total cost: 0.30 \u20ac", text(R.id.totalCostTextViewID));
        // One A4 black-and-white copy charged elsewhere takes 5 from the credit, leaving 25. The
        // server then refuses the 30 needed, and its figures appear in the dialog.
        spendElsewhere("bob", "[{\"ctr\":\"1\",\"format\":\"A4\",\"ink\":\"bw\",\"duplex\":\"0\"}]");
        click(R.id.print);
        dialog("Not enough credit: 30 needed, 25 left.").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        next();
        assertEquals("0.30 \u20ac", text(R.id.walletTextViewID));
        assertEquals(Arrays.asList("201", "202"), server.jobsOf("bob"));
        assertEquals(25f, server.creditOf("bob"), 0f);
    }

    @Test
    public void serverRefusalOfASelectionGivesItBack() throws Exception {
        signIn("bob", "bob1");
        // Five such copies take 25, leaving 5. The wallet still shows 0.30 €, job 201 at 10 goes
        // to the server, and the server refuses it with its own figures.
        spendElsewhere("bob", "[{\"ctr\":\"5\",\"format\":\"A4\",\"ink\":\"bw\",\"duplex\":\"0\"}]");
        tap(0);
        click(R.id.print);
        dialog("Not enough credit: 10 needed, 5 left.").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        next();
        assertEquals("0.30 \u20ac", text(R.id.walletTextViewID));
        // After OK, the restarted screen still lists both jobs, because the refused selection is
        // not removed.
        assertEquals(2, ((ListView) screen.get().findViewById(R.id.jobListView)).getAdapter().getCount());
        assertEquals(Arrays.asList("201", "202"), server.jobsOf("bob"));
    }

    @Test
    public void deleteSelectedRemovesTheRowAndTheJob() {
        signIn("alice", "alice1");
        // Deletes job 101, the first row, and the row is removed after the server has deleted the
        // job.
        tap(0);
        click(R.id.trash);
        TestSupport.waitFor("the delete", () -> server.jobsOf("alice").size() == 2);
        ListView list = screen.get().findViewById(R.id.jobListView);
        TestSupport.waitFor("the row removed", () -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("102", "103"), server.jobsOf("alice"));
        // The deleted job was the only selection, so no job stays selected.
        assertEquals("Selected: 0/2", text(R.id.nbSelectedJobTextViewID));
    }

    /** On a short panel one row shows: the first job's row goes to the last job, then the first job is deleted. */
    @Test
    @Config(qualifiers = "w1024dp-h500dp-land")
    public void deletingAJobScrolledAwayLeavesTheShownRow() {
        signIn("alice", "alice1");
        tap(0);
        ListView list = screen.get().findViewById(R.id.jobListView);
        // Scrolls so the single visible child shows job 2, Minutes, while job 0 stays selected off
        // screen.
        list.setSelection(2);
        TestSupport.idle();
        assertEquals("Minutes", row(0, R.id.titleForJob));
        click(R.id.trash);
        // The visible row belongs to another job, so deleting job 0 starts no animation on it, and
        // the adapter still drops to 2.
        assertNull(list.getChildAt(0).getAnimation());
        TestSupport.waitFor("the delete", () -> server.jobsOf("alice").size() == 2);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void deleteAllThenRefreshShowsTheEmptyList() {
        signIn("alice", "alice1");
        // Every job is selected, so trash deletes all three.
        click(R.id.trash);
        TestSupport.waitFor("the delete", () -> server.jobsOf("alice").isEmpty());
        // Refresh restarts the screen; with no jobs it shows the empty-list view and message, and
        // the progress bar is gone.
        click(R.id.refresh);
        PendingJob empty = next();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyList).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.progressBar).getVisibility());
        assertEquals("You have no pending jobs.", text(R.id.jobListEmpty));
        assertEquals("Selected: 0/0", text(R.id.nbSelectedJobTextViewID));
    }

    @Test
    public void enforcedSettingsReloadThePrices() {
        signIn("alice", "alice1");
        // The B/W enforcement restarts the screen with the prices recomputed: row 0 drops to 0.30
        // € and the total to 0.65 €.
        click(R.id.bwButton);
        next();
        assertEquals("B/W, Duplex", row(0, R.id.descrForJob));
        assertEquals("0.30 \u20ac", row(0, R.id.priceForJob));
        assertEquals("Total cost: 0.65 \u20ac", text(R.id.totalCostTextViewID));
        // Duplex is added to the enforced settings, so row 1, printed in 2 copies, now reads B/W,
        // Duplex, x2.
        click(R.id.duplexButton);
        next();
        assertEquals("B/W, Duplex, x2", row(1, R.id.descrForJob));
        // The copy button shows the copy-count field. Confirming 3 with the editor action restarts
        // the screen with row 0 at x3 and the total at 1.65 €.
        click(R.id.copyButton);
        next();
        EditText copies = screen.get().findViewById(R.id.nbCopy);
        assertEquals(View.VISIBLE, copies.getVisibility());
        copies.setText("3");
        copies.onEditorAction(EditorInfo.IME_ACTION_DONE);
        next();
        assertEquals("B/W, Duplex, x3", row(0, R.id.descrForJob));
        assertEquals("Total cost: 1.65 \u20ac", text(R.id.totalCostTextViewID));
    }

    /** Another terminal's copies charged to the user at the server meanwhile. */
    private static void spendElsewhere(String user, String counters) throws Exception {
        // Posts to the server's end_copy_session endpoint, on the port from the gespage.port
        // property, as another terminal would. It sends this device's ID, the user and the
        // counters as JSON, and the server charges those counters to the user's credit.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("gespage.port")
                + "/cocad/end_copy_session").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"id\":\"" + TestSupport.DEVICE_ID + "\",\"username\":\"" + user + "\",\"counters\":" + counters + "}")
                    .getBytes("UTF-8"));
        }
        // A refused charge fails the test here, before the screen steps that rely on the lower
        // credit.
        assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
    }
}
