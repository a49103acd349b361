/*
 * Checks the billing-code screen that the app opens right after carol signs in, before her pending
 * jobs. Searching, resetting and confirming restart screens instead of updating them, so each step
 * reopens the screen the app started last through TestSupport.open. The helpers then read the list
 * and the selected code from that current activity. The chosen code must reach the pending-jobs
 * screen both when it is confirmed at login and when it is returned as a result from that screen's
 * billing button.
 */
package com.obvaren.gespage.impl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.BillingCode;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.cocad.CocadServer;
import standin.device.DeviceLogin;

/** Billing codes of carol (PROJ-A, PROJ-B, PROJ-C; last used PROJ-B), chosen after her login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class BillingCodeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CocadServer server;
    private DeviceLogin device;

    @Before
    public void setUp() {
        // Clears data kept from an earlier test before the sign-in that opens the billing-code
        // screen.
        DataAccessCenter.getInstance().clean();
        server = TestSupport.startCocad();
        device = DeviceLogin.start(app);
        TestSupport.checkTerminal();
        TestSupport.signIn("carol", "carol1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen the app started last. */
    private static <T extends Activity> T next(Class<T> type) {
        return TestSupport.open(type, null).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.billingCodeListView)).getAdapter().getCount();
    }

    private static void tap(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.billingCodeListView);
        // Uses the laid-out child at the given position, so the position must be a row visible on
        // screen; idle lets the new selection be drawn before the caller reads it.
        list.performItemClick(list.getChildAt(position), position, position);
        TestSupport.idle();
    }

    /** The pending-jobs screen the device's login result opens, with its jobs loaded. */
    private PendingJob signedIn() {
        // Confirming or cancelling the code is what completes the device login, and the server
        // must also have opened carol's copy session.
        TestSupport.waitFor("carol signed in on the device", () -> "carol".equals(device.signedInUser()));
        assertTrue(server.isCopySessionOpen("carol"));
        // The first pending-jobs screen shows loading and requests the list, and the second is the
        // one restarted with the jobs.
        next(PendingJob.class);
        return next(PendingJob.class);
    }

    @Test
    public void searchResetTapAndOkKeepTheCode() {
        BillingCode codes = next(BillingCode.class);
        assertEquals("PROJ-B", text(codes, R.id.selectedBillingCode));
        assertEquals(3, rows(codes));
        EditText search = codes.findViewById(R.id.searchBillingCodeInput);
        // The editor-action search for x comes before a button search for c. The screen opened
        // next is the latest one the app started, and it lists a single code; the reset button
        // then restarts it with all 3.
        search.setText("x");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        search.setText("c");
        codes.findViewById(R.id.btn_search).performClick();
        codes = next(BillingCode.class);
        assertEquals(1, rows(codes));
        codes.findViewById(R.id.btn_reinit).performClick();
        codes = next(BillingCode.class);
        assertEquals(3, rows(codes));
        tap(codes, 0);
        assertEquals("PROJ-A", text(codes, R.id.selectedBillingCode));
        ListView list = codes.findViewById(R.id.billingCodeListView);
        // The tapped row is highlighted with the green highlight colour, read from the row's
        // ColorDrawable background.
        assertEquals(app.getColor(R.color.highlight_green_color), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        codes.findViewById(R.id.btn_ok).performClick();
        PendingJob jobs = signedIn();
        assertEquals("PROJ-A", text(jobs, R.id.selectedBillingCodeID));
        ListView jobList = jobs.findViewById(R.id.jobListView);
        // With a billing code chosen, the first job row shows its folder icon.
        assertEquals(View.VISIBLE, jobList.getChildAt(0).findViewById(R.id.folderImgForJob).getVisibility());
    }

    @Test
    public void cancelRestoresThePreviousCodeAndTheBillingButtonChoosesAnother() {
        BillingCode codes = next(BillingCode.class);
        tap(codes, 0);
        // Cancel discards the tap on PROJ-A and keeps PROJ-B, the last used code, then finishes
        // the login.
        codes.findViewById(R.id.btn_cancel).performClick();
        PendingJob jobs = signedIn();
        assertEquals("PROJ-B", text(jobs, R.id.selectedBillingCodeID));
        // The billing button starts the billing-code screen for a result. The request is only
        // peeked, not consumed, so next can still open that screen.
        jobs.findViewById(R.id.activity).performClick();
        Intent request = shadowOf(app).peekNextStartedActivity();
        codes = next(BillingCode.class);
        tap(codes, 2);
        codes.findViewById(R.id.btn_ok).performClick();
        // The code screen's result code and intent are passed by hand to the pending-jobs screen,
        // as the reply to the request it made.
        shadowOf(jobs).receiveResult(request, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
        assertEquals("PROJ-C", text(jobs, R.id.selectedBillingCodeID));
        // The pending-jobs screen the app starts afterwards also shows PROJ-C, so the choice
        // outlives the returned intent.
        assertEquals("PROJ-C", text(next(PendingJob.class), R.id.selectedBillingCodeID));
    }
}
