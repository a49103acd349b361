/*
 * Forces a language, or a language and country, on the JVM default and on the given context's
 * resources, so strings and formats looked up afterwards follow it.
 */
package com.obvaren.gespage.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.obvaren.gespage.Logs.Logs;

import java.util.Locale;

/**
 * Switches the app's resources to a forced locale (device param device_force_locale, locale from
 * the server params), e.g. "fr" or "fr_FR".
 */
public class LocaleManager {
    private static String className = "LocaleManager";

    public static void updateResources(Context context, String locale) {
        Logs.info(className, "updateResources", "locale: " + locale);
        // "fr_FR" and "fr-FR" both split to ["fr", "FR"], language then country, while "fr" gives
        // one part and a language-only locale; a null locale throws here.
        String[] parts = locale.split("[_-]");
        Locale newLocale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(newLocale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(newLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
