/*
 * Adds an optional PrinterStatus to SdkException. The secondary constructor also assigns
 * errorCode, which defaults to None.
 */
package app.printer

public class DeviceException(message: String) : SdkException(message) {
    private var flags: PrinterStatus? = null

    public constructor(
        message: String,
        errorCode: ErrorCode = ErrorCode.None,
        flags: PrinterStatus? = null,
    ) : this(message) {
        this.errorCode = errorCode
        this.flags = flags
    }
}
