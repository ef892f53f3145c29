package app.printer.info

/**
 * What a LAN printer tells about itself in its discovery record (parser.StreamRecordParser).
 * Its identifier is the MAC address, its host the IPv4 address.
 */
class ConnectionInfo {
    /**
     * Every field stays null until the discovery parser sets it.
     */
    var protocolVersion: String? = null
    var model: String? = null
    var serialNumber: String? = null
    var firmwareVersion: String? = null
    var location: String? = null
    var baudRate: Int? = null
    var address: String? = null
    var dnsServer: String? = null
    var sessionId: String? = null
    var macAddress: String? = null
    var buildNumber: String? = null
    var dhcpEnabled: Boolean? = null
    var ipAddress: String? = null
    var subnetMask: String? = null
    var gateway: String? = null
    var proxyEnabled: Boolean? = null
    var secureEnabled: Boolean? = null
    var isEnabled: Boolean? = null
    var ssid: String? = null
    var password: String? = null
    var encryption: String? = null
    var hostname: String? = null
    var name: String? = null
    var port: Int? = null
    var router: String? = null
    var macAddresses: List<Byte>? = null
    var domain: String? = null
    var username: String? = null

    /**
     * Reads the address field, not macAddress.
     */
    val identifier: String? get() = address

    /**
     * Reads ipAddress, not address.
     */
    fun getHost(): String? = ipAddress
}
