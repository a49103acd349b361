/*
 * Answers the query for which kind of custom authentication the app drives. It reads three boolean
 * meta-data flags from the app's own manifest entry and returns them in the broadcast's result
 * extras, keyed by package name. After replying it starts the authentication initializer.
 * Broadcasts with any other action are only logged.
 */
package com.obvaren.gespage.impl.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvaren.gespage.Logs.Logs;

import java.util.HashMap;

/**
 * The {@link BroadcastReceiver} used for determining how the authentication should be driven.
 */
public class CustomAuthKindIntentReceiver extends BroadcastReceiver {
    /**
     * Simple class name such as "CustomAuthKindIntentReceiver", taken after the last dot and used
     * as the log tag.
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logs.info(className, "onReceive", "onRcv: " + intent.getAction());
        // Only this action triggers the reply and the initializer; the result extras are filled
        // before prepare runs.
        if ("jp.co.ricoh.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND".equals(intent.getAction())) {
            responseAuthType(context);

            // Executes authentication application initialization on receiving broadcast.
            SysCustomAuthInitializer.getInstance().prepare(context.getApplicationContext());
        }
    }

    /**
     * Calling back the result of determining how the authentication should be driven.
     *
     * @param context context.
     */
    private void responseAuthType(Context context) {
        // The three flags default to false and keep that value if the package lookup fails, so
        // such a failure reports every kind as false.
        boolean loginUi = false;
        boolean loginLogic = false;
        boolean accounting = false;
        try {
            Context appContext = context.getApplicationContext();
            ApplicationInfo appInfo = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // getBoolean returns the given default false for a key that the meta-data does not
            // contain.
            loginUi = appInfo.metaData.getBoolean("jp.co.ricoh.isdk.sdkservice.auth.custom.login_ui", false);
            loginLogic = appInfo.metaData.getBoolean("jp.co.ricoh.isdk.sdkservice.auth.custom.login_logic", false);
            accounting = appInfo.metaData.getBoolean("jp.co.ricoh.isdk.sdkservice.auth.custom.accounting", false);
        } catch (PackageManager.NameNotFoundException e) {
            Logs.error(className, "responseAuthType", "NameNotFoundException occured. failed to get meta-data");
        }
        Logs.info(className, "responseAuthType",
                "CustomAuthKind: flow:" + loginUi + " logic:" + loginLogic + " tracking:" + accounting);

        // Passing true makes getResultExtras create an empty Bundle when none exists, so the put
        // below always has a target.
        Bundle bundle = getResultExtras(true);
        HashMap<String, Boolean> authType = new HashMap<String, Boolean>();
        authType.put("login_ui", loginUi);
        authType.put("login_logic", loginLogic);
        authType.put("accounting", accounting);
        // The value is a HashMap with the keys login_ui, login_logic and accounting, e.g.
        // {login_ui=true, login_logic=false, accounting=false}.
        bundle.putSerializable(context.getApplicationContext().getPackageName(), authType);

        Logs.info(className, "responseAuthType", "resultExtra: " + authType.toString());
    }
}
