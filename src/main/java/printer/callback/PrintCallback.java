package printer.callback;

/**
 * The caller's callback that PrinterUtils attaches to each queued job.
 */
public interface PrintCallback {
}
