/*
 * Stand-in for the K20/K22 camera device, run by hand beside the app:
 *   java stubs/device/Device.java <battery level> <state bits> <firmware version>
 * It listens on 127.0.0.1 at CmdSocket's port (6666) and answers each connection's command:
 * status (4098) with the level and the state bits, version (4099) with the version.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Device {
    public static void main(String[] args) throws IOException {
        int level = Integer.parseInt(args[0]), bits = Integer.parseInt(args[1]), version = Integer.parseInt(args[2]);
        try (ServerSocket server = new ServerSocket(6666, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("device on 127.0.0.1:6666: level " + level + ", bits " + bits + ", version " + version);
            while (true) {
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
                    System.out.println("exchange cut short: " + e);
                }
            }
        }
    }
}
