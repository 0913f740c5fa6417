package com.ralvator.nativelibs;

import android.os.Handler;

import com.ralvator.activity.HomePagerActivity;
import com.ralvator.config.Apps;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The command link to the camera device: one short TCP exchange a command, each value a
 * big-endian int. The device answers the status command (4098) with the battery level and the
 * state bits.
 */
public class CmdSocket {
    public static final int PORT = 6666;
    private static final int TIMEOUT = 400;
    /** True while the device's firmware version starts with "714": the handlers then read the state bits. */
    public static volatile boolean newEquipment = false;
    private volatile Handler handler;
    private Thread keyThread;

    public class CmdParams {
        public int cmdType;
    }

    /** The device's address: the system property device.host, else the device's own address. */
    static String host() {
        return System.getProperty("device.host", HomePagerActivity.IP);
    }

    /** Sends one command and reads the given number of ints back. */
    static int[] exchange(int cmdType, int answers) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host(), PORT), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            new DataOutputStream(socket.getOutputStream()).writeInt(cmdType);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int[] values = new int[answers];
            for (int i = 0; i < answers; i++) {
                values[i] = in.readInt();
            }
            return values;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * On an answer: message 39, obj = the battery level, arg1 = the state bits. On none: message 40.
     */
    public void sendCommand(CmdParams params) {
        Handler target = handler;
        try {
            int[] status = exchange(params.cmdType, 2);
            Apps.mIsConnect = true;
            if (target != null) {
                target.obtainMessage(39, status[1], 0, status[0]).sendToTarget();
            }
        } catch (IOException e) {
            Apps.mIsConnect = false;
            if (target != null) {
                target.sendEmptyMessage(40);
            }
        }
    }

    /** Starts, once, the thread that keeps newEquipment in step with the device's version. */
    public synchronized void startRunKeyThread() {
        if (keyThread != null) {
            return;
        }
        keyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    newEquipment = String.valueOf(NativeLibs.nativeCmdGetRemoteVersion()).startsWith("714");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        keyThread.setDaemon(true);
        keyThread.start();
    }
}
