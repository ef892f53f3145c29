package app.printer.settings

import app.printing2.TextUtils

/**
 * The identifiers under which one printer is reached on each interface, kept under the identifier
 * the user gave, so that an open can switch to another interface.
 */
class InterfaceSettings {
    var identifier: String? = null
    var lanIdentifier: String? = null
    var bluetoothIdentifier: String? = null
    var usbIdentifier: String? = null

    /** MAC addresses are kept in the printer's own form: 12 upper-case hex digits. */
    fun applyDefaults() {
        // A null identifier stays null instead of being normalized, so isComplete still counts it
        // as missing.
        lanIdentifier = lanIdentifier?.let { TextUtils.normalizeMac(it) }
        bluetoothIdentifier = bluetoothIdentifier?.let { TextUtils.normalizeMac(it) }
    }

    /**
     * All three interface identifiers must be known; identifier itself is not checked.
     */
    fun isComplete() = lanIdentifier != null && bluetoothIdentifier != null && usbIdentifier != null
}
