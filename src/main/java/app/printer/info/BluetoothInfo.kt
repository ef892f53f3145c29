package app.printer.info

import android.bluetooth.BluetoothDevice

/** What a bonded Bluetooth printer tells about itself. */
class BluetoothInfo(device: BluetoothDevice) {
    /**
     * Read once, when the object is made; either can be null.
     */
    val name: String? = device.name
    val address: String? = device.address
}
