package app.printer.device

import app.printer.Emulation

/**
 * One model's entry in the spec table: its emulation, names, the patterns its names are recognised
 * by, and its capabilities.
 */
internal data class PrinterSpec(
    val emulation: Emulation,
    val modelName: String,
    val altName: String,
    val modelIdPattern: String,
    val hardwarePattern: String? = null,
    val bluetoothDeviceNamePattern: String? = null,
    val modelPattern: String? = null,
    val accessoryModelPattern: String? = null,
    val cutMagnificationSwap: Int = 0,
    val emulationChangeable: Boolean = false,
    val btDrawerSupport: Boolean = false,
    val usbAsyncNotification: Boolean = false,
    val autoCutter: Boolean = true,
    val cutterMount: Boolean = false,
    val ethernetCapable: Boolean = false,
    val mspiKeyboard: Boolean = false,
) {
    /**
     * Empty; it lets the extension functions be called as PrinterSpec.buildSpecMap() and the like.
     * When not set, autoCutter is true and the other flags false.
     */
    companion object
}
