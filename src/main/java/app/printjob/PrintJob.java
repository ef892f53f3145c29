package app.printjob;

import android.graphics.Bitmap;

import java.util.List;

import printer.callback.PrintCallback;

/**
 * One job on the built-in printer's queues: raw bytes (types -1 and 1), one bitmap (26) or a list of
 * bitmaps (39), with the raster mode its bitmaps print in.
 */
public class PrintJob {
    /**
     * The type decides which of bytes, bitmap or bitmaps is read; the others may stay null.
     */
    private int type;
    /**
     * Kept by reference, so a caller's later changes to the array show in the job.
     */
    private byte[] bytes;
    private Bitmap bitmap;
    private List<Bitmap> bitmaps;
    /**
     * Applies only to the bitmap types, 26 and 39.
     */
    private int printMode;
    private PrintCallback callback;
    private Connection connection;

    /** Where a job goes when PrintConfig.printerType is 0 instead of the printer port. */
    public interface Connection {
        int write(byte[] data, int length);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public int getPrintMode() {
        return printMode;
    }

    public void setPrintMode(int printMode) {
        this.printMode = printMode;
    }

    public void setCallback(PrintCallback callback) {
        this.callback = callback;
    }

    public Connection getConnection() {
        return connection;
    }
}
