/*
 * Carries only a message. Its errorCode keeps the inherited None default.
 */
package app.printer

public class ParameterException(message: String) : SdkException(
    message
)
