package com.ralvator.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The app's saved choices. The language lives in the store and key that
 * HomePagerActivity.getDefaultLanguage reads, with the same "null" default.
 */
public class SwitchConfig {
    private static final String CONFIG = "SwitchConfig";
    private static final String LANGUAGE = "DefaultLanguage";

    private static SharedPreferences config(Context context) {
        return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
    }

    /** 1 for K20, 2 for K22, 0 before a device is chosen. */
    public static int readdevice(Context context) {
        return config(context).getInt("device", 0);
    }

    public static void writeDevice(Context context, int device) {
        config(context).edit().putInt("device", device).apply();
    }

    /** True until the privacy agreement is accepted. */
    public static boolean readFirst(Context context) {
        return config(context).getBoolean("first", true);
    }

    public static void writeFirst(Context context, boolean first) {
        config(context).edit().putBoolean("first", first).apply();
    }

    public static void setDefaultLanguage(Context context, String language) {
        context.getSharedPreferences(LANGUAGE, Context.MODE_PRIVATE).edit().putString(LANGUAGE, language).apply();
    }

    public static String getDefaultLanguage(Context context) {
        return context.getSharedPreferences(LANGUAGE, Context.MODE_PRIVATE).getString(LANGUAGE, "null");
    }

    /** The app's version name, or null when the package can't be read. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void writeResolution(Context context, String resolution) {
        config(context).edit().putString("resolution", resolution).apply();
    }
}
