/*
 * Drives the app's login screens under Robolectric against a CocadServer and a DeviceLogin that
 * records what the device is told. Each test sets server params to choose the login types and runs
 * the terminal check through showLogin, waiting for the expected screen. It then fills fields or
 * clicks views found through TestSupport.panelView. assertSignedIn and assertFailed wait for the
 * outcome, then check the answer sent to the device, the activity started, and the error text
 * shown. tearDown closes every AuthScreen and idles before stopping the server, so no screen
 * outlasts its test.
 */
package com.obvaren.gespage.impl.wrapper.auth;

import static com.obvaren.gespage.TestSupport.currentScreen;
import static com.obvaren.gespage.TestSupport.panelView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.ui.screen.AssociationRootScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginFailedScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginMixedRootKScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginMixedScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginOperatingScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginRootScreen;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.BillingCode;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterPermission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import standin.cocad.CocadServer;
import standin.device.DeviceLogin;
import standin.device.DeviceScreens;

/** Signing in from the login screens through the Cocad stand-in to the device's login result. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CocadServer server;
    private DeviceLogin device;
    private DeviceScreens screens;

    @Before
    public void setUp() {
        // The DataAccessCenter singleton keeps user and server params across tests, so both are
        // cleared first. A screen timeout of 30 is set here;
        // associationCancelAndTimeoutReturnToLogin lowers it to 2.
        DataAccessCenter.getInstance().clean();
        DataAccessCenter.getInstance().cleanSrvParam();
        DataAccessCenter.getInstance().getDevParam().setScreenTimeout(30);
        server = TestSupport.startCocad();
        device = DeviceLogin.start(app);
        screens = TestSupport.startDeviceScreens();
    }

    @After
    public void tearDown() {
        // AuthScreen.closeAll is static, so screens still open would otherwise be seen by the next
        // test's currentScreen().
        AuthScreen.closeAll();
        TestSupport.idle();
        server.stop();
    }

    private void showLogin(Class<?> screen) {
        TestSupport.checkTerminal();
        // isInstance also accepts a subclass of the expected screen.
        TestSupport.waitFor(screen.getSimpleName(), () -> screen.isInstance(currentScreen()));
    }

    /** Types the text into the field and presses Done, as the user does on the panel. */
    private static void enter(int id, String text) {
        ((EditText) panelView(id)).setText(text);
        ((EditText) panelView(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The card reader types the card number into the card field and ends it with Enter. */
    private static void swipe(String card) {
        // The whole number is set at once, and a single Enter key-down ends it. No key-up is sent,
        // so the screen must act on the down event.
        EditText field = (EditText) panelView(R.id.cardEditText);
        field.setText(card);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void assertSignedIn(String userId) {
        // Waits on the device's signed-in user. The checks after it read the login request and
        // answer the device received; the answer must carry the request id of the app's current
        // GpUser.
        TestSupport.waitFor(userId + " signed in on the device", () -> userId.equals(device.signedInUser()));
        TestSupport.idle();
        assertEquals(userId, device.lastLoginUserId());
        assertEquals(DataAccessCenter.getInstance().getGpUser().getReqId(), device.answerReqId());
        // Sign-in must start PendingJob with FLAG_ACTIVITY_NEW_TASK, which Android requires when
        // an activity is started from a non-activity context. No login screen may remain shown.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PendingJob.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(currentScreen());
    }

    private void assertFailed(int text) {
        TestSupport.waitFor("the failed screen", () -> currentScreen() instanceof LoginFailedScreen);
        // The text is read from the failed screen's message view and compared with the given
        // string resource. A failure must also leave no user signed in on the device.
        assertEquals(app.getString(text), ((TextView) panelView(R.id.msg_login_failed)).getText().toString());
        assertNull(device.signedInUser());
    }

    @Test
    public void keypadUpSignsInWithTheCopySessionPermissions() {
        showLogin(LoginRootScreen.class);
        ((EditText) panelView(R.id.userEditText)).setText("alice");
        // The user field needs no Done; Done on the password field submits both fields.
        enter(R.id.passwordEditText, "alice1");
        assertSignedIn("alice");
        // The answer must carry the server's first request id, "req-1".
        assertEquals("req-1", device.answerReqId());
        // alice's answer must grant all copier rights with full colour and all printer rights, and
        // the server must hold her copy session open.
        assertEquals(CopierPermission.ALL, device.answerPermissions().getCopierPermission());
        assertEquals(Boolean.TRUE, device.answerPermissions().getCopierColorModePermission().get(CopierColorModePermission.FULLCOLOR));
        assertEquals(PrinterPermission.ALL, device.answerPermissions().getPrinterPermission());
        assertTrue(server.isCopySessionOpen("alice"));
    }

    @Test
    public void keypadUpWrongPasswordShowsItsText() {
        showLogin(LoginRootScreen.class);
        ((EditText) panelView(R.id.userEditText)).setText("alice");
        enter(R.id.passwordEditText, "nope");
        // A wrong password gives loginUPError, yet the device is still told which user tried.
        assertFailed(R.string.loginUPError);
        assertEquals("alice", device.lastLoginUserId());
    }

    @Test
    public void keypadPSignsInTheServersUser() {
        // With keypad_p as the only login type the password field alone is used, and the server
        // must resolve the code "1111" to alice.
        server.setSrvParam("login_types", Arrays.asList("keypad_p"));
        showLogin(LoginRootScreen.class);
        enter(R.id.passwordEditText, "1111");
        assertSignedIn("alice");
    }

    @Test
    public void keypadUEmptyFieldShowsItsText() {
        server.setSrvParam("login_types", Arrays.asList("keypad_u"));
        showLogin(LoginRootScreen.class);
        // Done on an empty user field must fail with loginUError, not reach the server as a login.
        enter(R.id.userEditText, "");
        assertFailed(R.string.loginUError);
    }

    @Test
    public void severalBillingCodesOpenTheBillingCodeScreen() {
        showLogin(LoginRootScreen.class);
        ((EditText) panelView(R.id.userEditText)).setText("carol");
        enter(R.id.passwordEditText, "carol1");
        // carol has several billing codes, so the app starts BillingCode for her to pick one, and
        // the device gets no login request yet.
        TestSupport.waitFor("the billing code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(BillingCode.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(device.lastLoginUserId());
    }

    @Test
    public void oneBillingCodeIsSelectedAndGoesToTheDevice() {
        showLogin(LoginRootScreen.class);
        ((EditText) panelView(R.id.userEditText)).setText("dave");
        enter(R.id.passwordEditText, "dave1");
        assertSignedIn("dave");
        // dave's single billing code is chosen without a screen and must reach the device in the
        // answer.
        assertEquals("SOLO-1", device.answerBillingCode());
    }

    @Test
    public void cardReadSignsInTheCardsOwner() {
        // Adding card to the login types enables the card field; CARD-FRANK must belong to frank
        // on the server.
        server.setSrvParam("login_types", Arrays.asList("keypad_up", "card"));
        showLogin(LoginRootScreen.class);
        swipe("CARD-FRANK");
        assertSignedIn("frank");
    }

    /** The server wants erin's card secret: the failed screen says so and the field asks for it; typed in, it signs her in. */
    private void cardAsksForItsSecretThenSignsIn(int text, String secret) {
        // An array holds the count because the anonymous receiver cannot assign a captured local.
        // The request to show the input must arrive exactly once.
        final int[] showInput = new int[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showInput[0]++;
            }
        }, new IntentFilter("com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_COMMAND"));
        showLogin(LoginRootScreen.class);
        swipe("CARD-ERIN");
        assertFailed(text);
        assertEquals(1, showInput[0]);
        // Confirming the failed screen returns to login, where the second swipe types the secret,
        // not a card number.
        panelView(R.id.btn_ok).performClick();
        TestSupport.waitFor("the login screen", () -> currentScreen() instanceof LoginRootScreen);
        swipe(secret);
        assertSignedIn("erin");
    }

    @Test
    public void cardNAsksForThePinThenSignsIn() {
        // No login_types are set, so the card type stays card_n, as the check chain test reads
        // from the server. erin's card therefore needs her PIN.
        cardAsksForItsSecretThenSignsIn(R.string.pinMissingError, "4321");
    }

    @Test
    public void cardPAsksForThePasswordThenSignsIn() {
        server.setSrvParam("login_types", Arrays.asList("keypad_up", "card_p"));
        // card_p makes the same card ask for erin's password instead of a PIN.
        cardAsksForItsSecretThenSignsIn(R.string.loginPError, "erin1");
    }

    @Test
    public void unknownCardIsAssociatedThenSignedIn() {
        server.setSrvParam("login_types", Arrays.asList("keypad_up", "card"));
        showLogin(LoginRootScreen.class);
        swipe("CARD-NEW");
        // An unknown card opens the association screen. The user and password entered there must
        // tie CARD-NEW to bob on the server and sign him in.
        TestSupport.waitFor("the association screen", () -> currentScreen() instanceof AssociationRootScreen);
        ((EditText) panelView(R.id.userEditText)).setText("bob");
        enter(R.id.passwordEditText, "bob1");
        assertSignedIn("bob");
        assertEquals("bob", server.cardOwner("CARD-NEW"));
    }

    @Test
    public void unknownCardWithoutSelfAssociationFails() {
        server.setSrvParam("login_types", Arrays.asList("keypad_up", "card"));
        // With self_association set to none, an unknown card cannot be associated and must fail
        // with loginCError.
        server.setSrvParam("self_association", "none");
        showLogin(LoginRootScreen.class);
        swipe("CARD-NEW");
        assertFailed(R.string.loginCError);
    }

    @Test
    public void associationCancelAndTimeoutReturnToLogin() {
        server.setSrvParam("login_types", Arrays.asList("keypad_up", "card"));
        showLogin(LoginRootScreen.class);
        swipe("CARD-NEW");
        TestSupport.waitFor("the association screen", () -> currentScreen() instanceof AssociationRootScreen);
        panelView(R.id.cancelButton).performClick();
        TestSupport.waitFor("the login screen", () -> currentScreen() instanceof LoginRootScreen);
        // Cancel must clear the card id held in GpUser to the empty string, not to null.
        assertEquals("", DataAccessCenter.getInstance().getGpUser().getCardID());
        // With a timeout of 2, the second association screen must close by itself and return to
        // login within waitFor's limit.
        DataAccessCenter.getInstance().getDevParam().setScreenTimeout(2);
        swipe("CARD-NEW");
        TestSupport.waitFor("the association screen", () -> currentScreen() instanceof AssociationRootScreen);
        TestSupport.waitFor("the timeout", () -> currentScreen() instanceof LoginRootScreen);
    }

    @Test
    public void publicButtonSignsInThePublicUser() {
        showLogin(LoginRootScreen.class);
        // The public button signs in the public user with no typing.
        panelView(R.id.publicBtn).performClick();
        assertSignedIn("public");
    }

    @Test
    public void alternativeKeyboardOpensBothModesAndSignsIn() {
        // alternativeKbdLogin makes LoginMixedScreen the first screen. Its two buttons open
        // LoginMixedRootKScreen with the user field either shown (user and password) or hidden
        // (print code).
        server.setSrvParam("alternativeKbdLogin", "true");
        showLogin(LoginMixedScreen.class);
        panelView(R.id.userPwdButtonID).performClick();
        TestSupport.waitFor("the user/password screen", () -> currentScreen() instanceof LoginMixedRootKScreen);
        assertEquals(View.VISIBLE, panelView(R.id.userEditText).getVisibility());
        panelView(R.id.backButtonID).performClick();
        TestSupport.waitFor("the mixed screen", () -> currentScreen() instanceof LoginMixedScreen);
        panelView(R.id.printButtonID).performClick();
        TestSupport.waitFor("the print code screen", () -> currentScreen() instanceof LoginMixedRootKScreen);
        assertEquals(View.INVISIBLE, panelView(R.id.userEditText).getVisibility());
        enter(R.id.passwordEditText, "0000");
        // The code "0000" is refused with loginKPError. OK then goes back to the mixed screen, not
        // straight to code entry.
        assertFailed(R.string.loginKPError);
        panelView(R.id.btn_ok).performClick();
        TestSupport.waitFor("the mixed screen", () -> currentScreen() instanceof LoginMixedScreen);
        panelView(R.id.printButtonID).performClick();
        TestSupport.waitFor("the print code screen", () -> currentScreen() instanceof LoginMixedRootKScreen);
        enter(R.id.passwordEditText, "1111");
        assertSignedIn("alice");
    }

    @Test
    public void operatingScreenCancelIsAnsweredByTheDevice() {
        // The device's request alone shows the operating screen, with no terminal check. Its
        // cancel button must send exactly one cancel request and stay enabled afterwards.
        screens.requestScreen("REQ_SHOW_LOGIN_STARTED");
        TestSupport.waitFor("the operating screen", () -> currentScreen() instanceof LoginOperatingScreen);
        View cancel = panelView(R.id.loginOperationBtnCancel);
        cancel.performClick();
        TestSupport.idle();
        assertEquals(1, device.cancelRequests());
        assertTrue(cancel.isEnabled());
    }

    private int statusCalls() {
        // Tests compare this count with a baseline taken after showLogin, because the terminal
        // check has already made status calls.
        return Collections.frequency(server.calls(), "status");
    }

    @Test
    public void statusIsPolledWhileTheLoginScreenIsUpAndOnRequest() throws InterruptedException {
        showLogin(LoginRootScreen.class);
        final int before = statusCalls();
        // One poll period is getDelayStatus seconds, 60 from the server. Advancing the main
        // looper's clock by that much must bring exactly one periodic poll.
        Duration delay = Duration.ofSeconds(DataAccessCenter.getInstance().getDevParam().getDelayStatus());
        shadowOf(Looper.getMainLooper()).idleFor(delay);
        TestSupport.waitFor("the periodic poll", () -> statusCalls() == before + 1);
        // The status button asks for one extra poll beyond the periodic ones.
        panelView(R.id.statusButton).performClick();
        TestSupport.waitFor("the requested poll", () -> statusCalls() == before + 2);
        AuthScreen.closeAll();
        TestSupport.idle();
        // With the screens closed, another full period plus half a second of real time, so a
        // request already in flight can land, must add no poll. Polling therefore stops with the
        // login screen.
        shadowOf(Looper.getMainLooper()).idleFor(delay);
        Thread.sleep(500);
        assertEquals(before + 2, statusCalls());
    }
}
