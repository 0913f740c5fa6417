package com.ralvator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.ralvator.config.Apps;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the main looper as the device would while the app's threads talk to the device. */
public final class Loop {
    private Loop() {
    }

    /** Loops the main looper until the condition holds, failing after five seconds. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    /** The name of the drawable resource the image view shows, or "none". */
    public static String image(ImageView view) {
        return view.getDrawable() == null ? "none" : RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** The shared link state as a fresh start has it. */
    public static void resetLink() {
        Apps.mIsConnect = false;
        Apps.mLowPower10 = false;
        Apps.mCharging = false;
        Apps.mReturnHome = 0;
    }
}
