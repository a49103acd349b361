package com.obvaren.gespage.impl.auth;

import static com.obvaren.gespage.TestSupport.currentScreen;
import static com.obvaren.gespage.TestSupport.panelViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.auth.ui.screen.LoginFailedScreen;
import com.obvaren.gespage.impl.auth.ui.screen.SetupScreen;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.manager.ErrorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.cocad.CocadServer;
import standin.device.DeviceInfoService;
import standin.device.DeviceScreens;

/**
 * Start-up (device: system started) with a .dalp file, an HDD properties file or neither (setup),
 * and the setup screen; a known server ends at the licence refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * The serial the device info service reports, and the one the server must have registered.
     */
    private static final String SERIAL = "E335M910123";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dalp = new File("/data/ricoh/extension/com.obvaren.gespage/GespageRicohSOP.dalp");
    private final File properties = new File("/mnt/hdd/com.obvaren.gespage/GespageSetupFile.properties");
    private CocadServer server;
    private DeviceInfoService deviceInfo;
    private DeviceScreens device;
    private int port;
    /**
     * Top folders or files the test created on the host, deleted in tearDown.
     */
    private final List<File> created = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = new CocadServer(new File("stubs/cocad-data.json"));
        port = server.start(0);
        deviceInfo = DeviceInfoService.start(SERIAL);
        CocadClientService cocad = DataAccessCenter.getInstance().getCocadClientService();
        // Blanked so that the address, port and id come only from this test's file or setup.
        cocad.setServer("");
        cocad.setPort("");
        cocad.setDeviceID("");
        // The terminal's state, failure count and error flags are shared across tests and are
        // reset here.
        ETerminalSystem.getInstance().clean();
        ETerminalSystem.getInstance().resetNbOfFailures();
        ErrorManager.getInstance().setErrorText("");
        ErrorManager.getInstance().setErrorOnSetup(false);
        device = TestSupport.startDeviceScreens();
        device.setHddAvailable(true);
    }

    @After
    public void tearDown() {
        server.stop();
        deviceInfo.stop();
        for (File file : created) {
            delete(file);
        }
    }

    private static void delete(File file) {
        // listFiles gives null for a plain or missing file, so the loop is skipped; children go
        // first because a folder must be empty to delete.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Writes the device file, keeping the first folder it creates (or the file) to delete after. */
    private void write(File file, String text) throws IOException {
        File top = file;
        // Climbs to the highest missing folder. With /data present and its child folder missing,
        // top is that child, so tearDown removes the whole new tree; if the parent already exists,
        // top is the file itself.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        created.add(top);
        file.getParentFile().mkdirs();
        // Written as UTF-8, the encoding the dalp text declares.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** The server check runs with the device serial: registered, then refused its licence. */
    private void assertLicenceRefused() {
        String forbidden = app.getString(R.string.forbidden_error);
        // Both the failed screen and the refusal text are needed, because the failed screen alone
        // may carry another error.
        TestSupport.waitFor("the licence refusal", () -> currentScreen() instanceof LoginFailedScreen
                && forbidden.equals(((TextView) panelViews().get(0).findViewById(R.id.msg_login_failed)).getText().toString()));
        // The serial reached the server before the refusal.
        assertTrue(server.isRegistered(SERIAL));
    }

    @Test
    public void startUpWithDalpFile() throws IOException {
        // Server, port and ssl sit in app-extension inside application-desc of a jnlp document.
        write(dalp, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jnlp><application-desc><app-extension>"
                + "<server>127.0.0.1</server><port>" + port + "</port><ssl>false</ssl></app-extension></application-desc></jnlp>");
        device.requestScreen("REQ_SHOW_SYSTEM_STARTED");
        assertLicenceRefused();
    }

    @Test
    public void startUpWithHddPropertiesFile() throws IOException {
        // Key=value lines for server, port and ssl.
        write(properties, "server=127.0.0.1\nport=" + port + "\nssl=false\n");
        device.requestScreen("REQ_SHOW_SYSTEM_STARTED");
        assertLicenceRefused();
    }

    private View startUpToSetup() {
        device.requestScreen("REQ_SHOW_SYSTEM_STARTED");
        TestSupport.waitFor("the setup screen", () -> currentScreen() instanceof SetupScreen);
        // Index 0, because the setup screen is the only view over the panel.
        return panelViews().get(0);
    }

    @Test
    public void setupAppliedStartsServerCheck() {
        View setup = startUpToSetup();
        ((EditText) setup.findViewById(R.id.serverIPEditText)).setText("127.0.0.1");
        ((EditText) setup.findViewById(R.id.serverPortEditText)).setText(Integer.toString(port));
        ((CheckBox) setup.findViewById(R.id.sslCheckBoxID)).setChecked(false);
        setup.findViewById(R.id.applyButtonID).performClick();
        assertLicenceRefused();
        // The setup flag on ErrorManager is left set after the refusal.
        assertTrue(ErrorManager.getInstance().isErrorOnSetup());
    }

    @Test
    public void setupWithUnreachableServerShowsSetupWithItsError() throws IOException {
        View setup = startUpToSetup();
        int closedPort;
        // Binds a free port and closes it at once, so nothing listens there when the app connects.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ((EditText) setup.findViewById(R.id.serverIPEditText)).setText("127.0.0.1");
        EditText portField = setup.findViewById(R.id.serverPortEditText);
        portField.setText(Integer.toString(closedPort));
        ((CheckBox) setup.findViewById(R.id.sslCheckBoxID)).setChecked(false);
        setup.findViewById(R.id.applyButtonID).performClick();
        // A different port field means the setup screen was built again; the old view's field
        // stays the same object.
        TestSupport.waitFor("the setup screen again",
                () -> panelViews().get(0).findViewById(R.id.serverPortEditText) != portField);
        assertTrue(currentScreen() instanceof SetupScreen);
        // The rebuilt setup shows its error area.
        assertEquals(View.VISIBLE, panelViews().get(0).findViewById(R.id.errorLayoutID).getVisibility());
    }

    @Test
    public void setupWithEmptyAddressShowsSetupAgain() {
        View setup = startUpToSetup();
        EditText portField = setup.findViewById(R.id.serverPortEditText);
        // Only the port is filled; the address stays empty.
        portField.setText("7180");
        setup.findViewById(R.id.applyButtonID).performClick();
        TestSupport.idle();
        assertTrue(currentScreen() instanceof SetupScreen);
        EditText newPortField = panelViews().get(0).findViewById(R.id.serverPortEditText);
        assertTrue(newPortField != portField);
        // The rebuilt form keeps nothing typed before, and apply is enabled again.
        assertEquals("", newPortField.getText().toString());
        assertTrue(panelViews().get(0).findViewById(R.id.applyButtonID).isEnabled());
    }

    /** The login screen counts each request while the server check fails; the 11th shows setup. */
    @Test
    public void eleventhFailedLoginRequestShowsSetup() {
        CocadClientService cocad = DataAccessCenter.getInstance().getCocadClientService();
        cocad.setServer("127.0.0.1");
        cocad.setPort(Integer.toString(port));
        cocad.setDeviceID(SERIAL);
        // No start-up ran in this test, so ETerminalSystem is given a context directly.
        ETerminalSystem.getInstance().setmContext(app);
        // Ten failures are recorded beforehand, so the login request makes the eleventh, which
        // leads to setup.
        for (int i = 0; i < 10; i++) {
            ETerminalSystem.getInstance().incrementAndGetNbOfFailures();
        }
        device.requestScreen("REQ_SHOW_LOGIN_ROOT");
        TestSupport.waitFor("the setup screen", () -> currentScreen() instanceof SetupScreen);
        // From setup, the check then goes on to the licence refusal.
        assertLicenceRefused();
    }
}
