/*
 * Lets the user pick one of four capture resolutions, and shows the device link and battery state
 * while the screen is open. Each resolution button stores its "width*height" string through
 * SwitchConfig, shows a confirmation toast, then replaces this screen with SetingActivity; back
 * goes there too. onCreate must finish before any report arrives, because it binds the icons the
 * handler draws on and gives that handler to the shared Apps.cmdSocket. The handler reads and
 * writes Apps.mReturnHome, Apps.mLowPower10 and Apps.mCharging, which are shared fields.
 */
package com.ralvator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jd.doon.R;
import com.ralvator.config.Apps;
import com.ralvator.config.SwitchConfig;
import com.ralvator.nativelibs.CmdSocket;

public class ResolutionActivity extends Activity {
    private ImageView iv_Return;
    private ImageView iv_battery, iv_wifi_state;
    private ImageView iv_set_resolution1;
    private ImageView iv_set_resolution2;
    private ImageView iv_set_resolution3;
    private ImageView iv_set_resolution4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolution);
        iv_set_resolution1 = findViewById(R.id.iv_set_resolution1);
        iv_set_resolution2 = findViewById(R.id.iv_set_resolution2);
        iv_set_resolution3 = findViewById(R.id.iv_set_resolution3);
        iv_set_resolution4 = findViewById(R.id.iv_set_resolution4);

        iv_Return = findViewById(R.id.iv_Return);

        // 给每个开关添加点击事件，在clickListener里单独处理
        iv_set_resolution1.setOnClickListener(clickListener);
        iv_set_resolution2.setOnClickListener(clickListener);
        iv_set_resolution3.setOnClickListener(clickListener);
        iv_set_resolution4.setOnClickListener(clickListener);
        iv_Return.setOnClickListener(clickListener);
        iv_Return.setImageResource(R.drawable.actionbar_back3);
        iv_battery = findViewById(R.id.iv_battery);
        iv_wifi_state = findViewById(R.id.iv_wifi_state);


        // The starting icons come from the shared Apps.mIsConnect flag, so the screen matches the
        // link before the first socket report. While disconnected, the battery icon is removed
        // from the layout rather than blanked.
        if (Apps.mIsConnect) {
            iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
            iv_battery.setVisibility(View.VISIBLE);
        } else {
            iv_battery.setVisibility(View.GONE);//GONE----不显示任何东西，且在界面中的位置不保留
            iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
        }

        // Sends the socket's status messages to this screen's handler; without it the icons set
        // above would not follow later reports.
        Apps.cmdSocket.setHandler(handler);
    }

    /**
     * One listener serves all five buttons and branches on the view id. Each resolution case
     * writes the setting before leaving, so SetingActivity already sees the new value when it
     * starts.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_Return:
                    onBackPressed();
                    break;
                case R.id.iv_set_resolution1:
                    SwitchConfig.writeResolution(getApplicationContext(), "640*480");
                    Toast.makeText(ResolutionActivity.this, getString(R.string.str_set_setok),
                            Toast.LENGTH_SHORT).show();
                    startIntent(ResolutionActivity.this, SetingActivity.class);
                    break;
                case R.id.iv_set_resolution2:
                    SwitchConfig.writeResolution(getApplicationContext(), "1280*720");
                    Toast.makeText(ResolutionActivity.this, getString(R.string.str_set_setok),
                            Toast.LENGTH_SHORT).show();
                    startIntent(ResolutionActivity.this, SetingActivity.class);
                    break;
                case R.id.iv_set_resolution3:
                    SwitchConfig.writeResolution(getApplicationContext(), "1280*960");
                    Toast.makeText(ResolutionActivity.this, getString(R.string.str_set_setok),
                            Toast.LENGTH_SHORT).show();
                    startIntent(ResolutionActivity.this, SetingActivity.class);
                    break;
                case R.id.iv_set_resolution4:
                    SwitchConfig.writeResolution(getApplicationContext(), "1920*1080");
                    Toast.makeText(ResolutionActivity.this, getString(R.string.str_set_setok),
                            Toast.LENGTH_SHORT).show();
                    startIntent(ResolutionActivity.this, SetingActivity.class);
                    break;
            }
        }
    };

    /**
     * Built during field initialisation with no Looper argument, so it binds to the thread that
     * creates the activity and runs its callbacks there, where views may be touched. Returning
     * true marks every message as consumed, including ids other than 39 and 40, which change
     * nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Each what=40 adds one to the shared counter. The fifth one since the last reset
                // resets the counter and switches the icons to disconnected, so a run of 40s shows
                // disconnected on the 5th, 10th and so on.
                case 40:// 连接丢失计数，累计5次后显示断开
                    Apps.mReturnHome++;
                    if (Apps.mReturnHome >= 5) {
                        Apps.mReturnHome = 0;
                        Apps.mLowPower10 = true;
                        iv_battery.setVisibility(View.GONE);
                        iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
                    }
                    break;
                case 39:// 电量与设备状态上报
                    // The level arrives boxed in msg.obj and is unboxed by this cast, so the
                    // sender must put an Integer there. Any such report also turns the link icon
                    // back to connected.
                    int battery = (int) msg.obj;
                    iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
                    if (CmdSocket.newEquipment) {
                        int state = msg.arg1;
                        String binbuf = MainActivity.decimalToBinary(state);
                        // Left-pads the text with zeros to at least 8 characters, so the offsets
                        // counted from the end below stay in range. For example, "101" becomes
                        // "00000101"; longer strings are left as they are.
                        if (binbuf.length() < 8) {
                            String addzero = "";
                            for (int i = 0; i < 8 - binbuf.length(); i++) {
                                addzero = addzero + "0";
                            }
                            binbuf = addzero + binbuf;
                        }
                        // Checks the fourth character from the right. Anything other than "1" sets
                        // the shared Apps.mLowPower10 flag, and "1" leaves it as it was. For
                        // "00000101" that character is '0', so the flag is set.
                        if ("1".equals(binbuf.substring(binbuf.length() - 4, binbuf.length() - 3))) {
                        } else {
                            Apps.mLowPower10 = true;
                        }
                        // The last character chooses the path. "1" stores false in Apps.mCharging
                        // and shows battery_charge whatever the second-to-last character is.
                        // Otherwise Apps.mCharging becomes true and the level picks the icon.
                        if ("1".equals(binbuf.substring(binbuf.length() - 1))) {
                            // 充电中
                            Apps.mCharging = false;
                            iv_battery.setImageResource(R.drawable.battery_charge);
                            if ("1".equals(binbuf.substring(binbuf.length() - 2, binbuf.length() - 1))) {
                                //正在充电
                                iv_battery.setImageResource(R.drawable.battery_charge);
                            } else {
                                iv_battery.setImageResource(R.drawable.battery_charge);
                            }
                        } else {
                            //没有充电，即使用电池电量
                            Apps.mCharging = true;
                            // The thresholds are tested from the top: 90 and up shows battery_100,
                            // 80–89 battery_80, 60–79 battery_60, 40–59 battery_30, and anything
                            // lower battery_20. A level of 45 fails 90, 80 and 60, then stops at
                            // battery_30.
                            if (battery >= 90) {
                                iv_battery.setImageResource(R.drawable.battery_100);
                            } else if (battery >= 80){
                                iv_battery.setImageResource(R.drawable.battery_80);
                            }else if (battery >= 60){
                                iv_battery.setImageResource(R.drawable.battery_60);
                            }else if (battery >= 40){
                                iv_battery.setImageResource(R.drawable.battery_30);
                            }else if (battery >= 20){
                                iv_battery.setImageResource(R.drawable.battery_20);
                            }else {
                                iv_battery.setImageResource(R.drawable.battery_20);
                            }
                        }
                    } else {
                        // Without the newer device state, the same thresholds run on the level
                        // alone and the shared mode flags are left untouched.
                        if (battery >= 90) {
                            iv_battery.setImageResource(R.drawable.battery_100);
                        } else if (battery >= 80){
                            iv_battery.setImageResource(R.drawable.battery_80);
                        }else if (battery >= 60){
                            iv_battery.setImageResource(R.drawable.battery_60);
                        }else if (battery >= 40){
                            iv_battery.setImageResource(R.drawable.battery_30);
                        }else if (battery >= 20){
                            iv_battery.setImageResource(R.drawable.battery_20);
                        }else {
                            iv_battery.setImageResource(R.drawable.battery_20);
                        }
                    }
                    // Any level report makes the battery icon visible again, undoing the GONE set
                    // at start-up or after the fifth miss.
                    iv_battery.setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        }
    });

    /**
     * Starts the target screen, then closes this one so it is not kept underneath. The activity
     * argument serves only as the Intent's context.
     */
    private void startIntent(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; the explicit start afterwards makes back always
        // open SetingActivity rather than depend on what lies beneath this screen.
        super.onBackPressed();
        startIntent(ResolutionActivity.this, SetingActivity.class);
    }

}
