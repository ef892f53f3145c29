/*
 * Printer error conditions, each with a numeric code grouped by thousands: device, connectivity,
 * spooler, password, JSON and configuration errors.
 */
package app.printer;

public enum ErrorCode {
    None(0),
    DeviceHasError(1000),
    PrinterHoldingPaper(1001),
    PrintingTimeout(1002),
    BluetoothUnavailable(2000),
    NetworkUnavailable(2001),
    UsbUnavailable(2002),
    SpoolerIsDisabled(3000),
    SpoolerBufferIsNotEnough(3001),
    SpoolerJobIdNotExists(3002),
    InvalidPassword(4000),
    NeedToChangePassword(4001),
    JsonFormatError(5000),
    StarConfigurationFormatError(6000),
    StarConfigurationParameterError(6001),
    StarConfigurationSpecifiedFileError(6002);

    /**
     * Fixed per constant by the constructor and independent of the ordinal; None carries 0.
     */
    private final int code;

    ErrorCode(int val) {
        this.code = val;
    }
}
