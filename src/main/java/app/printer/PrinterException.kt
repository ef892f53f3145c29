/*
 * SdkException subtype whose two-argument constructor sets errorCode rather than leaving it None.
 */
package app.printer

public class PrinterException : SdkException {
    public constructor(message: String) : super(message) {}

    public constructor(message: String, errorCode: ErrorCode) : this(message) {
        this.errorCode = errorCode
    }
}
