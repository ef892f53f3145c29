// Stand-in for the device's built-in printer port (a device, not rebuilt): keeps, in order, each block of
// bytes it is sent, for a start or test to read.
package app.printport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PortManager {
    private static final PortManager INSTANCE = new PortManager();
    public final List<byte[]> sent = Collections.synchronizedList(new ArrayList<>());

    public static PortManager getInstance() {
        return INSTANCE;
    }

    public static int getPortType() {
        return 0;
    }

    public int send(byte[] data) {
        sent.add(data.clone());
        return data.length;
    }
}
