package com.ralvator.nativelibs;

import java.io.IOException;

/**
 * Stand-in for the camera device's native library, which can't be had here. It asks the device
 * (CmdSocket's address) for its firmware version over the command link.
 */
public class NativeLibs {
    /** The version command; the device answers it with one int. */
    public static final int CMD_VERSION = 4099;

    /** The device's firmware version, or 0 when the device does not answer. */
    public static int nativeCmdGetRemoteVersion() {
        try {
            return CmdSocket.exchange(CMD_VERSION, 1)[0];
        } catch (IOException e) {
            return 0;
        }
    }
}
