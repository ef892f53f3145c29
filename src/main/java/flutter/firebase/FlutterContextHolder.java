/*
 * Static holder for one application Context: setAppContext logs and replaces any earlier value,
 * and getAppContext returns null until one is set.
 */
package flutter.firebase;

import android.content.Context;
import android.util.Log;

public abstract class FlutterContextHolder {
    private static Context appContext = null;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        Log.d("FLTFireContextHolder", "received application context.");
        appContext = context;
    }
}
