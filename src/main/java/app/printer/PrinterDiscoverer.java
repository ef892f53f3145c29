package app.printer;

/**
 * Discovery progress hooks; status updates arrive through the registered StatusCallback.
 */
public interface PrinterDiscoverer {
    interface StatusCallback {
        void onStatus(PrinterSession session);

        void onCancel();
    }

    void onStart();

    void onProgress(int progress);

    void onFinish();

    void setStatusCallback(StatusCallback callback);
}
