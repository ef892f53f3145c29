/*
 * Holds the interface type, identifier and auto-switch flag that pick a device connection, and
 * gives the object value semantics through matching equals, hashCode and toString. Only identifier
 * can be reassigned from outside. The other two are fixed after construction.
 */
package app.printer

import com.starmicronics.stario10.InterfaceType

/**
 * The identifier falls back to a fixed marker string and auto-switch to false when omitted.
 */
public class ConnectionSettings(
    interfaceType: InterfaceType,
    identifier: String = "FirstFoundDevice__DefinedByStar",
    autoSwitchInterface: Boolean = false,
) {
    public companion object

    var interfaceType: InterfaceType = interfaceType
        private set

    /**
     * Publicly settable, so changing it while the object sits in a hash-based collection alters
     * its hash.
     */
    var identifier: String = identifier

    var autoSwitchInterface: Boolean = autoSwitchInterface
        private set

    /**
     * Combines all three fields with multiplier 31, matching the fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = interfaceType.hashCode()
        result = 31 * result + identifier.hashCode()
        // the flag contributes 1 or 0
        result = 31 * result + (if (autoSwitchInterface) 1 else 0)
        return result
    }

    /**
     * Returns true only when all three fields match in turn.
     */
    override fun equals(other: Any?): Boolean =
        if (this === other) true
        else {
            if (other !is ConnectionSettings) false
            else {
                if (interfaceType != other.interfaceType) false
                else {
                    if (identifier != other.identifier) false
                    else {
                        if (autoSwitchInterface != other.autoSwitchInterface) false
                        else true
                    }
                }
            }
        }

    override fun toString(): String =
        (((("interfaceType : " + interfaceType) + ", identifier : ") + identifier
                ) + ", autoSwitchInterface : ") + autoSwitchInterface
}
