/*
 * Start screen for playback of the device's files. It offers photo or media playback and shows the
 * app version, the device model label, and the device link and battery state. onCreate applies the
 * stored UI language before inflating the layout, binds the views, then gives its handler to the
 * shared Apps.cmdSocket so status reports update the icons. Both playback buttons close this
 * screen and open PlaybackActivity with a "flag" extra of "photo" or "media". Back goes to
 * SetingActivity or MainActivity, depending on the "activity" extra the caller set.
 */
package com.ralvator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.doon.R;
import com.ralvator.config.Apps;
import com.ralvator.config.SwitchConfig;
import com.ralvator.nativelibs.CmdSocket;

import java.util.Locale;

public class SelectActivity extends Activity {
    public static final String TAG = "SelectActivity";// 该类的标识
    /**
     * 声明控件变量
     **/
    private ImageView iv_to_photo, iv_to_media;
    private TextView tv_vs, text_k22;
    private ImageView iv_Return;
    private ImageView iv_battery, iv_wifi_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView. The layout's strings are resolved with the locale in
        // effect when it is inflated, so switching afterwards would leave this screen in the old
        // language.
        setLanguage();
        setContentView(R.layout.activity_select);
/** 根据id初始化变量 **/
        tv_vs = findViewById(R.id.tv_vs);
        iv_Return = findViewById(R.id.iv_Return);
        iv_Return.setImageResource(R.drawable.actionbar_back3);
        iv_to_photo = findViewById(R.id.iv_to_photo);
        iv_to_media = findViewById(R.id.iv_to_media);
        text_k22 = findViewById(R.id.text_k22);
        /** 添加控件变量事件 **/
        iv_Return.setOnClickListener(clickListener);
        iv_to_photo.setOnClickListener(clickListener);
        iv_to_media.setOnClickListener(clickListener);

        // Displays the result of getVersion, such as "Version:v" followed by the package
        // versionName, or "Version:v1.0" when the lookup fails.
        tv_vs.setText("Version:" + getVersion());
        iv_battery = findViewById(R.id.iv_battery);
        iv_wifi_state = findViewById(R.id.iv_wifi_state);

        // Only the K20 model changes the label; for any other value the layout's own text stays.
        if (SwitchConfig.readdevice(this) == LoadingActivity.K20) {
            text_k22.setText("K20");
        }

        // The starting icons come from the shared connection flag, so they are right before the
        // first report arrives.
        if (Apps.mIsConnect) {
            iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
            iv_battery.setVisibility(View.VISIBLE);
        } else {
            iv_battery.setVisibility(View.GONE);//GONE----不显示任何东西，且在界面中的位置不保留
            iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
        }

        // Without this, status reports would not reach this screen's handler, and the icons would
        // stay as set above.
        Apps.cmdSocket.setHandler(handler);
    }

    /**
     * Stores the saved language name in the shared MainActivity.Language and maps it to a locale.
     * "中文" gives Chinese, "Dutch" gives Dutch for the Netherlands, and any other non-null name
     * gives English. A null name leaves the current configuration unchanged.
     */
    private void setLanguage() {
        MainActivity.Language = SwitchConfig.getDefaultLanguage(this);//获取默认的语言
        if (MainActivity.Language != null) {
            if (MainActivity.Language.equals("中文")) {
                setLanguage(Locale.CHINESE);
            } else if (MainActivity.Language.equals("Dutch")) {
                Locale locale = new Locale("nl", "NL");
                setLanguage(locale);
            } else {
                setLanguage(Locale.ENGLISH);
            }
        }
    }

    /**
     * Overwrites the locale in the app's current Configuration and pushes it back through
     * updateConfiguration. Resources loaded after this call, such as the layout inflated next in
     * onCreate, then use the new language.
     */
    private void setLanguage(Locale ll) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        configuration.locale = ll;
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * 点击事件
     **/
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_Return://返回
                    onBackPressed();
                    break;
                case R.id.iv_to_photo://打开照片回放
                    // finish() comes before startActivity. The new screen still starts, and this
                    // one is not kept behind playback.
                    finish();
                    Intent intent = new Intent(SelectActivity.this, PlaybackActivity.class);
                    // The "flag" extra is "photo" here and "media" in the next case; that value is
                    // the only difference between the two buttons.
                    intent.putExtra("flag", "photo");
                    startActivity(intent);
                    break;
                case R.id.iv_to_media://打开媒体回放
                    finish();
                    Intent intent1 = new Intent(SelectActivity.this, PlaybackActivity.class);
                    intent1.putExtra("flag", "media");
                    startActivity(intent1);
                    break;

            }

        }
    };

    /**
     * Same status handling as ResolutionActivity's handler. It is bound to the creating thread's
     * Looper, and it consumes every message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 40:// 连接丢失计数，累计5次后显示断开
                    // The miss counter is shared through Apps.mReturnHome. The fifth what=40 since
                    // the last reset clears it, sets Apps.mLowPower10 and shows the disconnected
                    // state.
                    Apps.mReturnHome++;
                    if (Apps.mReturnHome >= 5) {
                        Apps.mReturnHome = 0;
                        Apps.mLowPower10 = true;
                        iv_battery.setVisibility(View.GONE);
                        iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
                    }
                    break;
                case 39:// 电量与设备状态上报
                    // The sender must box the level as an Integer for this cast to unbox.
                    int battery = (int) msg.obj;
                    iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
                    if (CmdSocket.newEquipment) {
                        int state = msg.arg1;
                        String binbuf = MainActivity.decimalToBinary(state);
                        // Zero-padding to 8 characters keeps the end offsets below valid; for
                        // example, "1100" becomes "00001100".
                        if (binbuf.length() < 8) {
                            String addzero = "";
                            for (int i = 0; i < 8 - binbuf.length(); i++) {
                                addzero = addzero + "0";
                            }
                            binbuf = addzero + binbuf;
                        }
                        // For "00001100" the fourth character from the right is '1', so
                        // Apps.mLowPower10 keeps its current value.
                        if ("1".equals(binbuf.substring(binbuf.length() - 4, binbuf.length() - 3))) {
                        } else {
                            Apps.mLowPower10 = true;
                        }
                        // With "00001100" the last character is '0', so Apps.mCharging becomes
                        // true and the level picks the icon.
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
                            // Checked from the top, so a level of 20 and a level of 5 both end on
                            // battery_20, while 40 shows battery_30.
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
                    // Every level report restores the battery icon that a disconnect had removed.
                    iv_battery.setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        }
    });

    /**
     * 重写手机返回
     **/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = null;
        // The caller names its own screen in the "activity" extra; a missing extra leaves ac null
        // and falls through to MainActivity.
        String ac = getIntent().getStringExtra("activity");
        finish();
        if (ac != null) {
            // Matches when ac is the same object as the literal or is any suffix of "SetActivity",
            // so "SetActivity" and "Activity" both lead to SetingActivity. Every other value leads
            // to MainActivity.
            if (ac == "SetActivity" || "SetActivity".endsWith(ac)) {
                intent = new Intent(this, SetingActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
        } else {
            intent = new Intent(this, MainActivity.class);
        }

        startActivity(intent);
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getVersion() {
        // Reads versionName from this app's own package entry and adds a "v" prefix. Any exception
        // is printed and "v1.0" is returned instead, so the caller always gets a string.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return "v" + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "v1.0";
    }
}
