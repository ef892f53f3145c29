/*
 * Finds the network interface that owns this address and turns the prefix length of its first IPv4
 * address into a dotted subnet mask string.
 */
package app.usb.util

import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

fun InetAddress.findSubnetMask(): String {
    val networkInterface = NetworkInterface.getByInetAddress(this)

    val prefixLength =
        networkInterface.interfaceAddresses.first { it.address is Inet4Address }.networkPrefixLength

    // Prefix 24 shifts the Long left by 8, and toInt keeps the low 32 bits, 0xFFFFFF00, giving
    // 255.255.255.0.
    val intMask = (0xFFFFFFFF shl (32 - prefixLength)).toInt()

    val subnetMask = InetAddress.getByAddress(
        byteArrayOf(
            (intMask and 0xFF000000.toInt() shr 24).toByte(),
            (intMask and 0x00FF0000 shr 16).toByte(),
            (intMask and 0x0000FF00 shr 8).toByte(),
            (intMask and 0x000000FF).toByte()
        )
    ).hostAddress

    return subnetMask
}
