/*
 * Shows a swipeable help carousel whose pictures are chosen by the stored device model and
 * language, and keeps a battery and connection indicator up to date from socket messages. onCreate
 * first applies the saved language to the resources, then inflates the layout and builds
 * android.resource URI strings into images1. It hands that list to the banner through setBean,
 * registers the handler with the shared Apps.cmdSocket and sizes the banner. The handler reacts to
 * message codes 39 and 40 by reading and writing shared flags in Apps, and going back starts
 * MainActivity.
 */
package com.ralvator.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.donkingliang.banner.CustomBanner;
import com.jd.doon.R;
import com.ralvator.config.Apps;
import com.ralvator.config.SwitchConfig;
import com.ralvator.nativelibs.CmdSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @Description: 图片轮播
 */
public class HpleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the layout is inflated with strings and drawables for
        // the chosen locale.
        setLanguage();
        setContentView(R.layout.activity_instructions);
        iv_Return = findViewById(R.id.iv_Return);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels; // 屏幕宽度（像素）
        screenHeight = dm.heightPixels; // 屏幕高度（像素）
        iv_Return.setImageResource(R.drawable.actionbar_back3);
        mBanner = findViewById(R.id.banner);
        String Language = SwitchConfig.getDefaultLanguage(HpleActivity.this);
        // Only the K20 model gets the hple_k20 images; any other stored device value falls through
        // to the iv_help set.
        if(SwitchConfig.readdevice(HpleActivity.this)==LoadingActivity.K20){

                // For K20, Dutch gets three pages, while Chinese and the fallback get four.
                if(Language.equals("Dutch")){
                    images1.add(getResourcesUri(R.drawable.hple_k20_1_nl));
                    images1.add(getResourcesUri(R.drawable.hple_k20_2_nl));
                    images1.add(getResourcesUri(R.drawable.hple_k20_3_nl));
                }else if(Language.equals("中文")){
                    images1.add(getResourcesUri(R.drawable.hple_k20_1_zh));
                    images1.add(getResourcesUri(R.drawable.hple_k20_2_zh));
                    images1.add(getResourcesUri(R.drawable.hple_k20_3_zh));
                    images1.add(getResourcesUri(R.drawable.hple_k20_4_zh));
                }else {
                    images1.add(getResourcesUri(R.drawable.hple_k20_1));
                    images1.add(getResourcesUri(R.drawable.hple_k20_2));
                    images1.add(getResourcesUri(R.drawable.hple_k20_3));
                    images1.add(getResourcesUri(R.drawable.hple_k20_4));
                }

        }else{
            // Dutch and Chinese get five pages (help7 to help11); the fallback also adds help12,
            // for six.
            if(Language.equals("Dutch")){
                images1.add(getResourcesUri(R.drawable.iv_help7_nl));
                images1.add(getResourcesUri(R.drawable.iv_help8_nl));
                images1.add(getResourcesUri(R.drawable.iv_help9_nl));
                images1.add(getResourcesUri(R.drawable.iv_help10_nl));
                images1.add(getResourcesUri(R.drawable.iv_help11_nl));
            }else if(Language.equals("中文")){
                images1.add(getResourcesUri(R.drawable.iv_help7_zh));
                images1.add(getResourcesUri(R.drawable.iv_help8_zh));
                images1.add(getResourcesUri(R.drawable.iv_help9_zh));
                images1.add(getResourcesUri(R.drawable.iv_help10_zh));
                images1.add(getResourcesUri(R.drawable.iv_help11_zh));
            }else {
                images1.add(getResourcesUri(R.drawable.iv_help7));
                images1.add(getResourcesUri(R.drawable.iv_help8));
                images1.add(getResourcesUri(R.drawable.iv_help9));
                images1.add(getResourcesUri(R.drawable.iv_help10));
                images1.add(getResourcesUri(R.drawable.iv_help11));
                images1.add(getResourcesUri(R.drawable.iv_help12));
            }

        }
        setBean(images1);
        iv_Return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        iv_battery = findViewById(R.id.iv_battery);
        iv_wifi_state = findViewById(R.id.iv_wifi_state);
        // Sets the starting indicator state from the shared connection flag; later handler
        // messages overwrite it.
        if (Apps.mIsConnect) {
            iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
            iv_battery.setVisibility(View.VISIBLE);
        } else {
            iv_battery.setVisibility(View.GONE);
            iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
        }

        // Socket messages now reach this activity's handler, which updates iv_battery and
        // iv_wifi_state, so both views must already be found above.
        Apps.cmdSocket.setHandler(handler);
        // Banner height is the screen width times 1.3922. For example, 1080 px gives (int)
        // 1503.576 = 1503 px. The banner is placed below the logo view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth*1.3922));
        layoutParams.addRule(RelativeLayout.BELOW,R.id.iamge_logo );
        mBanner.setLayoutParams(layoutParams);


    }


    /**
     * Each page is a plain ImageView stretched with FIT_XY, and Glide loads the page's URI string
     * into it. stopTurning is called on the banner that setPages returns.
     */
    private void setBean(ArrayList<String> beans) {
        mBanner.setPages(new CustomBanner.ViewCreator<String>() {
            @Override
            public View createView(Context context, int position) {
                ImageView imageView=new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return imageView;
            }
            @Override
            public void updateUI(Context context, View view, int position, String entity) {
                Glide.with(context).load(entity).into((ImageView)view);
            }
        }, beans).stopTurning();

    }
    private String getResourcesUri(@DrawableRes int id) {
        Resources resources = getResources();
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(id) + "/" +
                resources.getResourceTypeName(id) + "/" +
                resources.getResourceEntryName(id);
    }
    /**
     * Also stores the language in the static MainActivity.Language. A null value leaves the locale
     * untouched; "中文" maps to Chinese, "Dutch" to nl_NL, and anything else to English.
     */
    private void setLanguage() {
        MainActivity.Language = SwitchConfig.getDefaultLanguage(HpleActivity.this);
        if (MainActivity.Language != null) {
            if (MainActivity.Language.equals("中文")) {
                setLanguage(Locale.CHINESE);
            } else if (MainActivity.Language.equals("Dutch")) {
                Locale dutch = new Locale("nl", "NL");
                setLanguage(dutch);
            } else {
                setLanguage(Locale.ENGLISH);
            }
        }
    }

    /**
     * Changes the Resources' own Configuration object in place and pushes it with
     * updateConfiguration, so resources read afterwards through it use the new locale.
     */
    private void setLanguage(Locale locale) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity.
     * Returning true marks every message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // battery level in obj, state bits in arg1
                case 39:
                    // obj must hold an Integer percentage; it is unboxed by the cast.
                    int Battery = (int) message.obj;
                    iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
                    if (CmdSocket.newEquipment) {
                        int state = message.arg1;
                        String strState = MainActivity.decimalToBinary(state);
                        // left-pad the state bits to 8 digits
                        String str = "";
                        if (strState.length() < 8) {
                            // strState is not reassigned until after the loop, so exactly 8 minus
                            // its length zeros are added. For example, "101" becomes "00000101".
                            for (int i = 0; i < 8 - strState.length(); i++) {
                                str = str + "0";
                            }
                            strState = str + strState;
                        }
                        // Reads the fourth character from the right. If it is not '1', the shared
                        // low-power flag is set; for "00000101" that character is '0', so the flag
                        // is set.
                        if(!"1".equals(strState.substring(strState.length()-4,strState.length()-3))){
                            Apps.mLowPower10=true;
                        }
                        // A '1' in the rightmost place clears mCharging and shows the charge icon.
                        // Both branches of the second-bit test set the same image, so that bit
                        // does not change the display.
                        if ("1".equals(strState.substring(strState.length() - 1))) {
                            Apps.mCharging = false;
                            iv_battery.setImageResource(R.drawable.battery_charge);
                            if ("1".equals(strState.substring(strState.length() - 2, strState.length() - 1))) {
                                iv_battery.setImageResource(R.drawable.battery_charge);
                            } else {
                                iv_battery.setImageResource(R.drawable.battery_charge);
                            }
                        } else {
                            // With the rightmost bit '0', mCharging is set and the icon follows
                            // the level. At 90 or more it shows battery_100, at 80 battery_80, at
                            // 60 battery_60 and at 40 battery_30; anything lower shows battery_20.
                            // For example, 45 shows battery_30.
                            Apps.mCharging = true;
                            if (Battery >= 90) {
                                iv_battery.setImageResource(R.drawable.battery_100);
                            } else if (Battery >= 80) {
                                iv_battery.setImageResource(R.drawable.battery_80);
                            } else if (Battery >= 60) {
                                iv_battery.setImageResource(R.drawable.battery_60);
                            } else if (Battery >= 40) {
                                iv_battery.setImageResource(R.drawable.battery_30);
                            }
                            else if (Battery >= 20) {
                                iv_battery.setImageResource(R.drawable.battery_20);
                            }
                            else {
                                iv_battery.setImageResource(R.drawable.battery_20);
                            }
                        }

                    } else {
                        // Equipment without CmdSocket.newEquipment ignores arg1 and uses the same
                        // level thresholds.
                        if (Battery >= 90) {
                            iv_battery.setImageResource(R.drawable.battery_100);
                        } else if (Battery >= 80) {
                            iv_battery.setImageResource(R.drawable.battery_80);
                        } else if (Battery >= 60) {
                            iv_battery.setImageResource(R.drawable.battery_60);
                        } else if (Battery >= 40) {
                            iv_battery.setImageResource(R.drawable.battery_30);
                        }
                        else if (Battery >= 20) {
                            iv_battery.setImageResource(R.drawable.battery_20);
                        }
                        else {
                            iv_battery.setImageResource(R.drawable.battery_20);
                        }
                    }
                    // Every code-39 message shows the battery again, undoing the GONE set on
                    // disconnect.
                    iv_battery.setVisibility(View.VISIBLE);
                    break;
                // after five of these in a row, show the device as disconnected
                case 40:
                    // mReturnHome is a shared counter in Apps. When it reaches 5 it is reset to 0,
                    // the low-power flag is set, the battery is hidden and the disconnected icon
                    // is shown.
                    Apps.mReturnHome++;
                    if(Apps.mReturnHome>=5){
                        Apps.mReturnHome=0;
                        Apps.mLowPower10=true;
                        iv_battery.setVisibility(View.GONE);
                        iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
                    }
                    break;
            }
            return true;
        }
    });
    private ImageView iv_Return;
    private int screenWidth;
    private int screenHeight;
    private LinearLayout pointLauoy;
    private List<View> views = new ArrayList<>();
    private ImageView iv_battery, iv_wifi_state;
    private CustomBanner<String> mBanner;
    /**
     * Holds the page URI strings added in onCreate; it is the list passed to the banner.
     */
    ArrayList<String> images1=new ArrayList<>();
    /**
     * Calls finish and then launches a new MainActivity, so going back opens MainActivity instead
     * of only returning to whatever screen lies below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        getIntent().getStringExtra("acticity");
        Intent intent = new Intent(HpleActivity.this, MainActivity.class);
        startActivity(intent);
    }
}
