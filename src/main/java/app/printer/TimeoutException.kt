/*
 * SdkException subtype with just a message. errorCode starts as None.
 */
package app.printer

public class TimeoutException(message: String) : SdkException(
    message
)
