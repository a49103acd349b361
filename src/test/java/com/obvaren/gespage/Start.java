package com.obvaren.gespage;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.AuthScreenManager;
import com.obvaren.gespage.impl.auth.ScreenState;
import com.obvaren.gespage.impl.auth.ui.screen.LoginFailedScreen;
import com.obvaren.gespage.impl.auth.ui.screen.SetupScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.cocad.CocadServer;
import standin.device.DeviceInfoService;
import standin.device.DeviceScreens;

/**
 * The start: plays the host and the device. The app boots from its manifest, the device asks how it
 * authenticates and says the system started; the app shows its initialisation screen, then (no
 * .dalp or properties file) the server setup screen. The setup is applied with the Cocad stand-in's
 * loopback address: the app registers the device and the licence server refuses it, so the failed
 * screen follows. Each screen is printed; the setup and failed screens are pictured.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        CocadServer cocad = new CocadServer(new File("stubs/cocad-data.json"));
        int port = cocad.start(0);
        // Device information service answering with this serial number.
        DeviceInfoService deviceInfo = DeviceInfoService.start("E335M910123");
        Application app = RuntimeEnvironment.getApplication();
        // Returns once the app has answered the device's auth-kind question.
        DeviceScreens device = TestSupport.startDeviceScreens();
        device.setNetworkConnected(true);
        device.setHddAvailable(true);
        System.out.println("App's answer to SYS_ASK_CUSTOM_AUTH_KIND: " + device.authKind());

        // Registered before the first request so that every screen, including the initialisation
        // one, is printed as it starts.
        ScreenState.addListener(new ScreenState.ScreenStateListener() {
            public void onScreenStart(AuthScreen screen) {
                print(screen);
            }
            public void onScreenOpen() {}
            public void onScreenClose() {}
            public void onScreenStop(AuthScreen screen) {}
            public void onScreenOpenDisabled() {}
            public void onScreenOpenEnabled() {}
        });
        device.requestScreen("REQ_SHOW_SYSTEM_STARTED");
        // Polls while running the main looper, because the path to setup crosses background
        // threads.
        TestSupport.waitFor("the setup screen",
                () -> AuthScreenManager.getInstance().getCurrentScreen() instanceof SetupScreen);
        picture("target/start-setup.png");

        // The setup screen's view is the top view over the panel.
        View setup = lastView();
        ((EditText) setup.findViewById(R.id.serverIPEditText)).setText("127.0.0.1");
        ((EditText) setup.findViewById(R.id.serverPortEditText)).setText(Integer.toString(port));
        ((CheckBox) setup.findViewById(R.id.sslCheckBoxID)).setChecked(false);
        setup.findViewById(R.id.applyButtonID).performClick();
        // Resolved from the app's resources, so the check follows the text the app itself shows.
        String refused = app.getString(R.string.forbidden_error);
        // Both conditions are needed, because the failed screen alone could carry another message;
        // the wait ends only on the refusal text.
        TestSupport.waitFor("the licence refusal",
                () -> AuthScreenManager.getInstance().getCurrentScreen() instanceof LoginFailedScreen && refused.equals(
                        ((TextView) lastView().findViewById(R.id.msg_login_failed)).getText().toString()));
        picture("target/start-failed.png");
        deviceInfo.stop();
        cocad.stop();
    }

    /** Draws the screen shown into a PNG file. */
    private static void picture(String path) throws Exception {
        View view = lastView();
        // Measured and laid out to a fixed 800 by 480, so the picture has a known size whatever
        // size the window gave the view.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 480);
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File(path);
        // Creates target/ when it is missing; the path must contain a folder.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** Prints the screen shown and its texts. */
    private static void print(AuthScreen screen) {
        StringBuilder texts = new StringBuilder();
        collectTexts(lastView(), texts);
        System.out.println("Screen shown: " + screen.getClass().getSimpleName() + texts);
    }

    /** The view last added to the panel's window. */
    private static View lastView() {
        List<View> views = TestSupport.panelViews();
        // The window manager lists views in the order they were added, so the last one is the top;
        // an empty list throws here.
        return views.get(views.size() - 1);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden views and everything under them are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field falls back to its hint, so an empty EditText prints its hint instead;
            // a view with neither prints nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(text);
            }
        } else if (view instanceof ViewGroup) {
            // Depth first, with children visited in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
