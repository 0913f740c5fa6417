package com.ralvator.images;

import android.app.Dialog;
import android.content.Context;

import com.jd.doon.R;

/**
 * Tells the user to join the camera's Wi-Fi first.
 */
public class ConnectHUD extends Dialog {
    public ConnectHUD(Context context) {
        super(context);
        setContentView(R.layout.dialog_connect);
    }
}
