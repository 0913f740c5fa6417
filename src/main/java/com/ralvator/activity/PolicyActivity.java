/*
 * Inflates the privacy-policy layout and keeps no state of its own.
 */
package com.ralvator.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jd.doon.R;

/**
 * Shows the privacy policy.
 */
public class PolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
    }
}
