// Stand-in for the device's built-in printer service (a device, not rebuilt): a Binder that the printer2
// client reaches through Stub.asInterface. It checks the interface token of each request, reads the
// arguments in the order the client writes them for that transaction code, keeps each request, and answers
// in the reply form the client reads: getters answer from `answers` (set by the caller; 0, false, "" or an
// empty list when unset). Bitmaps arrive as Bitmap, typed lists as Bundles, callbacks as their binders.
package devices;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicePrinterService extends Binder {
    /** transaction code : method : argument kinds : reply kind. Kinds: i int, z boolean, f float, s String,
     *  y byte[], S String[], I int[], B optional Bitmap, L typed list, b callback binder; v no value, l list. */
    private static final String[] TRANSACTIONS = {
            "1:printString:sb:i", "2:startDocument:i:v", "3:feedPaper:ib:v", "4:requestPaperCheck:ib:v",
            "5:registerCallback:ib:v", "6:unregisterCallback:ib:v", "7:getModelName:i:s",
            "8:getBatteryLevel:i:i", "9:getVersion:i:s", "10:getSerialNumber:i:s", "11:setRotation:ii:v",
            "12:getPaperWidth:i:i", "13:setTemperature:ii:v", "14:getPaperStatus:i:i", "15:queryStatus:ib:v",
            "16:resetPrinter:ib:v", "17:setIndent:ii:v", "18:getTemperature:i:i", "20:getPrinterState:i:i",
            "21:clearStatus:i:v", "22:isReady:i:z", "23:getPrinterStatus:i:i", "24:flushBuffer:ib:v",
            "25:writeRawBytes:iyb:v", "26:setBold:iz:v", "28:printSelfTest:ib:v", "29:setUnderline:iz:v",
            "35:clearBuffer:i:v", "36:setFontSize:ii:v", "38:openCashDrawer:i:v", "39:cutPaper:i:v",
            "54:setWidth:ii:v", "56:getFontList:i:l", "57:printTextLine:isb:v", "60:setHeight:ii:v",
            "61:setFontName:is:v", "62:setDotPitch:ii:v", "63:setCharSpacing:ii:v", "64:setDarkMode:iz:v",
            "65:setAutoCut:iz:v", "66:setScale:if:v", "67:setContrast:if:v", "68:setFeatureEnabled:iz:v",
            "69:printLine:isb:v", "70:printBarcode:isib:v", "71:printBitmapFlipped:iBb:v",
            "72:printBitmap:iBib:v", "73:printTextList:iLb:v", "74:printTextListEx:iLib:v",
            "75:printTable:iSIIIb:v", "76:printTableEx:iSIIIb:v", "77:setAlign:ii:v", "78:setBufferMode:ii:v",
            "79:setQuality:ii:v", "80:printTextStyled:isiiiiib:v", "81:printBarcodeEx:isib:v",
            "82:printPdf417:isiib:v", "83:setMargin:ii:v", "84:setDensity:ii:v", "85:setLineHeight:ii:v",
            "86:printOneDimBarcode:isiiib:v", "87:printLabel:isb:v", "88:printQrCode:isib:v",
            "89:setPrinterParam:ii:v", "90:setPageMode:ii:v", "91:setPaperType:ii:v", "92:setStyle:ii:v",
            "93:setCodePage:ii:v", "94:setConcentration:ii:v", "95:setSpeed:ii:v", "96:printTwoColumn:issb:v",
            "102:printBitmapSimple:iBb:v", "103:printBitmapWithMode:iBib:v", "104:ejectPaper:ib:v",
            "115:getCodePages:i:l", "116:getLanguages:i:l", "117:getBarcodeTypes:i:l",
            "120:setLineSpacing:ii:v", "124:getSupportedModes:i:l", "125:getDeviceId:i:s",
            "126:getFirmwareVersion:i:s"
    };

    /** One request as the service received it. */
    public static final class Request {
        public final String method;
        public final List<Object> args;

        Request(String method, List<Object> args) {
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return method + args;
        }
    }

    private final String descriptor;
    private final Map<Integer, String[]> byCode = new HashMap<>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Object> answers = new HashMap<>();

    public DevicePrinterService(String descriptor) {
        this.descriptor = descriptor;
        for (String row : TRANSACTIONS) {
            String[] parts = row.split(":", -1);
            byCode.put(Integer.parseInt(parts[0]), parts);
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Codes outside the table return false without calling Binder.onTransact. Binder's own
        // transactions, such as INTERFACE_TRANSACTION, therefore get no answer here, unlike in the
        // base class.
        String[] spec = byCode.get(code);
        if (spec == null) {
            return false;
        }
        data.enforceInterface(descriptor);
        List<Object> args = new ArrayList<>();
        for (char kind : spec[2].toCharArray()) {
            args.add(read(kind, data));
        }
        String method = spec[1];
        requests.add(new Request(method, args));
        reply.writeNoException();
        Object answer = answers.get(method);
        switch (spec[3]) {
            case "i": reply.writeInt(answer == null ? 0 : (Integer) answer); break;
            case "z": reply.writeInt(Boolean.TRUE.equals(answer) ? 1 : 0); break;
            case "s": reply.writeString(answer == null ? "" : (String) answer); break;
            case "l": reply.writeStringList(answer == null ? new ArrayList<>() : castList(answer)); break;
            default: break;
        }
        return true;
    }

    private static Object read(char kind, Parcel data) {
        switch (kind) {
            case 'i': return data.readInt();
            case 'z': return data.readInt() != 0;
            case 'f': return data.readFloat();
            case 's': return data.readString();
            case 'y': return data.createByteArray();
            case 'S': return data.createStringArray();
            case 'I': return data.createIntArray();
            case 'B': return data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
            case 'L': return data.createTypedArrayList(Bundle.CREATOR);
            default: return data.readStrongBinder();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> castList(Object answer) {
        return (List<String>) answer;
    }
}
