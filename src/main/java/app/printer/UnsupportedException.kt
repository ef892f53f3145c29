/*
 * Message-carrying SdkException whose errorCode begins as None until reassigned.
 */
package app.printer

public class UnsupportedException(message: String) : SdkException(
    message
)
