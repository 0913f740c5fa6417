/*
 * Settings screen that sends each tap on its icons and rows to another screen and mirrors the
 * device link in a Wi-Fi icon and a battery icon. onCreate binds the views, draws the first icon
 * state from Apps.mIsConnect, then gives its handler to the shared Apps.cmdSocket so later socket
 * messages redraw the icons. Every jump goes through startIntent, which finishes this screen. Back
 * and the return icon both start MainActivity. The handler also writes shared flags in Apps
 * (mCharging, mLowPower10, mReturnHome).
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

public class SetingActivity extends Activity {
	private ImageView iv_return;
	private ImageView iv_set_photo;
	private ImageView iv_set_help;
	private ImageView iv_set_version;
	private ImageView iv_wifi_state;		//WIFI是否连接
	private ImageView iv_battery;			//电池电量
	private ImageView iv_title_setting;
	private TextView tv_version;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityseting);

		iv_return = findViewById(R.id.iv_Return);
		iv_return.setImageResource(R.drawable.actionbar_back3);
		iv_set_photo = findViewById(R.id.iv_set_photo);
		iv_set_help = findViewById(R.id.iv_set_help);
		iv_set_version = findViewById(R.id.iv_set_version);
		iv_title_setting = findViewById(R.id.iv_title_setting);

		iv_return.setOnClickListener(clickListener);
		iv_set_photo.setOnClickListener(clickListener);
		iv_set_help.setOnClickListener(clickListener);
		iv_set_version.setOnClickListener(clickListener);
		iv_title_setting.setOnClickListener(clickListener);
		findViewById(R.id.language_layout).setOnClickListener(clickListener);
		findViewById(R.id.about_layout).setOnClickListener(clickListener);


		iv_title_setting.setImageResource(R.drawable.iv_to_res);
		iv_title_setting.setVisibility(View.VISIBLE);

		iv_battery = findViewById(R.id.iv_battery);
		iv_wifi_state = findViewById(R.id.iv_wifi_state);
		// The battery icon is shown only while connected. The Wi-Fi icon switches between the
		// connected and disconnected drawables.
		if(Apps.mIsConnect){
			iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
			iv_battery.setVisibility(View.VISIBLE);
		}else{
			iv_battery.setVisibility(View.GONE);
			iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
		}

		// From here on, messages from the command socket reach this screen's handler, which
		// redraws the two status icons.
		Apps.cmdSocket.setHandler(handler);
	}

	/**
	 * Maps each clickable view id to its target screen. Every branch goes through startIntent, so
	 * this screen closes after each jump.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.iv_set_help:
					startIntent(SetingActivity.this, HpleActivity.class);
					break;
				case R.id.language_layout:
					startIntent(SetingActivity.this, LanguageActivity.class);
					break;
				case R.id.iv_set_photo:
					startIntent(SetingActivity.this, SelectActivity.class);
					break;
				case R.id.iv_set_version:
					startIntent(SetingActivity.this, VersionActivity.class);
					break;
				case R.id.about_layout:
					startIntent(SetingActivity.this, autoActivity.class);
					break;
				case R.id.iv_Return:
					startIntent(SetingActivity.this, MainActivity.class);
					break;
				case R.id.iv_title_setting:
					startIntent(SetingActivity.this, ResolutionActivity.class);
					break;
			}
		}
	};


	/**
	 * Reads the versionName of this app's own package. It returns null if the package manager
	 * reports the name as not found.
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
	 * Tags each launch with the extra "activity" = "SetActivity" and finishes this screen so it
	 * does not stay on the back stack.
	 */
	private void startIntent(Activity fromActivity, Class<?> cls) {
		Intent intent = new Intent(fromActivity, cls);
		intent.putExtra("activity", "SetActivity");
		startActivity(intent);
		finish();
	}
	/**
	 * The default back handling finishes this screen, and MainActivity is then started explicitly
	 * so back lands there.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		startIntent(this, MainActivity.class);
	}

	/**
	 * The Handler is created with the activity on that thread's looper, so handleMessage runs
	 * where touching views is allowed. Message 39 redraws both icons from a battery report, and
	 * message 40 counts toward marking the link lost.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 39:
					// msg.obj must hold an Integer battery level. Any such report also switches
					// the Wi-Fi icon to connected.
					int Battery = (int) msg.obj;
					iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
					if (CmdSocket.newEquipment){
						int state = msg.arg1;
						// For newer equipment, msg.arg1 is a bit field, turned into a binary
						// string whose last digits drive the flags below.
						String strState = MainActivity.decimalToBinary(state);

						// Left-pads to eight characters so the fixed offsets below stay in range.
						// For example, "101" becomes "00000101", and longer strings are left as
						// they are.
						if (strState.length() < 8) {
							String str = "";
							for (int m = 0; m < (8 - strState.length()); m++) { // 补多少个0.
								str += "0";
							}
							strState = str + strState;
						}
						// A 0 in the fourth digit from the right sets mLowPower10. For "00000101"
						// that digit is 0, so the flag is set, and it is never cleared here.
						if (!"1".equals(strState.substring(strState.length() - 4, strState.length() - 3))){
							Apps.mLowPower10=true;
						}
						// When the lowest digit is 1, mCharging is cleared and battery_charge is
						// shown whatever the second digit is; "00000101" takes this path. When it
						// is 0, mCharging is set and the icon follows the level.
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
						// Older equipment picks the icon by level alone. For example, 85 gives
						// battery_80, 45 gives battery_30, and anything under 40 gives battery_20.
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
					// Apps.mReturnHome is a shared counter that message 39 does not reset. The
					// fifth message 40 since the last reset hides the battery icon, shows
					// disconnected, sets mLowPower10 and puts the counter back to 0.
					Apps.mReturnHome++;
					if(Apps.mReturnHome >=5){
						Apps.mReturnHome = 0;
						Apps.mLowPower10=true;
						iv_battery.setVisibility(View.GONE);
						iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
					}
					break;
			}
			// Returning true marks every message as handled, including ids other than 39 and 40,
			// which change nothing.
			return true;
		}
	});
}
