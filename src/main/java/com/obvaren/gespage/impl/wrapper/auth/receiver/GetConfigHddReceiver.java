/*
 * Answers an ordered broadcast by loading a properties file from a folder named after this
 * application's package. It hands the values to SetupRequestReceiver.applyServer, so settings from
 * disk and typed settings follow the same path. Missing server or port keys become empty strings,
 * and ssl defaults to false. A read failure sets RESULT to false and requests the SETUP screen
 * instead.
 */
package com.obvaren.gespage.impl.wrapper.auth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.SetupRequestReceiver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads server, port and ssl from /mnt/hdd/{package}/GespageSetupFile.properties into the Cocad
 * client, then starts the device check with the server. A file that cannot be read asks for the
 * setup screen.
 */
public class GetConfigHddReceiver extends BroadcastReceiver {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private final Context mContext;

    public GetConfigHddReceiver(GespageApplication application, Context context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Properties properties = new Properties();
        String path = "/mnt/hdd/" + mContext.getPackageName() + "/GespageSetupFile.properties";
        // try-with-resources closes the stream whether load succeeds or throws.
        try (InputStream stream = new FileInputStream(path)) {
            properties.load(stream);
        } catch (IOException e) {
            Logs.error(className, "onReceive", "cannot read " + path + ": " + e.toString());
            getResultExtras(true).putBoolean("RESULT", false);
            Intent showSetup = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
            showSetup.putExtra("SCREEN_KIND", ScreenKind.SETUP);
            mContext.sendBroadcast(showSetup);
            // Returning here keeps applyServer from ever running without the file's settings.
            return;
        }
        // The value is trimmed first, so trailing spaces on the line do not change what
        // UtilsString.isTrue receives.
        boolean ssl = UtilsString.isTrue(properties.getProperty("ssl", "false").trim());
        Logs.info(className, "onReceive", "server: " + properties.getProperty("server")
                + " port: " + properties.getProperty("port") + " ssl: " + ssl);

        // RESULT only reports that the file was read, so an empty or unreachable server still
        // gives true.
        getResultExtras(true).putBoolean("RESULT", true);
        SetupRequestReceiver.applyServer(mContext, properties.getProperty("server", ""),
                properties.getProperty("port", ""), ssl);
    }
}
