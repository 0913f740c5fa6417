/*
 * Checks, on every resume, five fixed permissions and requests only those the system does not
 * report as granted, in one call with request code 0; when all are granted, nothing is requested.
 */
package com.ralvator.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * On resume, asks for those of LoadingActivity's permissions that are not granted yet.
 */
public class CheckPermissonActivity extends Activity {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CHANGE_WIFI_STATE};

    @Override
    protected void onResume() {
        super.onResume();
        // Collecting the refused ones first keeps granted permissions out of the request, and each
        // later resume checks afresh.
        List<String> denied = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), 0);
        }
    }
}
