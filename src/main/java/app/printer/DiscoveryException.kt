/*
 * Plain SdkException subtype carrying a message, with errorCode left at None.
 */
package app.printer

public class DiscoveryException(message: String) : SdkException(message)
