package app.printer

import android.util.Log
import app.printer.info.BluetoothInfo
import app.printer.info.ConnectionInfo
import app.printer.info.UsbAccessoryInfo
import app.printer.info.UsbDeviceInfo
import app.printer.settings.InterfaceSettings
import app.printing2.ReservedParameters

class PrinterInformation {
    /**
     * Connection settings
     */
    internal var settings = InterfaceSettings()
    /**
     * Model
     */
    var model : PrinterModel = PrinterModel.Unknown
    /**
     * Emulation
     */
    var emulation : Emulation = Emulation.Unknown
    /**
     * Ready state.
     */
    private var ready : Boolean = false

    /**
     * Connection Information
     */
    private var connectionInfo: ConnectionInfo? = null

    /**
     * Bluetooth device information.
     */
    private var bluetoothInfo: BluetoothInfo? = null

    /**
     * USB device information.
     */
    private var usbDeviceInfo: UsbDeviceInfo? = null

    /**
     * USB accessory information.
     */
    private var usbAccessoryInfo: UsbAccessoryInfo? = null

    /**
     * Connection reserved parameters.
     */
    fun getReservedParameters(): Map<String, String> {
        // Every call logs a warning, including calls made through toString.
        Log.w("StarPrinterInformation", "Reserved parameter.")
        val reserved: LinkedHashMap<String, String> = LinkedHashMap<String, String>()
        // Later sources overwrite earlier ones on equal keys: settings first, then connection,
        // Bluetooth, USB device and USB accessory info.
        reserved.putAll(ReservedParameters.of(settings))
        connectionInfo?.also { reserved.putAll(ReservedParameters.of(it)) }
        bluetoothInfo?.also { reserved.putAll(ReservedParameters.of(it)) }
        usbDeviceInfo?.also { reserved.putAll(ReservedParameters.of(it)) }
        usbAccessoryInfo?.also { reserved.putAll(ReservedParameters.of(it)) }
        return reserved
    }

    /**
     * Ready state.
     */
    fun isReady(): Boolean{
        return ready
    }

    /**
     * Set ready state.
     */
    fun setReady(ready: Boolean){
        this.ready = ready
    }

    /**
     * Set Bluetooth device info.
     */
    fun setBluetoothInfo(bluetoothInfo: BluetoothInfo?){
        this.bluetoothInfo = bluetoothInfo
    }

    /**
     * Set connection info.
     */
    fun setConnectionInfo(info: ConnectionInfo?){
        // Connection info is merged as the second source of reserved parameters.
        connectionInfo = info
    }

    /**
     * Set USB accessory info.
     */
    fun setUsbAccessoryInfo(info: UsbAccessoryInfo?){
        usbAccessoryInfo = info
    }

    /**
     * Set USB device info.
     */
    fun setUsbDeviceInfo(info: UsbDeviceInfo?){
        // USB device info is merged after Bluetooth info, so its keys win over Bluetooth keys.
        usbDeviceInfo = info
    }

    override fun toString(): String {
        return "model : $model, emulation : $emulation, " +
                "reserved : ${getReservedParameters()}"
    }
}
