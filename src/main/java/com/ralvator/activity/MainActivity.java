package com.ralvator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jd.doon.R;

/**
 * The live-view screen: the camera's picture would show in its placeholder area.
 */
public class MainActivity extends Activity {
    public static String Language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.iv_Return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /** The state bits as a binary string: 5 gives "101". */
    public static String decimalToBinary(int n) {
        return Integer.toBinaryString(n);
    }

    /**
     * HomePagerActivity finished itself when it opened this screen. Back therefore starts it again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        startActivity(new Intent(MainActivity.this, HomePagerActivity.class));
    }
}
