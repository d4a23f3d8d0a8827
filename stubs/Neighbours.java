/*
 * Stand-in for Bluetooth devices in range. It starts BlueCove's emulator RMI service on the given port
 * and makes the given number of emulated devices discoverable, each on its own thread and stack.
 * The scanner joins them with
 *   -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=PORT
 * Usage: java -cp target/cityware-1.0.jar stubs/Neighbours.java PORT [COUNT]
 */
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

import com.intel.bluetooth.BlueCoveImpl;

public class Neighbours {

    public static void main(String[] args) throws Exception {
        String port = args[0];
        int count = args.length > 1 ? Integer.parseInt(args[1]) : 2;
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", port);
        com.intel.bluetooth.rmi.Server.start(port);
        for (int i = 0; i < count; i++) {
            new Thread(() -> {
                try {
                    BlueCoveImpl.useThreadLocalBluetoothStack();
                    LocalDevice local = LocalDevice.getLocalDevice();
                    local.setDiscoverable(DiscoveryAgent.GIAC);
                    System.out.println(local.getBluetoothAddress() + " " + local.getFriendlyName());
                    Thread.sleep(Long.MAX_VALUE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }
}
