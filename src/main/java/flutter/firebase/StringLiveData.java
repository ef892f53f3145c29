/*
 * Process-wide LiveData holding the latest String, created lazily by getInstance and updated
 * through postValue from any thread.
 */
package flutter.firebase;

import androidx.lifecycle.LiveData;

public class StringLiveData extends LiveData<String> {
    private static StringLiveData instance;

    public static StringLiveData getInstance() {
        if (instance == null) {
            instance = new StringLiveData();
        }
        return instance;
    }

    public void postString(String message) {
        postValue(message);
    }
}
