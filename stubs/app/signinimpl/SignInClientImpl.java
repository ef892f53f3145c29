// Stand-in for the Play-services sign-in client (renamed package app.signinimpl): sign-in is a service
// that is not rebuilt here, so the client connects nowhere.
package app.signinimpl;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import app.api.Api;
import app.api.ApiClient;
import app.apicommon.ClientSettings;

public final class SignInClientImpl implements Api.Client {
    public static final int CLIENT_TYPE = 0;

    public SignInClientImpl(Context context, Looper looper, boolean requiresSignIn, ClientSettings settings, Bundle options,
            ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failedListener) {
    }

    public static Bundle createBundle(ClientSettings settings) {
        return new Bundle();
    }
}
