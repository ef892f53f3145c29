/*
 * Wraps a message as an SdkException, leaving errorCode at its None default.
 */
package app.printer

public class StatusException(message: String) : SdkException(message)
