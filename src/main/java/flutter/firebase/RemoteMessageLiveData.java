package flutter.firebase;

import androidx.lifecycle.LiveData;

import com.google.firebase.messaging.V_2;

public class RemoteMessageLiveData extends LiveData<V_2> {
    private static RemoteMessageLiveData instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static RemoteMessageLiveData getInstance() {
        if (instance == null) {
            instance = new RemoteMessageLiveData();
        }
        return instance;
    }

    public void postRemoteMessage(V_2 remoteMessage) {
        j(remoteMessage);
    }
}
