/*
 * Declares what every printer transport provides: opening with a timeout, closing, writing and
 * reading byte lists, and telling whether it is open and which interface and identifier it serves.
 */
package app.lan;

import android.util.Range;
import com.starmicronics.stario10.InterfaceType;
import java.util.List;

/**
 * One transport to a printer (LAN, Bluetooth, USB host or accessory).
 */
public interface Connection {
    void open(int timeoutMs);

    void close();

    void drain();

    void write(List<Byte> data, int timeoutMs);

    List<Byte> peek(int maxCount);

    List<Byte> readRange(Range<Integer> range);

    List<Byte> readAvailable(int maxCount);

    List<Byte> readFully(int minCount, int timeoutMs);

    boolean isOpened();

    boolean matchesDevice(InterfaceType interfaceType, String identifier);

    InterfaceType getInterfaceType();
}
