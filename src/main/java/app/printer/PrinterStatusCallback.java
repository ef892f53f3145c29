package app.printer;

/**
 * Told of the built-in printer's status code.
 */
public interface PrinterStatusCallback {
    /**
     * Registered through PrintConfig.setStatusCallback; the value is the status code.
     */
    void onStatusChanged(int status);
}
