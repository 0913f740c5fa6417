/*
 * Shows the app's home screen: it applies the saved language before inflating the layout, sizes
 * views from the screen metrics, and routes taps to other screens or to the system Wi-Fi settings.
 * Connection and battery state arrive as messages 39 and 40 on a main-thread handler that onCreate
 * hands to Apps.cmdSocket. These messages update the isConnect flag, the static wifiname and the
 * Wi-Fi, SSID and battery icons. While the activity is resumed on API levels above M, a
 * connectivity receiver keeps the process bound to a Wi-Fi network through bindNetworkToWiFi and
 * unbindNetwork. Those two methods share a static ConnectivityManager and a static pending
 * request.
 */
package com.ralvator.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.jd.doon.R;
import com.ralvator.config.AlbumNotifyHelper;
import com.ralvator.config.Apps;
import com.ralvator.config.SwitchConfig;
import com.ralvator.images.ConnectHUD;
import com.ralvator.nativelibs.CmdSocket;
import com.ralvator.nativelibs.NativeLibs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

public class HomePagerActivity extends CheckPermissonActivity{

    private ImageView iv_start;
    private ImageView iv_set;
    private ImageView iv_help;
    public static final String IP = "192.168.10.123";
    private static Timer timer = null;

    private ImageView iv_to_start;
    private ImageView iv_to_help;
    private ImageView iv_to_main;
    private ImageView iv_Return;
    private ImageView iv_wifi_state;

    private RelativeLayout layout_to_main;
    private int[] images = {R.drawable.iv_home_logo3, R.drawable.iv_home_logo2};
    private List<View> views = new ArrayList<>();
    private List<ImageView> mImageViewList;
    private TextView text_version;
    private TextView text_ltd;

    private int[] mImageIds;
    private String[] mBannerCaption;
    private int mPageCount;

    private int currentIndex;// 当前视图项索引
    private int mRealIndex;
    private int mPreviousIndex;
    private int count;
    private TextView tv_version;
    private TextView text_wifiName;
    private ImageView iv_home_seting;
    private ImageView iv_battery;
    private CmdSocket.CmdParams mCmdParams;
    private ConnectHUD connectHUD;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断语言
        setLanguage();
        // setLanguage ran just above, so the layout inflated here resolves its strings under the
        // saved locale; swapping the two calls would inflate with the old locale.
        setContentView(R.layout.activity_homepage);
        // 获取当前屏幕
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Raw pixel sizes of the display; the layout arithmetic below scales from these, with
        // examples here using a 1080x1920 screen.
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;


        iv_start = findViewById(R.id.iv_start);
        iv_set = findViewById(R.id.iv_set);
        iv_help = findViewById(R.id.iv_help);
        iv_to_start = findViewById(R.id.iv_to_start);
        iv_battery = findViewById(R.id.iv_battery);

        iv_wifi_state = findViewById(R.id.iv_wifi_state);
        layout_to_main = findViewById(R.id.layout_to_main);
        iv_home_seting = findViewById(R.id.iv_home_seting);
        iv_Return = findViewById(R.id.iv_Return);

        text_version = findViewById(R.id.text_version);
        text_wifiName = findViewById(R.id.text_wifiName);
        text_ltd = findViewById(R.id.text_ltd);


        iv_battery.setOnClickListener(onClickListener);
        iv_wifi_state.setOnClickListener(onClickListener);

        iv_start.setOnClickListener(onClickListener);
        iv_to_start.setOnClickListener(onClickListener);
        iv_set.setOnClickListener(onClickListener);
        iv_help.setOnClickListener(onClickListener);
        layout_to_main.setOnClickListener(onClickListener);
        iv_Return.setOnClickListener(onClickListener);
        iv_home_seting.setOnClickListener(onClickListener);

        // Gives the shared command socket this activity's handler, whose handleMessage reacts to
        // messages 39 and 40.
        Apps.cmdSocket.setHandler(handler);

        text_version.setText(getResources().getString(R.string.txt_version) + SwitchConfig.getVersion(this));
        // K20 devices get their own background for the layout_to_main panel; any other value from
        // readdevice gets the default one.
        if (SwitchConfig.readdevice(this) == LoadingActivity.K20) {
            layout_to_main.setBackgroundResource(R.drawable.iv_home_back_k20);
        } else {
            layout_to_main.setBackgroundResource(R.drawable.iv_home_back);
        }
        // Initial icons come from the global connection flag; handleMessage changes them later as
        // messages arrive.
        if (Apps.mIsConnect) {
            iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
            iv_battery.setVisibility(View.VISIBLE);
        } else {
            iv_battery.setVisibility(View.GONE);
            iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
        }

