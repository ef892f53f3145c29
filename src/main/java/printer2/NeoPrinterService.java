/*
 * Defines the cross-process contract for a printer service and the client-side code that turns
 * each call into a binder transaction. A caller passes the service's IBinder to Stub.asInterface,
 * which returns the in-process implementation if there is one, or otherwise wraps the binder in a
 * Proxy. Each Proxy method writes the interface token and its arguments in a fixed order and sends
 * them under its own transaction code. It then reads the exception status, and any result, from
 * the reply. If the remote side does not handle a code and a default implementation has been
 * stored, the call is forwarded there instead. Callbacks travel as binders so the service can call
 * back into the client process.
 */
package printer2;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method except printString takes the target printer id first. Through the Proxy, every
 * method is a blocking cross-process call, which is why each one declares RemoteException. Raw
 * List types are used both for text lists sent to the service and for query results, which the
 * Proxy fills with Strings.
 */
public interface NeoPrinterService extends IInterface {
    /**
     * Written as the interface token at the start of every outgoing parcel, and used as the key
     * for queryLocalInterface. Both ends must agree on this exact string, or the token check and
     * the local lookup will not match.
     */
    public static final String DESCRIPTOR = "com.imin.printer.INeoPrinterService";

    /**
     * Takes a callback but returns nothing. Any outcome beyond success or an exception can reach
     * the caller only through that callback.
     */
    void ejectPaper(int printerId, PrinterCallback printerCallback) throws RemoteException;

    /**
     * The result is an int taken from the reply; this side defines no unit or range for it.
     */
    int getBatteryLevel(int printerId) throws RemoteException;

    /**
     * Through the Proxy this is a list of Strings, or null when the service writes a null list.
     */
    List getBarcodeTypes(int printerId) throws RemoteException;

    /**
     * Gives the same String-list result as the other list queries.
     */
    List getCodePages(int printerId) throws RemoteException;

    /**
     * Returns one string from the reply, which may be null.
     */
    String getDeviceId(int printerId) throws RemoteException;

    /**
     * Font names come back as Strings. setFontName takes a String, while printTextStyled
     * identifies a font with an int.
     */
    List getFontList(int printerId) throws RemoteException;

    /**
     * A separate call from getVersion, although both return a single string.
     */
    String getFirmwareVersion(int printerId) throws RemoteException;

    /**
     * Returns a String list, decoded the same way as getFontList.
     */
    List getLanguages(int printerId) throws RemoteException;

    /**
     * Returns a single string.
     */
    String getModelName(int printerId) throws RemoteException;

    /**
     * Returns an int status; its values are interpreted by the service and the caller, not by this
     * code.
     */
    int getPaperStatus(int printerId) throws RemoteException;

    /**
     * Returns the width as an int.
     */
    int getPaperWidth(int printerId) throws RemoteException;

    /**
     * A different call from getPrinterStatus: the two use separate transactions, and each returns
     * its own int.
     */
    int getPrinterState(int printerId) throws RemoteException;

    /**
     * Returns an int. queryStatus instead returns nothing and takes a callback.
     */
    int getPrinterStatus(int printerId) throws RemoteException;

    /**
     * Returns a single string, possibly null.
     */
    String getSerialNumber(int printerId) throws RemoteException;

    /**
     * Returns an int reading. setTemperature writes a value but does not read this one back.
     */
    int getTemperature(int printerId) throws RemoteException;

    /**
     * Returns a String list.
     */
    List getSupportedModes(int printerId) throws RemoteException;

    /**
     * Returns a string; this call is separate from getFirmwareVersion.
     */
    String getVersion(int printerId) throws RemoteException;

    /**
     * Returns true whenever the int in the reply is nonzero.
     */
    boolean isReady(int printerId) throws RemoteException;

    /**
     * Has no callback and no result, so success simply means the call returned without throwing.
     */
    void cutPaper(int printerId) throws RemoteException;

