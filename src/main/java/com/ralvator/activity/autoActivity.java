/*
 * About screen showing the app's version name after "V:". Leaving it by the return icon or back
 * finishes it and starts SetingActivity, without the "activity" extra the other screens add.
 */
package com.ralvator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.doon.R;

public class autoActivity extends Activity {
	private ImageView iv_Return;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityauto);

		iv_Return = findViewById(R.id.iv_return);
		tv_version = findViewById(R.id.tv_version);
		tv_version.setText("V:" + getVersionName(this));
		iv_Return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});


	}

	/**
	 * Returns null when the package name is not found, which the caller shows as "V:null".
	 */
	public String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	/**
	 * After the default back handling, this explicitly starts SetingActivity so leaving the screen
	 * lands on settings.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Intent intent = new Intent(autoActivity.this,SetingActivity.class);
		startActivity(intent);
	}
}