        // iv_start becomes a square of screenWidth/2.5 (1080 gives 432 px); its top margin divides
        // screenHeight by 4 in integers before multiplying, so 1920 gives 480 * 2.5 = 1200.
        LayoutParams rlp2 = new LayoutParams((int) (screenWidth / 2.5), (int) (screenWidth / 2.5));
        rlp2.topMargin = (int) (screenHeight / 4 * 2.5);
        rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv_start.setLayoutParams(rlp2);
        LayoutParams rlp21 = new LayoutParams((int) (screenWidth / 4 * 3.5), (int) (screenHeight / 7 * 3.2));
        rlp21.addRule(RelativeLayout.BELOW, R.id.iamge_logo);
        rlp21.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // One full-stretch ImageView per drawable id, so views and count end up with two entries.
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY); //自适应图片拉伸变形
            imageView.setImageResource(images[i]);
            views.add(imageView);
        }
        count = views.size();


        tv_version = findViewById(R.id.tv_version);
        tv_version.setText("软件版本V:"+ getVersionName(this));
        // layout_to_main is 90% of the screen width wide and 40% of it tall, placed a quarter of
        // the screen down: 1080x1920 gives 972x432 at top 480.
        LayoutParams rlp22 = new LayoutParams((int) (screenWidth * 0.9), (int) ((screenWidth / 2) * 0.8));
        rlp22.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp22.topMargin = screenHeight / 4;
        layout_to_main.setLayoutParams(rlp22);
        // Posted so it runs after the first layout pass, when layout_to_main has its real width
        // and height; read directly in onCreate, these would still be 0.
        layout_to_main.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.Language = SwitchConfig.getDefaultLanguage(HomePagerActivity.this);
                LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Chinese text sits higher in the panel: a 432 px panel gives a top margin of 172
                // for 中文 and 207 for other languages, and a 972 px width gives a left margin of
                // 335.
                if(MainActivity.Language.equals("中文")) {
                    rlp.topMargin = (int) (layout_to_main.getHeight() / 2.5);
                }else {
                    rlp.topMargin = (int) (layout_to_main.getHeight() / 2.08);
                }
                rlp.leftMargin = (int) (layout_to_main.getWidth() / 2.9);
                text_wifiName.setLayoutParams(rlp);
                RelativeLayout.LayoutParams rlp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Places text_version two thirds down the screen (1280 on a 1920 px screen), with
                // text_ltd 20 px below it.
                rlp1.topMargin = (int) (screenHeight / 1.5);
                rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                text_version.setLayoutParams(rlp1);
                rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.BELOW, R.id.text_version);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.topMargin = 20;
                text_ltd.setLayoutParams(rlp);
            }
        });
        // Compared with the default both by reference and by content; only a different name is
        // shown.
        if(wifiname != "k22-XXXX" && ! "k22-XXXX".equals(wifiname)) {
            text_wifiName.setText(wifiname);
            text_wifiName.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reads versionName of this app's own package; it returns null if the lookup fails, which then
     * shows as the text null in tv_version.
     */
    public String getVersionName(Context context) {
        //获取包管理器
        PackageManager pm = context.getPackageManager();
        //获取包信息
        String versionName=null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            //返回版本号
             versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * Maps the saved language name to a locale: 中文 to Chinese, Dutch to nl_NL, any other non-null
     * value to English. A null name leaves the current configuration as it is.
     */
    private void setLanguage() {
        MainActivity.Language = SwitchConfig.getDefaultLanguage(this);
        if (MainActivity.Language != null) {
            if (MainActivity.Language.equals("中文")) {
                setLanguage(Locale.CHINESE);
            }else if(MainActivity.Language.equals("Dutch")){
                Locale dutch = new Locale("nl", "NL");
                setLanguage(dutch);
            }else {
                setLanguage(Locale.ENGLISH);
            }
        }
    }

    /**
     * 设置语言
     *
     * @param ll
     */
    private void setLanguage(Locale ll) {
        // Writes the locale into this activity's Resources configuration in place, so strings
        // loaded afterwards, including the layout inflated in onCreate, use it.
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = ll;
        resources.updateConfiguration(config, dm);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button id maps to one destination; ids not listed here do nothing.
            switch (v.getId()) {
                case R.id.iv_start:
                    // iv_start tests the instance flag, which starts from Apps.mIsConnect and then
                    // follows messages 39 and 40. layout_to_main below tests Apps.mIsConnect.
                    if(isConnect) {
                        startIntent(HomePagerActivity.this, MainActivity.class);
                    }else {
                        connectHUD = new ConnectHUD(HomePagerActivity.this);
                        connectHUD.show();
                        connectHUD.setCancelable(true);
                    }
                    break;
                case R.id.iv_home_seting:
                    // Opens the system Wi-Fi settings without finishing this activity, unlike the
                    // startIntent targets.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;
                case R.id.iv_set:
                    startIntent(HomePagerActivity.this, SetingActivity.class);
                    break;
                case R.id.iv_help:
                    startIntent(HomePagerActivity.this, PlaybackActivity.class);
                    break;
                case R.id.layout_to_main:
                    if(Apps.mIsConnect) {
                        startIntent(HomePagerActivity.this, MainActivity.class);
                    }else {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                    break;
                case R.id.iv_Return:
                    startIntent(HomePagerActivity.this, PolicyActivity.class);
                    break;
            }
        }
    };
    /**
     * Static, so the last SSID survives across instances of this activity; the default value means
     * no SSID is known and keeps text_wifiName hidden.
     */
    public static String wifiname = "k22-XXXX";
    /**
     * Instance field, so a new instance starts again from Apps.mIsConnect rather than from the
     * last message seen.
     */
    private boolean isConnect = Apps.mIsConnect;

    /**
     * Built during field initialization on the thread that constructs the activity, so its
     * callback runs there and can touch views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 39 : {
                    // msg.obj must hold an Integer battery level, since a null or any other type
                    // makes the cast below throw.
                    isConnect = true;
                    int battery = (int) msg.obj;
                    iv_wifi_state.setImageResource(R.drawable.iv_wifi_connect);
                    // getSSID returns the name wrapped in double quotes, so they are stripped
                    // before it is displayed and stored in the static wifiname.
                    wifiname = getConnectWifiSsid().replace("\"", "");
                    text_wifiName.setText(wifiname);
                    text_wifiName.setVisibility(View.VISIBLE);
                    // newEquipment devices also send status bits in arg1; for other devices only
                    // the battery level in the else branch picks the icon.
                    if (CmdSocket.newEquipment) {
                        String str = MainActivity.decimalToBinary(msg.arg1);
                        String addzero = "";
                        // 状态位补齐到8位
                        if (str.length() < 8) {
                            for (int i = 0; i < 8 - str.length(); i++) {
                                addzero += "0";
                            }
                            str = addzero + str;
                        }
                        Log.e(AlbumNotifyHelper.TAG, "strState" + str);
                        if ("1".equals(str.substring(str.length() - 8, str.length() - 7))) {
                        }
                        if ("1".equals(str.substring(str.length() - 5, str.length() - 4))) {

                        }
                        // Offsets count from the right end; when the fourth character from the
                        // right is anything but 1, the shared mLowPower10 flag is set, and nothing
                        // in this class clears it.
                        if (!"1".equals(str.substring(str.length() - 4, str.length() - 3))) {
                            Apps.mLowPower10 = true;
                        }
                        if ("1".equals(str.substring(str.length() - 3, str.length() - 2))) {

                        }
                        // A 1 in the rightmost character selects the charge icon and sets
                        // Apps.mCharging to false, whatever the second character from the right
                        // holds.
                        if ("1".equals(str.substring(str.length() - 1))) {
                            Apps.mCharging = false;
                            iv_battery.setImageResource(R.drawable.battery_charge);
                            if ("1".equals(str.substring(str.length() - 2, str.length() - 1))) {
                                iv_battery.setImageResource(R.drawable.battery_charge);
                            } else {
                                iv_battery.setImageResource(R.drawable.battery_charge);
                            }
                        } else {
                            Apps.mCharging = true;
                            // Otherwise the level picks an icon by threshold: 90 and up
                            // battery_100, 80 to 89 battery_80, 60 to 79 battery_60, 40 to 59
                            // battery_30, anything lower battery_20; a level of 45 shows
                            // battery_30.
                            if (battery >= 90) {
                                iv_battery.setImageResource(R.drawable.battery_100);

                            }else if(battery >= 80){
                                iv_battery.setImageResource(R.drawable.battery_80);
                            } else if (battery >= 60) {
                                iv_battery.setImageResource(R.drawable.battery_60);

                            } else if (battery >= 40) {
                                iv_battery.setImageResource(R.drawable.battery_30);

                            } else if (battery >= 20) {
                                iv_battery.setImageResource(R.drawable.battery_20);

                            } else {
                                iv_battery.setImageResource(R.drawable.battery_20);
                            }
                        }
                    } else {
                        // Same thresholds as above, used for devices without the status bits.
                        if (battery >= 90) {
                            iv_battery.setImageResource(R.drawable.battery_100);
                        }else if(battery >= 80) {
                            iv_battery.setImageResource(R.drawable.battery_80);
                        }else if (battery >= 60) {
                            iv_battery.setImageResource(R.drawable.battery_60);
                        } else if (battery >= 40) {
                            iv_battery.setImageResource(R.drawable.battery_30);
                        } else if (battery >= 20) {
                            iv_battery.setImageResource(R.drawable.battery_20);
                        } else {
                            iv_battery.setImageResource(R.drawable.battery_20);

                        }
                    }
                    iv_battery.setVisibility(View.VISIBLE);
                }
                break;
                case 40 : {
                    // Message 40 clears isConnect at once but resets the UI only when
                    // Apps.mReturnHome reaches 5, so starting from 0 the first four deliveries
                    // leave the SSID, battery and Wi-Fi icons showing; the counter then restarts
                    // at 0.
                    isConnect = false;
                    Apps.mReturnHome++;
                    if(Apps.mReturnHome >= 5) {
                        wifiname = "k22-XXXX";
                        Apps.mReturnHome = 0;
                        Apps.mLowPower10 = true;
                        text_wifiName.setVisibility(View.GONE);
                        iv_battery.setVisibility(View.GONE);
                        iv_wifi_state.setImageResource(R.drawable.iv_disconnect);
                    }
                break;
                }
            }
            // Returning true marks every message as handled, including unlisted codes, so the
            // Handler's own handleMessage is never reached.
            return true;
        }
    });


    private boolean threadRunning = false;

    /**
     * Polls nativeCmdGetRemoteVersion every 200 ms on a new thread until threadRunning is cleared.
     * It posts 0x1038 when the first three digits are 714 (714123 gives 714) and 0x1039 otherwise,
     * zero included. Each call starts another thread that shares the same flag.
     */
    public void startRunKeyThread() {
        threadRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (threadRunning) {
                    int  key_value =  NativeLibs.nativeCmdGetRemoteVersion();
                    Log.e("version","version" + key_value);

                    if (key_value != 0) {
                        String version = String.valueOf(key_value).substring(0, 3);
                        if (version != "714" && !"714".equals(version)) {
                            handler.sendEmptyMessage(0x1039);
                        } else {
                            handler.sendEmptyMessage(0x1038);
                        }
                    } else {
                        handler.sendEmptyMessage(0x1039);
                    }
                    msleep(200);

                }
            }
        }).start();
    }

    /**
     * Only clears the flag; the polling thread leaves after its current native call and sleep, so
     * up to about 200 ms plus that call can still pass.
     */
    public void stopRunKeyThread() {
        threadRunning = false;
    }

    /**
     * Interrupts are logged and swallowed, so an interrupted poll thread keeps looping while
     * threadRunning is true.
     */
    private void msleep(int millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("SelectActivity", "onStart");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the command socket's own key thread, not this class's startRunKeyThread.
        Apps.cmdSocket.startRunKeyThread();
        // Strictly greater than M, so API 24 and up; on lower levels no binding or receiver is set
        // up here.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            bindNetworkToWiFi(getApplicationContext());
            initReceiver();
        }
    }

    /**
     * The receiver that onResume registered is released here, so each resume registers it once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Must match the onResume condition exactly, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            unregisterReceiver(netReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void startIntent(Activity activity, Class<?> cls) {
        // Finishes this activity before starting the next, so it leaves the back stack; every
        // target receives the extra activity = 1.
        finish();
        Intent intent = new Intent(activity, cls);
        intent.putExtra("activity", 1);//可以传递简单的数据类型
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Returns the four-letter text null, not a null reference, when the key is absent.
     */
    private String getDefaultLanguage() {
        SharedPreferences shared = getSharedPreferences("DefaultLanguage", MODE_PRIVATE);
        return shared.getString("DefaultLanguage", "null");
    }

    //当前最新的网络连接方式
    BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only CONNECTIVITY_ACTION is acted on; the other registered actions reach onReceive
            // and are ignored.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Every branch below, and the no-network case, unbinds and then requests Wi-Fi
                // again; the network type only changes what is logged.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    int type = networkInfo.getType();
                    String name = networkInfo.getTypeName();
                    Log.e(AlbumNotifyHelper.TAG, "Name:" + name);
                    switch (type) {
                        //数据连接
                        case ConnectivityManager.TYPE_MOBILE:
                            Log.d(AlbumNotifyHelper.TAG, "有网络:" + name);
                            unbindNetwork();
                            bindNetworkToWiFi(getApplicationContext());
                            break;
                        //wifi连接
                        case ConnectivityManager.TYPE_WIFI:
                            Log.d(AlbumNotifyHelper.TAG, "wifi:" + name);
                            unbindNetwork();
                            bindNetworkToWiFi(getApplicationContext());
                            break;

                        //以太网连接
                        case ConnectivityManager.TYPE_ETHERNET:
                            Log.d(AlbumNotifyHelper.TAG, "有网络:" + name);
                            unbindNetwork();
                            bindNetworkToWiFi(getApplicationContext());
                            break;
                        default:
                            break;
                    }
                } else {
                    Log.d(AlbumNotifyHelper.TAG, "无网络");
                    unbindNetwork();
                    bindNetworkToWiFi(getApplicationContext());
                }
            }
        }
    };

    /**
     * Turns Wi-Fi on if it is off, then returns the DHCP gateway address as dotted text.
     */
    public String getIp(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
        return intToIp(dhcpinfo.gateway);
    }


    /**
     * The int holds the first octet in its low byte: 0x010AA8C0 gives 192.168.10.1. In the last
     * term the shift binds before & 0xFF, which masks off the sign extension from >> 24.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    /**
     * Each call registers netReceiver once, so onPause must unregister it before the next onResume
     * registers it again.
     */
    private void initReceiver() {
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        netFilter.addAction("android.net.ethernet.STATE_CHANGE");
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //监听wifi开关状态
        netFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        //监听到wifi连接发生改变
        netFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        netFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(netReceiver, netFilter);
    }

    /**
     * 当前连接的wifi名称
     */
    private String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }
    /**
     * Static and reassigned on every bindNetworkToWiFi call; callbacks and unbindNetwork use
     * whichever instance was stored last, and it stays null until the first call.
     */
    private static ConnectivityManager connectivityManager = null;
    /** The request that bindNetworkToWiFi made and that no network has answered yet. */
    private static final AtomicReference<ConnectivityManager.NetworkCallback> pendingCallback = new AtomicReference<>();

    /**
     * Requests a network with Wi-Fi transport and, once one is available, binds the whole process
     * to it. Sockets then go over Wi-Fi even when another network is the system default. A request
     * still waiting from an earlier call is released first. Below Lollipop this does nothing.
     */
    private void bindNetworkToWiFi(final Context context) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();

            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest request = builder.build();

            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.e("Apps", "Find the network....");
                    // API 23 and up use the instance method, and Lollipop to 22 use the older
                    // static call; both make the network the default for new sockets of this
                    // process.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        connectivityManager.bindProcessToNetwork(network);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }

                    //只连接这个网络一次就解绑回调
                    if (pendingCallback.compareAndSet(this, null)) {
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                }
            };
            // The atomic swap gives each earlier request to exactly one releaser, either this call
            // or that request's own onAvailable, even when both run at once.
            ConnectivityManager.NetworkCallback earlier = pendingCallback.getAndSet(networkCallback);
            if (earlier != null) {
                connectivityManager.unregisterNetworkCallback(earlier);
            }
            //注册网络状态变化的回调
            connectivityManager.requestNetwork(request, networkCallback);
        }
    }

    /**
     * Passes null to clear the process binding so sockets use the system default network again. It
     * does nothing before bindNetworkToWiFi has stored a ConnectivityManager, and it leaves any
     * pending Wi-Fi request registered, which can bind again when answered.
     */
    private void unbindNetwork() {
        if (connectivityManager != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(null);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                }
            }
        }
    }
}
