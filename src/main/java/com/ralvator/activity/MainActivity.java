package com.ralvator.activity;

import android.app.Activity;

/**
 * The live-view screen. The files here name only the chosen language and the state-bit helper.
 */
public class MainActivity extends Activity {
    public static String Language;

    /** The state bits as a binary string: 5 gives "101". */
    public static String binaryToDecimal(int n) {
        return Integer.toBinaryString(n);
    }
}
