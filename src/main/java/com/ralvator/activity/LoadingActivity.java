/*
 * Shows a start screen where the user picks a language and one of two device models, then opens
 * the home screen. onCreate binds the views and hands this activity's Handler to the shared
 * command socket. It also starts a static Timer that sends command type 4098 every 500 ms.
 * Messages 39 and 40 reaching the Handler update the Wi-Fi and battery icons. On the first focus
 * gain while the first-run flag is set, an agreement dialog appears: accepting clears the flag and
 * requests missing permissions, and declining finishes the activity. A language choice is saved
 * through SwitchConfig, applied to the resource configuration, and setView then hides the language
 * controls in favour of the model-selection layout.
 */
package com.ralvator.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.doon.R;
import com.ralvator.config.Apps;
import com.ralvator.config.SwitchConfig;
import com.ralvator.images.AgreementDialog;
import com.ralvator.images.PopupMenu;
import com.ralvator.images.QMUITouchableSpan;
import com.ralvator.nativelibs.CmdSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {
    public final static String TAG = "LoadingActivity";
    private ImageView iv_k20,iv_k22,iv_wifi_state,iv_battery,iv_Return,iamge_logo,iv_drop_down,language_back,iamge_logo1;
    private TextView text_language;
    private PopupMenu popupMenu;
    /**
     * Replaced with a new CmdParams on every timer tick, and written from the Timer's background
     * thread rather than the UI thread.
     */
    private CmdSocket.CmdParams mCmdParams;
    private  RelativeLayout select_layou;
    /**
     * Values stored by SwitchConfig.writeDevice and compared with readdevice in onCreate; any
     * stored value other than K20 gets the unselected images.
     */
    public static final int K20 = 1;
    public static final int K22 = 2;
    /**
     * Keeps the agreement dialog from being rebuilt on every focus change; onStop sets it back to
     * true, so the dialog can show again after the activity returns while the first-run flag is
     * still set.
     */
    private boolean isFlag = true;
    /**
     * Requested only after the user accepts the agreement dialog, and only the entries
     * findDeniedPermissions returns.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CHANGE_WIFI_STATE
    };
    /**
     * Matched in onRequestPermissionsResult so results of other requests are ignored.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Set to false once a permission request comes back with a denial; after that, accepting the
     * agreement no longer triggers a new request.
     */
    private boolean isNeedCheck = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Registered before the timer starts, so the socket already holds this Handler when
        // polling begins.
        Apps.cmdSocket.setHandler(handler);
        iv_k20 = findViewById(R.id.iv_k20);
        iv_k22 = findViewById(R.id.iv_k22);
        iv_Return = findViewById(R.id.iv_Return);
        iv_battery = findViewById(R.id.iv_battery);
        iv_wifi_state = findViewById(R.id.iv_wifi_state);
        iamge_logo1 = findViewById(R.id.iamge_logo1);
        iv_drop_down = findViewById(R.id.iv_drop_down);
        language_back = findViewById(R.id.language_back);
        text_language = findViewById(R.id.text_language);
        iamge_logo = findViewById(R.id.iamge_logo);
        select_layou=findViewById(R.id.select_layou);

        String[] abs = getResources().getStringArray(R.array.file_name);
        // Each entry of the file_name array becomes a menu item, and the item's text is what gets
        // saved as the language.
        popupMenu = new PopupMenu(this, abs);
        // The stored model picks the images: K20 shows the selected K20 image with its logo, and
        // every other value shows both plain images and the generic logo.
        if(SwitchConfig.readdevice(this)==K20) {
            iv_k20.setImageResource(R.drawable.iv_k20_select);
            iv_k22.setImageResource(R.drawable.iv_k22_unchecked);
            iamge_logo1.setImageResource(R.drawable.home_k20_logo);
        }else {
            iv_k20.setImageResource(R.drawable.iv_k20);
            iv_k22.setImageResource(R.drawable.iv_k22);
            iamge_logo1.setImageResource(R.drawable.iv_device_logo);
        }
        iv_k20.setOnClickListener(onClickListener);
        iv_k22.setOnClickListener(onClickListener);
        iv_Return.setOnClickListener(onClickListener);
        iv_battery.setOnClickListener(onClickListener);
        iv_wifi_state.setOnClickListener(onClickListener);
        iv_drop_down.setOnClickListener(onClickListener);
        language_back.setOnClickListener(onClickListener);

        // Initial icons come from the shared connection flag; the battery stays hidden until
        // message 39 arrives.
        if (Apps.mIsConnect) {
            iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
            iv_battery.setVisibility(View.VISIBLE);
        } else {
            iv_battery.setVisibility(View.GONE);
            iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
        }
        // The label starts as English on every create, whatever language is stored.
        String value = "English";
        text_language.setText(value);

        // Poll the device status every 500 ms
        if (timer == null) {
            // The timer is static, so only the first instance whose onCreate runs with a null
            // field creates it; later instances reuse the running one. It first fires after 500 ms
            // and then repeats every 500 ms.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    mCmdParams = Apps.cmdSocket.new CmdParams();
                    mCmdParams.cmdType = 4098;
                    Apps.cmdSocket.sendCommand(mCmdParams);
                }
            }, 500,500);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Both the stored first-run flag and isFlag must be true; isFlag is cleared at once so
        // further focus changes do not stack dialogs.
        if (SwitchConfig.readFirst(this) && isFlag) {
            isFlag = false;
            // The dialog text is str_Privacy1 with its link phrases styled by generateSp, and the
            // two buttons get fixed labels.
            AgreementDialog agreementDialog = new AgreementDialog(LoadingActivity.this, generateSp(getResources().getString(R.string.str_Privacy1)), null, getResources().getString(R.string.str_Privacy)).setBtName("同意", "不同意");
            agreementDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch ((v.getId())) {
                        // Declining closes the activity without saving anything.
                        case R.id.tv_dialog_no:
                            finish();
                            break;
                        case R.id.tv_dialog_ok:
                            // The flag is saved as false before the permission request, so
                            // readFirst returns false and the dialog does not come back on later
                            // focus changes.
                            SwitchConfig.writeFirst(LoadingActivity.this, false);
                            if (isNeedCheck) {
                                checkPermissions(needPermissions);
                            }
                            break;
                    }
                }
            }).show();

        }

    }

    //设置不同的颜色
    private SpannableString generateSp(String text) {
        // Two phrases are highlighted: a fixed agreement title and the str_Privacy string, which
        // is also the dialog title.
        String high_light_1 = "《用户协议》";
        String high_light_2 = getResources().getString(R.string.str_Privacy);

        SpannableString sp = new SpannableString(text);
        int start = 0;
        // Finds every occurrence of the first phrase, resuming each search at the end of the
        // previous match so matches never overlap; e.g. a match at index 10 of length 6 spans
        // 10..16 and the next search starts at 16.
        while (true) {
            int indexOf1 = text.indexOf(high_light_1, start);
            if (indexOf1 > -1) {

                int end = indexOf1 + high_light_1.length();
                // The span colours the phrase blue with white as its other colour pair; clicking
                // this phrase does nothing.
                sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue), getResources().getColor(R.color.blue), getResources().getColor(R.color.white), getResources().getColor(R.color.white)) {

                    @Override
                    public void onSpanClick(View widget) {
                    }
                }, indexOf1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                start = end;
            } else {
                break;
            }
        }

        start = 0;
        // Same scan for the policy title; each match gets a span whose click opens PolicyActivity.
        while (true) {
            int indexOf2 = text.indexOf(high_light_2, start);
            if (indexOf2 > -1) {
                int end = indexOf2 + high_light_2.length();
                sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue), getResources().getColor(R.color.blue), getResources().getColor(R.color.white), getResources().getColor(R.color.white)) {

                    @Override
                    public void onSpanClick(View widget) {

                        startIntent(LoadingActivity.this, PolicyActivity.class);
                    }
                }, indexOf2, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                start = end;
            } else {
                break;
            }
        }

        return sp;
    }

    private void startIntent(Activity activity, Class<?> cls) {
        // This activity finishes before the target starts, so going back from the target does not
        // return here; the target gets the extra "activity" = 1.
        finish();
        Intent intent = new Intent(activity, cls);
        intent.putExtra("activity", 1);
        startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The model buttons store their model and go home, iv_Return opens the policy screen,
            // and the two language controls set and apply a language.
            switch (view.getId()) {
                case R.id.iv_k20:
                    SwitchConfig.writeDevice(LoadingActivity.this,K20);
                    startHomeActivity();
                    break;
                case R.id.iv_k22:
                    SwitchConfig.writeDevice(LoadingActivity.this,K22);
                    startHomeActivity();
                    break;
                case R.id.iv_Return:
                    startIntent(LoadingActivity.this, PolicyActivity.class);
                    break;
                case R.id.iv_drop_down:
                    // The popup is anchored at language_back, and its item listener is set again
                    // on every opening; picking an item saves its text, applies the locale,
                    // dismisses the menu and refreshes the views.
                    popupMenu.showLocation(R.id.language_back);
                    popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
                        @Override
                        public void onClick(PopupMenu.MENUITEM menuitem, String id) {
                            text_language.setText(id);
                            SwitchConfig.setDefaultLanguage(LoadingActivity.this,id);
                            setLanguage();
                            popupMenu.dismiss();
                            setView();
                        }
                    });
                    break;
                case R.id.language_back:
                    // Tapping language_back selects English directly, without the menu, and
                    // applies it the same way.
                    String value = "English";
                    text_language.setText(value);
                    SwitchConfig.setDefaultLanguage(LoadingActivity.this,value);
                    setLanguage();
                    setView();
                    break;
            }
        }
    };

    private static Timer timer = null;

    private void stopTimer() {
        if (timer != null) {
            // The field keeps the cancelled Timer afterwards, so onCreate's null check will not
            // create a new one.
            timer.cancel();
        }
    }
    /**
     * Returns the display name of the device's country. On API 24 and up it uses the first locale
     * in the configuration.
     */
    public String getDeviceCountry(){
        Locale aLocale;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            aLocale = getResources().getConfiguration().getLocales().get(0);
        }else{
            aLocale = Locale.getDefault();
        }
        return aLocale.getDisplayCountry();
    }
    private void setView() {
        // Copies the stored language into the static MainActivity.Language for other screens to
        // read; the text "null" counts as no language chosen.
        MainActivity.Language = SwitchConfig.getDefaultLanguage(LoadingActivity.this);
        if (MainActivity.Language != "null" && !"null".equals(MainActivity.Language)) {
            Log.e(TAG, "Language````" + MainActivity.Language);
            language_back.setVisibility(View.GONE);
            iv_drop_down.setVisibility(View.GONE);
            text_language.setVisibility(View.GONE);
            iamge_logo.setVisibility(View.GONE);
            // Once a language is chosen, the language row and logo are hidden and the
            // model-selection layout is shown; the other branch does not touch select_layou.
            select_layou.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "Language" + MainActivity.Language);
            language_back.setVisibility(View.VISIBLE);
            iv_drop_down.setVisibility(View.VISIBLE);
            text_language.setVisibility(View.VISIBLE);
            iamge_logo.setVisibility(View.VISIBLE);
        }
    }

    private void setLanguage(){
        MainActivity.Language = SwitchConfig.getDefaultLanguage(this);
        // The first literal selects Locale.CHINESE and "Dutch" selects nl_NL; any other non-null
        // value falls back to English, and null leaves the configuration unchanged.
        if (MainActivity.Language != null) {
            if (MainActivity.Language.equals("中文")) {
                setLanguage(Locale.CHINESE);
            } else if (MainActivity.Language.equals("Dutch")) {
                Locale locale = new Locale("nl","NL");
                setLanguage(locale);
            } else {
                setLanguage(Locale.ENGLISH);
            }
        }
    }

    private void setLanguage(Locale locale) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Changes the Configuration object owned by Resources and pushes it back, so later
        // resource lookups use the new locale while already inflated views keep their current
        // text.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, dm);
    }
    private void startHomeActivity(){
        Intent intent = new Intent(this,HomePagerActivity.class);
        startActivity(intent);
        // Finishing after starting the home screen removes this screen from the back stack.
        finish();
    }
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 39:
                    int Battery;
                    // msg.obj is unboxed to an int battery level, so it must hold an Integer.
                    Battery = (int) msg.obj;
                    iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
                    if (CmdSocket.newEquipment == true) {
                        // arg1 carries state bits as a binary string, left-padded to 8 characters;
                        // e.g. arg1 = 5 gives "101" and then "00000101". Each check below reads
                        // one character counted from the right, with the last character as bit 0.
                        String strState = MainActivity.decimalToBinary(msg.arg1);
                        // Left-pad the state bits to 8 characters
                        if (strState.length() < 8) {
                            String str = "";
                            for (int i = 0; i < 8 - strState.length(); i++) {
                                str = str + "0";
                            }
                            strState = str + strState;
                        }
                        Log.e(TAG, "strState" + strState);
                        if ("1".equals(strState.substring(strState.length() - 8, strState.length() - 7))) {
                        }
                        if ("1".equals(strState.substring(strState.length() - 5, strState.length() - 4))) {
                        }
                        // Bit 3 being anything but 1 sets the shared low-power flag; with
                        // "00000101" that bit is 0, so the flag is set.
                        if (!"1".equals(strState.substring(strState.length() - 4, strState.length() - 3))) {
                            Apps.mLowPower10 = true;
                        }
                        if ("1".equals(strState.substring(strState.length() - 3, strState.length() - 2))) {
                        }

                        // Bit 0 equal to 1 marks not charging and always shows the charge icon; 0
                        // marks charging and picks the icon from the level below.
                        if ("1".equals(strState.substring(strState.length() - 1))) {
                            // 非充电状态
                            Apps.mCharging = false;//表示未充电
                            iv_battery.setImageResource(R.drawable.battery_charge);
                            if ("1".equals(strState.substring(strState.length() - 2, strState.length() - 1))) {
                                iv_battery.setImageResource(R.drawable.battery_charge);
                            } else {
                                iv_battery.setImageResource(R.drawable.battery_charge);
                            }
                        } else {
                            // 充电状态
                            Apps.mCharging = true;//表示充电
                            // Thresholds: 90 and up shows battery_100, 80-89 battery_80, 60-79
                            // battery_60, 40-59 battery_30, below 40 battery_20; e.g. a level of
                            // 45 shows battery_30.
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
                    } else {
                        // Devices without the new-equipment flag skip the state bits and use the
                        // same level thresholds.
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
                    // The battery icon is shown after any message 39, whatever branch picked the
                    // image.
                    iv_battery.setVisibility(View.VISIBLE);
                    break;
                case 40:
                    // The counter lives in Apps and is only reset here; on the fifth message 40
                    // the activity sets a fixed Wi-Fi name, raises the low-power flag, hides the
                    // battery and shows the disconnected icon.
                    Apps.mReturnHome++;
                    if (Apps.mReturnHome >= 5) {
                        HomePagerActivity.wifiname = "k22-XXXX";
                        Apps.mReturnHome = 0;
                        Apps.mLowPower10 = true;
                        iv_battery.setVisibility(View.GONE);
                        iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
                    }
                    break;
            }
            // Returning true marks every message as handled, including unknown ones.
            return true;
        }
    });
    protected void onStop() {
        super.onStop();
        // Lets onWindowFocusChanged show the agreement dialog again after the activity comes back
        // to the foreground.
        isFlag = true;
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        // When nothing needs requesting the list is empty and no system dialog appears.
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is listed when it is not granted, or when the system says a rationale
            // should be shown for it.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Any non-granted result gives false; an empty array gives true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                // A single denial is enough to show the settings prompt and stop further automatic
                // requests.
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.str_tips));
        builder.setMessage(getString(R.string.str_Settings));
        builder.setNegativeButton(getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(getString(R.string.str_Setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        // Not cancelable, so the prompt closes only through one of its two buttons; Cancel just
        // dismisses it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings screen at this app's own details page, where
        // permissions can be granted by hand.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
