/*
 * Tests CmdSocket's command link against a Device on loopback port 6666. status sends one command
 * through sendCommand and collects the Messages posted to a main-looper handler. A status answer
 * is expected to post what 39 with the level in obj and the bits in arg1, and to set
 * Apps.mIsConnect. A refused or cut-short exchange posts 40 and clears the flag. The last test
 * changes the Device's version while the key thread runs and watches CmdSocket.newEquipment follow
 * it.
 */
package com.ralvator.nativelibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvator.Loop;
import com.ralvator.config.Apps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    private final List<Message> messages = new ArrayList<>();
    private final CmdSocket socket = new CmdSocket();
    private Device device;

    private void status(int cmdType) {
        messages.clear();
        // Each message is copied, since the looper recycles a Message once its handler returns.
        socket.setHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg))));
        // CmdParams is an inner class, so it needs this socket as its outer instance.
        CmdSocket.CmdParams params = socket.new CmdParams();
        params.cmdType = cmdType;
        socket.sendCommand(params);
        Loop.until("a message", () -> !messages.isEmpty());
    }

    @After
    public void stopDevice() throws Exception {
        if (device != null) {
            device.close();
        }
    }

    @Test
    public void statusAnswerSends39WithLevelAndBits() throws Exception {
        device = new Device(85, 2, 71402);
        device.start();
        Apps.mIsConnect = false;
        status(4098);
        assertEquals(39, messages.get(0).what);
        assertEquals(85, messages.get(0).obj);
        assertEquals(2, messages.get(0).arg1);
        assertTrue(Apps.mIsConnect);
    }

    @Test
    public void noAnswerSends40() throws Exception {
        // No Device is bound yet, so the connection is refused.
        Apps.mIsConnect = true;
        status(4098);
        assertEquals("refused", 40, messages.get(0).what);
        assertFalse(Apps.mIsConnect);

        device = new Device(85, 2, 71402);
        device.start();
        // The Device writes nothing for a command other than 4098 or 4099 and closes the socket,
        // so the read ends early.
        status(1);
        assertEquals("cut short: the device does not answer an unknown command", 40, messages.get(0).what);
    }

    @Test
    public void newEquipmentFollowsTheVersionsFirstDigits() throws Exception {
        device = new Device(85, 2, 71402);
        device.start();
        socket.startRunKeyThread();
        Loop.until("714xx is new", () -> CmdSocket.newEquipment);
        device.version = 71002;
        Loop.until("710xx is not", () -> !CmdSocket.newEquipment);
        // 714 also counts as new though 714 / 100 is 7, so newEquipment is expected to follow the
        // leading digits.
        device.version = 714;
        Loop.until("714 is new", () -> CmdSocket.newEquipment);
        device.close();
        // With the server closed, nativeCmdGetRemoteVersion catches the IOException and returns 0.
        Loop.until("no answer (0) is not", () -> !CmdSocket.newEquipment);
    }
}
