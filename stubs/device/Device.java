/*
 * Stand-in for the K20/K22 camera device, run by hand beside the app:
 *   java stubs/device/Device.java <battery level> <state bits> <firmware version>
 * It listens on 127.0.0.1 at CmdSocket's port (6666) and answers each connection's command:
 * status (4098) with the level and the state bits, version (4099) with the version. The tests
 * run it in-process as the device.
 */
package device;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Device extends Thread {
    public volatile int level, bits, version;
    private final ServerSocket server;

    public Device(int level, int bits, int version) throws IOException {
        this.level = level;
        this.bits = bits;
        this.version = version;
        server = new ServerSocket(6666, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                int cmd = new DataInputStream(socket.getInputStream()).readInt();
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                if (cmd == 4098) {
                    out.writeInt(level);
                    out.writeInt(bits);
                } else if (cmd == 4099) {
                    out.writeInt(version);
                }
            } catch (IOException e) {
                // a closed server ends the loop; a cut-short exchange is the app's to notice
            }
        }
    }

    public void close() throws IOException, InterruptedException {
        server.close();
        join(); // the port is free only once this thread has left accept()
    }

    public static void main(String[] args) throws IOException {
        Device device = new Device(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("device on 127.0.0.1:6666: level " + args[0] + ", bits " + args[1] + ", version " + args[2]);
        device.run();
    }
}
