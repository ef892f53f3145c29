/*
 * Root exception for this package. It adds a mutable errorCode, and toString appends that code by
 * its enum name.
 */
package app.printer

public open class SdkException(message: String) : Exception(message) {
    public var errorCode: ErrorCode = ErrorCode.None

    override fun toString(): String {
        return String.format("%s errorCode: %s", super.toString(), this.errorCode.name)
    }
}