    /**
     * Takes a callback, but the call still waits for the service's reply before returning.
     */
    void feedPaper(int printerId, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Takes an id only: no callback and no result.
     */
    void openCashDrawer(int printerId) throws RemoteException;

    /**
     * The bitmap may be null; a presence flag in the parcel tells the receiver whether pixel data
     * follows.
     */
    void printBitmap(int printerId, Bitmap bitmap, int quality, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Like printBitmap, except that the trailing int is a mode rather than a quality.
     */
    void printBitmapWithMode(int printerId, Bitmap bitmap, int mode, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Takes a bitmap and a callback, with no extra setting.
     */
    void printBitmapSimple(int printerId, Bitmap bitmap, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Takes the same inputs as printBitmapSimple; the two differ only in which call the service
     * receives.
     */
    void printBitmapFlipped(int printerId, Bitmap bitmap, PrinterCallback printerCallback) throws RemoteException;

    /**
     * The barcode data is a string and its type is an int.
     */
    void printBarcode(int printerId, String barcode, int barcodeType, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Has the same parameter shape as printBarcode.
     */
    void printBarcodeEx(int printerId, String data, int type, PrinterCallback callback) throws RemoteException;

    /**
     * Adds an explicit width and height to the barcode data and type.
     */
    void printOneDimBarcode(int printerId, String barcode, int barcodeType, int width, int height, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Takes the data followed by two int settings.
     */
    void printPdf417(int printerId, String data, int column, int level, PrinterCallback callback) throws RemoteException;

    /**
     * Takes a single label string.
     */
    void printLabel(int printerId, String label, PrinterCallback callback) throws RemoteException;

    /**
     * Takes one string; printTextLine and printLabel have the same shape.
     */
    void printLine(int printerId, String line, PrinterCallback callback) throws RemoteException;

    /**
     * Takes the QR content plus one size int.
     */
    void printQrCode(int printerId, String qrcode, int size, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Needs only a printer id and a callback.
     */
    void printSelfTest(int printerId, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Takes the same parallel-array inputs as printTable.
     */
    void printTableEx(int printerId, String[] data, int[] colWeights, int[] alignments, int[] styles, PrinterCallback callback) throws RemoteException;

    /**
     * Takes two strings, left then right.
     */
    void printTwoColumn(int printerId, String left, String right, PrinterCallback callback) throws RemoteException;

    /**
     * Takes one line of text.
     */
    void printTextLine(int printerId, String text, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Hands a callback to the service for this printer id; unregisterCallback takes the same pair.
     */
    void registerCallback(int printerId, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Takes a callback and returns nothing.
     */
    void resetPrinter(int printerId, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Returns nothing, so any status can arrive only through the callback.
     */
    void queryStatus(int printerId, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Like queryStatus, it returns nothing and takes a callback.
     */
    void requestPaperCheck(int printerId, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Takes an id only; flushBuffer is the variant that also takes a callback.
     */
    void clearBuffer(int printerId) throws RemoteException;

    /**
     * Takes an id only and returns nothing.
     */
    void clearStatus(int printerId) throws RemoteException;

    /**
     * Each setter from here through setCharSpacing takes the printer id and one value, returns
     * nothing, and reports failure only by throwing.
     */
    void setAlign(int printerId, int alignment) throws RemoteException;

    /**
     * A boolean setting; the Proxy sends it across the binder as the int 1 or 0.
     */
    void setAutoCut(int printerId, boolean enable) throws RemoteException;

    void setBufferMode(int printerId, int mode) throws RemoteException;

    /**
     * Takes an int, whereas getCodePages reports code pages as strings.
     */
    void setCodePage(int printerId, int codePage) throws RemoteException;

    void setConcentration(int printerId, int concentration) throws RemoteException;

    /**
     * Takes a float; setScale is the only other setter that does.
     */
    void setContrast(int printerId, float contrast) throws RemoteException;

    void setDensity(int printerId, int density) throws RemoteException;

    void setDotPitch(int printerId, int dotPitch) throws RemoteException;

    void setDarkMode(int printerId, boolean enable) throws RemoteException;

    void setFontSize(int printerId, int size) throws RemoteException;

    /**
     * Takes the font as a string name, whereas printTextStyled identifies a font by an int.
     */
    void setFontName(int printerId, String fontName) throws RemoteException;

    void setFeatureEnabled(int printerId, boolean enable) throws RemoteException;

    void setIndent(int printerId, int indent) throws RemoteException;

    void setLineHeight(int printerId, int height) throws RemoteException;

    void setLineSpacing(int printerId, int spacing) throws RemoteException;

    void setMargin(int printerId, int margin) throws RemoteException;

    void setPrinterParam(int printerId, int mode) throws RemoteException;

    void setPageMode(int printerId, int mode) throws RemoteException;

    void setPaperType(int printerId, int type) throws RemoteException;

    /**
     * A standing setting, separate from the quality argument passed on each printBitmap call.
     */
    void setQuality(int printerId, int quality) throws RemoteException;

    void setRotation(int printerId, int rotation) throws RemoteException;

    /**
     * Takes a single float.
     */
    void setScale(int printerId, float scaleXY) throws RemoteException;

    void setSpeed(int printerId, int speed) throws RemoteException;

    void setStyle(int printerId, int style) throws RemoteException;

    /**
     * Writes only; getTemperature is the call that reads a value back.
     */
    void setTemperature(int printerId, int temperature) throws RemoteException;

    void setUnderline(int printerId, boolean enable) throws RemoteException;

    void setWidth(int printerId, int width) throws RemoteException;

    void setBold(int printerId, boolean enable) throws RemoteException;

    void setHeight(int printerId, int height) throws RemoteException;

    void setCharSpacing(int printerId, int spacing) throws RemoteException;

    /**
     * Takes only an id. Nothing on this side requires calling it before the print calls.
     */
    void startDocument(int printerId) throws RemoteException;

    /**
     * The only method without a printer id, and the only print method that returns a value.
     */
    int printString(String text, PrinterCallback printerCallback) throws RemoteException;

    /**
     * A raw List whose elements the Proxy writes as Parcelables.
     */
    void printTextList(int printerId, List texts, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Like printTextList, with an added lineStyle int.
     */
    void printTextListEx(int printerId, List texts, int lineStyle, PrinterCallback callback) throws RemoteException;

    /**
     * Takes the text plus five int style values.
     */
    void printTextStyled(int printerId, String text, int fontSize, int fontName, int bold, int underline, int fontStyle, PrinterCallback callback) throws RemoteException;

    /**
     * Takes parallel arrays: one of strings and three of ints.
     */
    void printTable(int printerId, String[] data, int[] colWeights, int[] alignments, int[] styles, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Takes a callback, unlike clearBuffer.
     */
    void flushBuffer(int printerId, PrinterCallback printerCallback) throws RemoteException;

    /**
     * The bytes are sent as given; the Proxy adds no framing or command bytes of its own.
     */
    void writeRawBytes(int printerId, byte[] data, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Counterpart of registerCallback, taking the same id and callback.
     */
    void unregisterCallback(int printerId, PrinterCallback printerCallback) throws RemoteException;

    /**
     * Base class for an in-process implementation. Because it is a Binder, an instance can be
     * handed to other processes, and its static helpers give clients a typed view of a received
     * binder. It is abstract and supplies none of the interface methods, including asBinder, so a
     * concrete subclass must implement them all.
     */
    public static abstract class Stub extends Binder implements NeoPrinterService {
        /**
         * Converts any IBinder into this interface. A null input gives a null result, so callers
         * must check the result before using it.
         */
        public static NeoPrinterService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds an object registered under DESCRIPTOR only when the binder
            // lives in this process. Calls on that object then skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(NeoPrinterService.DESCRIPTOR);
            // The instanceof test covers a local object registered under the same descriptor that
            // does not implement this interface. Such an object is not returned, and control falls
            // through to the Proxy.
            if (iin != null && (iin instanceof NeoPrinterService)) {
                return (NeoPrinterService) iin;
            }
            // For a binder from another process, a new Proxy is created on each call. A Proxy
            // holds nothing but the binder, so separate proxies for the same binder behave
            // identically.
            return new Proxy(obj);
        }

        /**
         * Returns the shared fallback stored in Proxy.sDefaultImpl. It stays null unless some code
         * assigns that field, and while it is null every Proxy method reads its reply directly.
         */
        public static NeoPrinterService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The client-side marshaller. Each method packs its arguments into a Parcel, performs a
         * blocking transact on the remote binder, and unpacks the reply. The class is private, so
         * callers reach it only through asInterface.
         */
        private static class Proxy implements NeoPrinterService {
            /**
             * Static and public, so one fallback is shared by every Proxy instance. A Proxy uses
             * it only when transact returns false.
             */
            public static NeoPrinterService sDefaultImpl;
            /**
             * The binder every transaction is sent to. It is set once in the constructor and is
             * also what asBinder returns.
             */
            private IBinder remote;

            /**
             * Stores the binder without checking it. asInterface never passes null here, because
             * it returns early on a null binder.
             */
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returning the remote binder lets a caller pass this service on to another process,
             * or register for its death notifications through IBinder.linkToDeath.
             */
            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Shows the pattern every Proxy method follows: obtain two pooled parcels, write the
             * token and arguments, transact synchronously, then read the exception status before
             * any result. This method differs from the others only in sending no printer id and
             * returning an int, under transaction 1.
             */
            @Override // printer2.NeoPrinterService
            public int printString(String text, PrinterCallback callback) throws RemoteException {
                // Parcel.obtain takes parcels from a pool. Each one must be recycled exactly once,
                // which the finally block does on every path, including when an exception is
                // thrown.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first so the receiving side can check it before it
                    // reads any argument.
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeString(text);
                    // Sending the callback's binder rather than the object lets the service call
                    // into this process. A null callback is written as a null binder, so the slot
                    // is still filled and later fields keep their positions.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flag 0 makes this a two-way call that blocks until the reply arrives. The
                    // reply is read when transact reports that the code was handled, or when no
                    // default implementation exists to fall back to.
                    if (this.remote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows any exception the service wrote into the reply,
                        // so the result is read only after a successful call. It must come before
                        // readInt because the status sits at the front of the reply.
                        _reply.readException();
                        return _reply.readInt();
                    }
                    // The fallback path, taken when the remote did not handle the code and a
                    // default implementation is set. The same arguments are passed straight
                    // through and its return value becomes this call's result.
                    return Stub.getDefaultImpl().printString(text, callback);
                } finally {
                    // The int was already read out of _reply before this block runs, so recycling
                    // here cannot affect the value being returned.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The void form of the pattern: after the exception check there is nothing to read.
             * Arguments go out as id, text, callback under transaction 57, and the receiver must
             * read them in that same order.
             */
            @Override // printer2.NeoPrinterService
            public void printTextLine(int printerId, String text, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeString(text);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The transaction code must match what the service dispatches on. Codes are
                    // not in declaration order and no two methods share one, so changing a code
                    // risks colliding with another method.
                    if (this.remote.transact(57, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printTextLine(printerId, text, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the list under transaction 73 with writeTypedList, which writes a length
             * followed by each element's own Parcelable form. Elements must therefore implement
             * Parcelable, which the raw List type does not check at compile time.
             */
            @Override // printer2.NeoPrinterService
            public void printTextList(int printerId, List texts, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    // A null list is written as a length of -1 rather than skipped, so the
                    // callback binder still lands in its expected position.
                    _data.writeTypedList(texts);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(73, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printTextList(printerId, texts, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses the printTextList layout with lineStyle inserted between the list and the
             * callback, under transaction 74. The receiver has to consume the whole list, whose
             * size it learns from the length prefix, before it can reach lineStyle.
             */
            @Override // printer2.NeoPrinterService
            public void printTextListEx(int printerId, List texts, int lineStyle, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeTypedList(texts);
                    _data.writeInt(lineStyle);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(74, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printTextListEx(printerId, texts, lineStyle, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends id, a bitmap presence marker, the bitmap if present, quality, and the
             * callback, under transaction 72.
             */
            @Override // printer2.NeoPrinterService
            public void printBitmap(int printerId, Bitmap bitmap, int quality, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    // Writes 1 followed by the bitmap for a non-null bitmap, or 0 alone for null,
                    // so the receiver reads the marker first to know whether a bitmap follows. For
                    // example, a null bitmap with quality 3 goes out as id, 0, 3, binder.
                    if (bitmap != null) {
                        _data.writeInt(1);
                        // Flag 0 asks for a plain write with no return-value semantics. A large
                        // bitmap makes the parcel large, and a parcel over the binder transaction
                        // buffer limit makes transact throw TransactionTooLargeException, which is
                        // a RemoteException.
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(quality);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(72, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printBitmap(printerId, bitmap, quality, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes id, barcode string, type, width, height and callback in that order under
             * transaction 86. Width and height are sent as given, so width 2 and height 80 travel
             * as exactly those two ints.
             */
            @Override // printer2.NeoPrinterService
            public void printOneDimBarcode(int printerId, String barcode, int barcodeType, int width, int height, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeString(barcode);
                    _data.writeInt(barcodeType);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(86, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printOneDimBarcode(printerId, barcode, barcodeType, width, height, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The size parameter, called moduleSize here, is written as one int after the QR text
             * under transaction 88; this side puts no bound on it.
             */
            @Override // printer2.NeoPrinterService
            public void printQrCode(int printerId, String qrcode, int moduleSize, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeString(qrcode);
                    _data.writeInt(moduleSize);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(88, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printQrCode(printerId, qrcode, moduleSize, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The parcel layout is id, string, type, callback, the same as printBarcodeEx; only
             * transaction 70 versus 81 tells the two apart.
             */
            @Override // printer2.NeoPrinterService
            public void printBarcode(int printerId, String barcode, int barcodeType, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeString(barcode);
                    _data.writeInt(barcodeType);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(70, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printBarcode(printerId, barcode, barcodeType, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends four parallel arrays under transaction 75: the strings, then the column
             * weights, alignments and styles. Each array carries its own length prefix, so the
             * service sees each array's size separately.
             */
            @Override // printer2.NeoPrinterService
            public void printTable(int printerId, String[] data, int[] colWeights, int[] alignments, int[] styles, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    // writeStringArray and writeIntArray write -1 for a null array, so the other
                    // side can tell a null array from an empty one.
                    _data.writeStringArray(data);
                    _data.writeIntArray(colWeights);
                    _data.writeIntArray(alignments);
                    _data.writeIntArray(styles);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(75, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printTable(printerId, data, colWeights, alignments, styles, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Under transaction 96, the left string is written before the right. Swapping these
             * two writes would swap the columns as the service reads them.
             */
            @Override // printer2.NeoPrinterService
            public void printTwoColumn(int printerId, String left, String right, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeString(left);
                    _data.writeString(right);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(96, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printTwoColumn(printerId, left, right, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses a layout identical to printTable; the service can tell them apart only by
             * transaction 76 versus 75.
             */
            @Override // printer2.NeoPrinterService
            public void printTableEx(int printerId, String[] data, int[] colWeights, int[] alignments, int[] styles, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeStringArray(data);
                    _data.writeIntArray(colWeights);
                    _data.writeIntArray(alignments);
                    _data.writeIntArray(styles);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(76, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printTableEx(printerId, data, colWeights, alignments, styles, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Under transaction 82, the two ints follow the data string in parameter order. The
             * first is the interface's column value and the second the one it calls level, named
             * rows in this method.
             */
            @Override // printer2.NeoPrinterService
            public void printPdf417(int printerId, String data, int columns, int rows, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeString(data);
                    _data.writeInt(columns);
                    _data.writeInt(rows);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(82, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printPdf417(printerId, data, columns, rows, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Under transaction 81, the type int is forwarded unchanged. Any mapping from a
             * barcode kind to this number is left to the caller and the service.
             */
            @Override // printer2.NeoPrinterService
            public void printBarcodeEx(int printerId, String data, int type, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeString(data);
                    _data.writeInt(type);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(81, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printBarcodeEx(printerId, data, type, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The smallest request shape: token and id only under transaction 2, with nothing read
             * after the exception check.
             */
            @Override // printer2.NeoPrinterService
            public void startDocument(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().startDocument(printerId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Under transaction 3, the call still blocks until the service writes its reply even
             * when a callback is supplied. The callback is an extra channel, not a replacement for
             * the reply.
             */
            @Override // printer2.NeoPrinterService
            public void feedPaper(int printerId, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().feedPaper(printerId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends no callback under transaction 39, so a failure shows up only as an exception
             * rethrown by readException.
             */
            @Override // printer2.NeoPrinterService
            public void cutPaper(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(39, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().cutPaper(printerId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the callback with the id under transaction 4. Whatever the check finds can
             * come back only through that callback, because the reply holds no result.
             */
            @Override // printer2.NeoPrinterService
            public void requestPaperCheck(int printerId, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(4, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().requestPaperCheck(printerId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Hands the callback's binder to the service under the given id, as transaction 5. A
             * null callback sends a null binder rather than failing on this side.
             */
            @Override // printer2.NeoPrinterService
            public void registerCallback(int printerId, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(5, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerCallback(printerId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors registerCallback's id-and-binder layout, but under transaction 6 instead of
             * 5.
             */
            @Override // printer2.NeoPrinterService
            public void unregisterCallback(int printerId, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(6, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().unregisterCallback(printerId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * String queries like this one, under transaction 10, read with readString after the
             * exception check; a null written by the service comes back as null.
             */
            @Override // printer2.NeoPrinterService
            public String getSerialNumber(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(10, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return Stub.getDefaultImpl().getSerialNumber(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The same string-query shape as getSerialNumber, under transaction 7. If the fallback
             * path runs, the default implementation's answer is returned unchanged.
             */
            @Override // printer2.NeoPrinterService
            public String getModelName(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(7, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return Stub.getDefaultImpl().getModelName(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads a string under transaction 9. Each call is a full blocking round trip, so
             * polling costs one transaction per call.
             */
            @Override // printer2.NeoPrinterService
            public String getVersion(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(9, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return Stub.getDefaultImpl().getVersion(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Integer queries read a single int after the exception status; here, under
             * transaction 12, the value is passed to the caller without scaling.
             */
            @Override // printer2.NeoPrinterService
            public int getPaperWidth(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(12, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getPaperWidth(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads one int under transaction 8. If the service threw, readException rethrows it
             * and readInt is never reached.
             */
            @Override // printer2.NeoPrinterService
            public int getBatteryLevel(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(8, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getBatteryLevel(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Setters write the id and then the value, and read only the exception status. Here
             * the degree value, under transaction 11, is not normalized, so 450 is sent as 450.
             */
            @Override // printer2.NeoPrinterService
            public void setRotation(int printerId, int degree) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(degree);
                    if (this.remote.transact(11, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setRotation(printerId, degree);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the requested temperature as an int under transaction 13; this side does not
             * tie it to getTemperature's reading.
             */
            @Override // printer2.NeoPrinterService
            public void setTemperature(int printerId, int temperature) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(temperature);
                    if (this.remote.transact(13, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setTemperature(printerId, temperature);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads the current value as an int under transaction 18.
             */
            @Override // printer2.NeoPrinterService
            public int getTemperature(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(18, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getTemperature(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the raw int from the reply under transaction 14; interpreting particular
             * values is left to the caller.
             */
            @Override // printer2.NeoPrinterService
            public int getPaperStatus(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(14, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getPaperStatus(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Under transaction 15, returns nothing from the reply, unlike getPrinterStatus; any
             * status has to arrive through the callback.
             */
            @Override // printer2.NeoPrinterService
            public void queryStatus(int printerId, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(15, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().queryStatus(printerId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the id and callback under transaction 16; the reply carries only the exception
             * status.
             */
            @Override // printer2.NeoPrinterService
            public void resetPrinter(int printerId, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(16, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().resetPrinter(printerId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Decodes the boolean from an int under transaction 22: 0 gives false, and any other
             * value, such as 1 or -1, gives true.
             */
            @Override // printer2.NeoPrinterService
            public boolean isReady(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(22, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt() != 0;
                    }
                    return Stub.getDefaultImpl().isReady(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the token and id only, under transaction 21.
             */
            @Override // printer2.NeoPrinterService
            public void clearStatus(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(21, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().clearStatus(printerId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads an int under transaction 20, kept separate from getPrinterStatus's transaction
             * 23.
             */
            @Override // printer2.NeoPrinterService
            public int getPrinterState(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(20, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getPrinterState(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads an int under transaction 23 using the same query shape as getPrinterState.
             */
            @Override // printer2.NeoPrinterService
            public int getPrinterStatus(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(23, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getPrinterStatus(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Under transaction 25, writeByteArray writes the array length and then its bytes, or
             * -1 for a null array. The bytes are copied into the parcel, so later changes to the
             * caller's array do not alter what was sent.
             */
            @Override // printer2.NeoPrinterService
            public void writeRawBytes(int printerId, byte[] data, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeByteArray(data);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(25, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().writeRawBytes(printerId, data, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends a callback with the id under transaction 24, whereas clearBuffer sends only
             * the id.
             */
            @Override // printer2.NeoPrinterService
            public void flushBuffer(int printerId, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(24, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().flushBuffer(printerId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the id only, under transaction 35.
             */
            @Override // printer2.NeoPrinterService
            public void clearBuffer(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(35, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().clearBuffer(printerId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the id only, under transaction 38; any failure reaches the caller as a
             * rethrown exception.
             */
            @Override // printer2.NeoPrinterService
            public void openCashDrawer(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(38, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().openCashDrawer(printerId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the id and callback under transaction 28.
             */
            @Override // printer2.NeoPrinterService
            public void printSelfTest(int printerId, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(28, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printSelfTest(printerId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Parcels carry no boolean slot here, so enable is encoded as 1 or 0 under transaction
             * 26. The service has to decode it the same way isReady decodes its reply.
             */
            @Override // printer2.NeoPrinterService
            public void setBold(int printerId, boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(enable ? 1 : 0);
                    if (this.remote.transact(26, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setBold(printerId, enable);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the flag as 1 for true and 0 for false, under transaction 29.
             */
            @Override // printer2.NeoPrinterService
            public void setUnderline(int printerId, boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(enable ? 1 : 0);
                    if (this.remote.transact(29, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setUnderline(printerId, enable);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the height int unchanged under transaction 60.
             */
            @Override // printer2.NeoPrinterService
            public void setHeight(int printerId, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(height);
                    if (this.remote.transact(60, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setHeight(printerId, height);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the width int under transaction 54.
             */
            @Override // printer2.NeoPrinterService
            public void setWidth(int printerId, int width) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(width);
                    if (this.remote.transact(54, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setWidth(printerId, width);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the spacing int under transaction 63; negative values are written as they are.
             */
            @Override // printer2.NeoPrinterService
            public void setCharSpacing(int printerId, int spacing) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(spacing);
                    if (this.remote.transact(63, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setCharSpacing(printerId, spacing);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses transaction 120, not setCharSpacing's 63; the two are unrelated codes despite
             * their similar names.
             */
            @Override // printer2.NeoPrinterService
            public void setLineSpacing(int printerId, int spacing) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(spacing);
                    if (this.remote.transact(120, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setLineSpacing(printerId, spacing);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the alignment int under transaction 77.
             */
            @Override // printer2.NeoPrinterService
            public void setAlign(int printerId, int alignment) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(alignment);
                    if (this.remote.transact(77, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setAlign(printerId, alignment);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the mode int under transaction 78.
             */
            @Override // printer2.NeoPrinterService
            public void setBufferMode(int printerId, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(mode);
                    if (this.remote.transact(78, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setBufferMode(printerId, mode);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the label string and callback under transaction 87.
             */
            @Override // printer2.NeoPrinterService
            public void printLabel(int printerId, String label, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeString(label);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(87, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printLabel(printerId, label, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses the same bitmap marker scheme as printBitmap, but the int after the bitmap is a
             * mode, under transaction 103. For example, a null bitmap with mode 2 goes out as id,
             * 0, 2, binder.
             */
            @Override // printer2.NeoPrinterService
            public void printBitmapWithMode(int printerId, Bitmap bitmap, int mode, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(mode);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(103, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printBitmapWithMode(printerId, bitmap, mode, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses the bitmap marker scheme with no trailing int: the callback binder follows the
             * bitmap directly, under transaction 102.
             */
            @Override // printer2.NeoPrinterService
            public void printBitmapSimple(int printerId, Bitmap bitmap, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(102, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printBitmapSimple(printerId, bitmap, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes byte for byte the same layout as printBitmapSimple; only the code differs, 71
             * against 102.
             */
            @Override // printer2.NeoPrinterService
            public void printBitmapFlipped(int printerId, Bitmap bitmap, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(71, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printBitmapFlipped(printerId, bitmap, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the text and callback under transaction 69, the same layout as printTextLine
             * and printLabel.
             */
            @Override // printer2.NeoPrinterService
            public void printLine(int printerId, String text, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeString(text);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(69, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printLine(printerId, text, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Under transaction 80, writes the text, then fontSize, fontName, bold, underline and
             * the last int, called align here, in that order. All five style values after the text
             * are ints, including fontName and bold.
             */
            @Override // printer2.NeoPrinterService
            public void printTextStyled(int printerId, String text, int fontSize, int fontName, int bold, int underline, int align, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeString(text);
                    _data.writeInt(fontSize);
                    _data.writeInt(fontName);
                    _data.writeInt(bold);
                    _data.writeInt(underline);
                    _data.writeInt(align);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(80, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().printTextStyled(printerId, text, fontSize, fontName, bold, underline, align, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the height int under transaction 85, separate from setHeight's 60 and
             * setLineSpacing's 120.
             */
            @Override // printer2.NeoPrinterService
            public void setLineHeight(int printerId, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(height);
                    if (this.remote.transact(85, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setLineHeight(printerId, height);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the indent int under transaction 17.
             */
            @Override // printer2.NeoPrinterService
            public void setIndent(int printerId, int indent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(indent);
                    if (this.remote.transact(17, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setIndent(printerId, indent);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the margin int under transaction 83.
             */
            @Override // printer2.NeoPrinterService
            public void setMargin(int printerId, int margin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(margin);
                    if (this.remote.transact(83, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setMargin(printerId, margin);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the flag as 1 or 0 under transaction 64.
             */
            @Override // printer2.NeoPrinterService
            public void setDarkMode(int printerId, boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(enable ? 1 : 0);
                    if (this.remote.transact(64, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setDarkMode(printerId, enable);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * writeFloat keeps the value as a 32-bit float under transaction 67, so the receiver
             * must read it with readFloat, not readInt.
             */
            @Override // printer2.NeoPrinterService
            public void setContrast(int printerId, float contrast) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeFloat(contrast);
                    if (this.remote.transact(67, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setContrast(printerId, contrast);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the pitch int under transaction 62.
             */
            @Override // printer2.NeoPrinterService
            public void setDotPitch(int printerId, int pitch) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(pitch);
                    if (this.remote.transact(62, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setDotPitch(printerId, pitch);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the name as a string under transaction 61; a null name is written as a null
             * string rather than rejected.
             */
            @Override // printer2.NeoPrinterService
            public void setFontName(int printerId, String fontName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeString(fontName);
                    if (this.remote.transact(61, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setFontName(printerId, fontName);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the size int under transaction 36.
             */
            @Override // printer2.NeoPrinterService
            public void setFontSize(int printerId, int fontSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(fontSize);
                    if (this.remote.transact(36, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setFontSize(printerId, fontSize);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the scale as a float under transaction 66, so 1.5f arrives as 1.5f with no
             * rounding to an int.
             */
            @Override // printer2.NeoPrinterService
            public void setScale(int printerId, float scaleXY) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeFloat(scaleXY);
                    if (this.remote.transact(66, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setScale(printerId, scaleXY);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the style int under transaction 92.
             */
            @Override // printer2.NeoPrinterService
            public void setStyle(int printerId, int style) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(style);
                    if (this.remote.transact(92, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setStyle(printerId, style);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the code page int under transaction 93.
             */
            @Override // printer2.NeoPrinterService
            public void setCodePage(int printerId, int codePage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(codePage);
                    if (this.remote.transact(93, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setCodePage(printerId, codePage);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the mode int under transaction 90.
             */
            @Override // printer2.NeoPrinterService
            public void setPageMode(int printerId, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(mode);
                    if (this.remote.transact(90, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setPageMode(printerId, mode);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the type int under transaction 91.
             */
            @Override // printer2.NeoPrinterService
            public void setPaperType(int printerId, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(type);
                    if (this.remote.transact(91, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setPaperType(printerId, type);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the speed int under transaction 95.
             */
            @Override // printer2.NeoPrinterService
            public void setSpeed(int printerId, int speed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(speed);
                    if (this.remote.transact(95, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setSpeed(printerId, speed);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the quality int under transaction 79.
             */
            @Override // printer2.NeoPrinterService
            public void setQuality(int printerId, int quality) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(quality);
                    if (this.remote.transact(79, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setQuality(printerId, quality);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the flag as 1 or 0 under transaction 65.
             */
            @Override // printer2.NeoPrinterService
            public void setAutoCut(int printerId, boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(enable ? 1 : 0);
                    if (this.remote.transact(65, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setAutoCut(printerId, enable);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the flag as 1 or 0 under transaction 68.
             */
            @Override // printer2.NeoPrinterService
            public void setFeatureEnabled(int printerId, boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(enable ? 1 : 0);
                    if (this.remote.transact(68, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setFeatureEnabled(printerId, enable);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads a string reply under transaction 126, the highest code this Proxy uses.
             */
            @Override // printer2.NeoPrinterService
            public String getFirmwareVersion(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(126, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return Stub.getDefaultImpl().getFirmwareVersion(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads a string reply under transaction 125.
             */
            @Override // printer2.NeoPrinterService
            public String getDeviceId(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(125, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return Stub.getDefaultImpl().getDeviceId(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the density int under transaction 84.
             */
            @Override // printer2.NeoPrinterService
            public void setDensity(int printerId, int density) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(density);
                    if (this.remote.transact(84, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setDensity(printerId, density);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the concentration int under transaction 94, a separate code from setDensity's
             * 84.
             */
            @Override // printer2.NeoPrinterService
            public void setConcentration(int printerId, int concentration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(concentration);
                    if (this.remote.transact(94, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setConcentration(printerId, concentration);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends one int, called mode here, under transaction 89.
             */
            @Override // printer2.NeoPrinterService
            public void setPrinterParam(int printerId, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeInt(mode);
                    if (this.remote.transact(89, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setPrinterParam(printerId, mode);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Under transaction 56, createStringArrayList reads a length and then that many
             * strings into a new ArrayList, returning null when the length is -1. The result is
             * handed back as a raw List.
             */
            @Override // printer2.NeoPrinterService
            public List getFontList(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(56, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().getFontList(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Decodes the same String-list reply as getFontList, under transaction 117.
             */
            @Override // printer2.NeoPrinterService
            public List getBarcodeTypes(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(117, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().getBarcodeTypes(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Decodes the same String-list reply under transaction 116.
             */
            @Override // printer2.NeoPrinterService
            public List getLanguages(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(116, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().getLanguages(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Decodes the same String-list reply under transaction 124.
             */
            @Override // printer2.NeoPrinterService
            public List getSupportedModes(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(124, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().getSupportedModes(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Decodes the same String-list reply under transaction 115.
             */
            @Override // printer2.NeoPrinterService
            public List getCodePages(int printerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    if (this.remote.transact(115, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().getCodePages(printerId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the id and callback under transaction 104, following the same fallback rule as
             * the other Proxy methods.
             */
            @Override // printer2.NeoPrinterService
            public void ejectPaper(int printerId, PrinterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(NeoPrinterService.DESCRIPTOR);
                    _data.writeInt(printerId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(104, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().ejectPaper(printerId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
