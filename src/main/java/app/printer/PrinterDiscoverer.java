package app.printer;

/**
 * Discovery progress hooks; status updates arrive through the Listener set by setListener.
 */
public interface PrinterDiscoverer {
    interface Listener {
        void onDeviceFound(PrinterSession session);

        void onStopped();
    }

    void start();

    void setLimit(int limit);

    void stop();

    void setListener(Listener listener);
}
