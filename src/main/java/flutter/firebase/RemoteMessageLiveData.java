/*
 * Process-wide LiveData holding the latest RemoteMessage; getInstance creates it lazily without
 * locking, and postValue delivers it to observers on the main thread.
 */
package flutter.firebase;

import androidx.lifecycle.LiveData;

import com.google.firebase.messaging.RemoteMessage;

public class RemoteMessageLiveData extends LiveData<RemoteMessage> {
    private static RemoteMessageLiveData instance;

    public static RemoteMessageLiveData getInstance() {
        if (instance == null) {
            instance = new RemoteMessageLiveData();
        }
        return instance;
    }

    public void postRemoteMessage(RemoteMessage remoteMessage) {
        postValue(remoteMessage);
    }
}
