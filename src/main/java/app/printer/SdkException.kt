package app.printer

public open class SdkException(message: String) : Exception(message) {
    /**
     * Public and mutable so subclass constructors can set it after the superclass constructor
     * runs.
     */
    public var errorCode: ErrorCode = ErrorCode.None

    override fun toString(): String {
        val format: String = "%s errorCode: %s"
        // Appends the error code name, producing "<Exception.toString()> errorCode: None" by
        // default.
        val str: String = String.format(format, super.toString(), this.errorCode.name)
        return str
    }
}
