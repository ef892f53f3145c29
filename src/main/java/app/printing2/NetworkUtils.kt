/*
 * Lists the site-local addresses of every network interface, and reports whether there is at least
 * one. If enumerating interfaces raises SocketException, the list stops there and what was
 * gathered so far is returned.
 */
package app.printing2

import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException

abstract class NetworkUtils {
    companion object {
        fun getSiteLocalAddresses(): List<InetAddress> {
            return mutableListOf<InetAddress>().apply {
                try {
                    NetworkInterface.getNetworkInterfaces().run {
                        while (hasMoreElements()) {
                            nextElement().run {
                                interfaceAddresses.forEach {
                                    if (it.address.isSiteLocalAddress) {
                                        add(it.address)
                                    }
                                }
                            }
                        }
                    }
                } catch (ex: SocketException) {
                    // Interfaces unavailable; return what was collected so far.
                }
            }
        }

        /**
         * Does a full interface scan on every call; nothing is cached.
         */
        fun hasSiteLocalAddress(): Boolean {
            return getSiteLocalAddresses().isNotEmpty()
        }
    }
}
