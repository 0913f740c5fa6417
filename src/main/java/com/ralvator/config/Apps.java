package com.ralvator.config;

import com.ralvator.nativelibs.CmdSocket;

/**
 * State shared by every screen: the one link to the camera device and what its status reports said.
 */
public class Apps {
    public static CmdSocket cmdSocket = new CmdSocket();
    public static boolean mIsConnect = false;
    public static boolean mLowPower10 = false;
    public static boolean mCharging = false;
    // message 40 count since the link was last shown as lost
    public static int mReturnHome = 0;
}
