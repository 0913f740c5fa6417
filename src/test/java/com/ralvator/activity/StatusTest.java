/*
 * Tests how each screen's link and battery icons follow a Device server on loopback port 6666.
 * That server answers the status command with a level and state bits, and the version command with
 * a firmware number. Each test binds a fresh Device before it runs and closes it after. The helper
 * open shows the launch screen and starts the key thread before the screen under test. Tests
 * change the Device's volatile fields between waits, then wait on the drawable names of the two
 * image views or on flags in Apps.
 */
package com.ralvator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.jd.doon.R;
import com.ralvator.Loop;
import com.ralvator.config.Apps;
import com.ralvator.nativelibs.CmdSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.Device;

/** The link and battery icons, fed by the launch screen's status poll and the version thread. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    private Device device;
    private ImageView wifi;
    private ImageView battery;

    @Before
    public void startDevice() throws Exception {
        Loop.resetLink();
        // Level 85, bits 1, version 71402: 71402 / 100 is 714, so by waitForVersion's rule this
        // device counts as new equipment.
        device = new Device(85, 1, 71402);
        device.start();
    }

    @After
    public void stopDevice() throws Exception {
        // close closes the server and joins its thread, which frees port 6666 for the next test's
        // Device.
        device.close();
    }

    /** Opens a screen after the launch screen has started the poll, as from the app's start. */
    private Activity open(Class<? extends Activity> screen) {
        // The launch screen is only created, as at the app's start, which starts the status poll;
        // the screen under test is then fully set up.
        Robolectric.buildActivity(LoadingActivity.class).create();
        Apps.cmdSocket.startRunKeyThread();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        wifi = activity.findViewById(R.id.iv_wifi_state);
        battery = activity.findViewById(R.id.iv_battery);
        return activity;
    }

    /**
     * Every wait also requires iv_wifi_connect, so each use checks that the link is up as well as
     * the battery image.
     */
    private void until(String image) {
        Loop.until(image, () -> battery.getVisibility() == View.VISIBLE && Loop.image(battery).equals(image)
                && Loop.image(wifi).equals("iv_wifi_connect"));
    }

    /**
     * Integer division: 71402 gives 714, so newEquipment must become true; 61000 gives 610, so it
     * must become false.
     */
    private void waitForVersion(int version) {
        device.version = version;
        Loop.until("version " + version, () -> CmdSocket.newEquipment == (version / 100 == 714));
    }

    @Test
    public void everyScreenShowsLinkAndBatteryThenLoss() throws Exception {
        Class<?>[] screens = {LoadingActivity.class, HomePagerActivity.class, SetingActivity.class, HpleActivity.class,
                ResolutionActivity.class, SelectActivity.class, VersionActivity.class};
        for (Class<?> screen : screens) {
            // The constructor binds port 6666, so the old Device must be closed before a new one
            // can bind.
            device.close();
            // Old firmware (610) with level 45 falls between the 59 and 39 rows of levelBands, so
            // the expected image is battery_30.
            device = new Device(45, 0, 61000);
            device.start();
            open(screen.asSubclass(Activity.class));
            until("battery_30");
            device.close();
            Loop.until(screen.getSimpleName() + " shows the loss", () -> Loop.image(wifi).equals("iv_disconnect")
                    && battery.getVisibility() == View.GONE);
        }
    }

    @Test
    public void newDevicesChargingBitShowsChargeOldDevicesShowTheLevel() {
        open(LoadingActivity.class);
        waitForVersion(71402);
        // New firmware with bits 1 shows battery_charge, yet Apps.mCharging stays false.
        until("battery_charge");
        assertFalse(Apps.mCharging);
        // Bits 2 on new firmware shows level 85 as battery_80 and sets mCharging.
        device.bits = 2;
        until("battery_80");
        assertTrue(Apps.mCharging);
        device.bits = 1;
        // With old firmware the same bits 1 no longer shows charge, only the level.
        waitForVersion(61000);
        until("battery_80");
    }

    @Test
    public void levelBands() {
        // Old firmware first, since new firmware with the setup's bits 1 would show battery_charge
        // instead of a level.
        waitForVersion(61000);
        open(HomePagerActivity.class);
        // Pairs of level and expected drawable: 90 and 89 straddle the top edge, and 19 still
        // shows battery_20 like 39.
        int[][] bands = {{90, R.drawable.battery_100}, {89, R.drawable.battery_80}, {79, R.drawable.battery_60},
                {59, R.drawable.battery_30}, {39, R.drawable.battery_20}, {19, R.drawable.battery_20}};
        for (int[] band : bands) {
            device.level = band[0];
            until(battery.getResources().getResourceEntryName(band[1]));
        }
    }

    @Test
    public void stateBitsArePaddedAndTheFourthFromTheEndClearsLowPower() {
        // 5 becomes 101 with no leading zeros.
        assertEquals("101", MainActivity.decimalToBinary(5));
        waitForVersion(71402);
        // 8 is 00001000, whose set bit is the fourth from the end; level 85 still shows
        // battery_80.
        device.bits = 8;
        open(SelectActivity.class);
        until("battery_80");
        assertFalse("00001000 is not low power", Apps.mLowPower10);
        device.bits = 0;
        Loop.until("00000000 is low power", () -> Apps.mLowPower10);
    }

    @Test
    public void theFifthMissShowsTheLoss() throws Exception {
        open(LoadingActivity.class);
        until("battery_charge");
        device.close();
        // Closing the device makes each poll miss; after four misses the link icon still reads
        // connected.
        Loop.until("four misses", () -> Apps.mReturnHome == 4);
        assertEquals("iv_wifi_connect", Loop.image(wifi));
        // The fifth miss resets the counter to 0, shows the loss, hides the battery and sets
        // mLowPower10.
        Loop.until("the fifth", () -> Apps.mReturnHome == 0);
        assertEquals("iv_disconnect", Loop.image(wifi));
        assertEquals(View.GONE, battery.getVisibility());
        assertTrue(Apps.mLowPower10);
    }
}
