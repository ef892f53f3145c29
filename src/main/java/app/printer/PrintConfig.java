package app.printer;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.printing3.PrintQueueThread;
import app.printjob.PrintJob;
import app.printport.PortManager;
import printer.util.BitmapUtils;

/**
 * The built-in printer's queues and settings. PrinterUtils puts jobs on the queues; the one
 * PrintQueueThread, started by the first getInstance, takes them off in order.
 */
public class PrintConfig {
    /** Rows of a bitmap that one raster command carries. */
    private static final int STRIP_ROWS = 256;

    /** -1 while the printer cannot take jobs. */
    public static int status;
    /** While set, jobs go to and print from transactionQueue. */
    public static boolean transactionMode;
    /**
     * Lock-free queues, since jobs are added on other threads while PrintQueueThread takes them
     * off.
     */
    public static final Queue<PrintJob> printQueue = new ConcurrentLinkedQueue<>();
    public static final Queue<PrintJob> transactionQueue = new ConcurrentLinkedQueue<>();
    /** 0 sends a job to its own connection; any other value sends it to the printer port. */
    public static int printerType = 1;
    public static int portType;

    private static PrintConfig instance;
    private PrinterStatusCallback statusCallback;

    /**
     * Synchronized so two first calls cannot start two queue threads. The thread keeps the
     * application context, not the caller's.
     */
    public static synchronized PrintConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PrintConfig();
            new PrintQueueThread(context.getApplicationContext()).start();
        }
        return instance;
    }

    public void setStatusCallback(PrinterStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    /**
     * Sends each bitmap to the printer port as GS v 0 raster commands of at most STRIP_ROWS rows,
     * in the given raster mode; returns the number of bytes sent.
     */
    public int printBitmaps(List<Bitmap> bitmaps, int printMode) {
        int sent = 0;
        for (Bitmap bitmap : bitmaps) {
            for (Object strip : BitmapUtils.splitIntoStrips(STRIP_ROWS, bitmap)) {
                Bitmap rows = (Bitmap) strip;
                byte[] raster = BitmapUtils.toRasterBytes(BitmapUtils.getPixelArray(rows), rows.getWidth(), rows.getHeight());
                // Byte 3 of a GS v 0 command is its mode byte, so each strip prints in the mode
                // given.
                raster[3] = (byte) printMode;
                // The total adds up what PortManager reports as sent for each strip.
                sent += PortManager.getInstance().send(raster);
            }
        }
        return sent;
    }
}
