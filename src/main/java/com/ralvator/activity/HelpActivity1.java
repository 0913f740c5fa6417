/*
 * Declares an empty activity that adds nothing to Activity.
 */
package com.ralvator.activity;

import android.app.Activity;

public class HelpActivity1  extends Activity {
}
