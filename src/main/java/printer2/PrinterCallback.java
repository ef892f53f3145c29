package printer2;

import android.os.IInterface;

/**
 * The callback that a caller passes to the printer service; only its binder crosses to the service.
 */
public interface PrinterCallback extends IInterface {
}
