/*
 * Shows the app's version name with the same Wi-Fi and battery icons as SetingActivity, kept
 * current by the handler this screen gives to Apps.cmdSocket. onCreate fills the version text,
 * draws the first icon state from Apps.mIsConnect, then registers the handler. Back and the return
 * icon both close this screen and start SetingActivity. The handler decodes battery reports
 * exactly as SetingActivity does and shares the same Apps counters and flags with it.
 */
package com.ralvator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.doon.R;
import com.ralvator.config.Apps;
import com.ralvator.nativelibs.CmdSocket;

public class VersionActivity extends Activity {
	private ImageView iv_Return;
	private TextView text_version;
	private ImageView iv_wifi_state;		//WIFI是否连接
	private ImageView iv_battery;			//电池电量

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		iv_Return = findViewById(R.id.iv_Return);
		text_version = findViewById(R.id.text_version);
		// If getVersionName returns null, string concatenation shows "版本:null".
		text_version.setText("版本:" + getVersionName(this));
		iv_battery = findViewById(R.id.iv_battery);
		iv_wifi_state = findViewById(R.id.iv_wifi_state);
		iv_Return.setOnClickListener(clickListener);
		iv_Return.setImageResource(R.drawable.actionbar_back3);
		// The battery icon is shown only while connected, and the Wi-Fi icon reflects the same
		// flag.
		if(Apps.mIsConnect){
			iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
			iv_battery.setVisibility(View.VISIBLE);
		}else{
			iv_battery.setVisibility(View.GONE);
			iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
		}

		Apps.cmdSocket.setHandler(handler);

	}

	/**
	 * Tags the launch with "activity" = "SetActivity" and finishes this screen so it leaves the
	 * back stack.
	 */
	private void startIntent(Activity fromActivity, Class<?> cls) {
		Intent intent = new Intent(fromActivity, cls);
		intent.putExtra("activity", "SetActivity");
		startActivity(intent);
		finish();
	}
	/**
	 * After the default back handling finishes this screen, SetingActivity is started explicitly
	 * so back returns to settings.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		startIntent(this, SetingActivity.class);

	}

	/**
	 * Only the return icon uses this listener. It routes through onBackPressed, so a tap and the
	 * hardware back key behave the same.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.iv_Return:
					onBackPressed();
					break;
			}
		}
	};

	/**
	 * 获取版本号
	 * @param context
	 * @return 当前应用的版本号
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
	 * The handler runs on the looper of the thread that created the activity. Message 39 redraws
	 * the icons from a battery report, and message 40 counts toward showing disconnected.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 39:
					// msg.obj must hold an Integer level, and each report marks the Wi-Fi icon
					// connected.
					int Battery = (int) msg.obj;
					iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
					if (CmdSocket.newEquipment){
						int state = msg.arg1;
						String strState = MainActivity.decimalToBinary(state);

						// Pads the binary text to eight digits so the fixed substring offsets
						// below are valid. For example, "11" becomes "00000011".
						if (strState.length() < 8) {
							String str = "";
							for (int m = 0; m < (8 - strState.length()); m++) { // 补多少个0.
								str += "0";
							}
							strState = str + strState;
						}
						// A 0 in the fourth digit from the right sets mLowPower10. For "00000011"
						// that digit is 0, so it is set.
						if (!"1".equals(strState.substring(strState.length() - 4, strState.length() - 3))){
							Apps.mLowPower10=true;
						}
						// A lowest digit of 1 means not charging, and battery_charge is shown.
						// Otherwise mCharging is set and the level picks the icon, so 65 gives
						// battery_60.
						if ("1".equals(strState.substring(strState.length() - 1))) {
							Apps.mCharging = false; // 电池没在充电
							iv_battery.setImageResource(R.drawable.battery_charge);
							if ("1".equals(strState.substring(strState.length() - 2, strState.length() - 1))) {
								iv_battery.setImageResource(R.drawable.battery_charge);
							} else {
								iv_battery.setImageResource(R.drawable.battery_charge);
							}
						} else {
							Apps.mCharging = true;// 电池正在充电
							if (Battery >= 90) {
								iv_battery.setImageResource(R.drawable.battery_100);
							} else if (Battery >= 80) {
								iv_battery.setImageResource(R.drawable.battery_80);
							} else if (Battery >= 60) {
								iv_battery.setImageResource(R.drawable.battery_60);
							} else if (Battery >= 40) {
								iv_battery.setImageResource(R.drawable.battery_30);
							} else if (Battery >= 20) {
								iv_battery.setImageResource(R.drawable.battery_20);
							} else {
								iv_battery.setImageResource(R.drawable.battery_20);
							}
						}

					}else {
						if (Battery >= 90) {
							iv_battery.setImageResource(R.drawable.battery_100);
						} else if (Battery >= 80) {
							iv_battery.setImageResource(R.drawable.battery_80);
						} else if (Battery >= 60) {
							iv_battery.setImageResource(R.drawable.battery_60);
						} else if (Battery >= 40) {
							iv_battery.setImageResource(R.drawable.battery_30);
						} else if (Battery >= 20) {
							iv_battery.setImageResource(R.drawable.battery_20);
						} else {
							iv_battery.setImageResource(R.drawable.battery_20);
						}
					}
					iv_battery.setVisibility(View.VISIBLE);
					break;
				case 40:
					// This counter lives in Apps and is shared with SetingActivity's handler. The
					// fifth message 40 resets it and shows the disconnected state.
					Apps.mReturnHome++;
					if(Apps.mReturnHome >= 5){
						Apps.mReturnHome = 0;
						Apps.mLowPower10=true;
						iv_battery.setVisibility(View.GONE);
						iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
					}
					break;
			}
			return true;
		}
	});
}
