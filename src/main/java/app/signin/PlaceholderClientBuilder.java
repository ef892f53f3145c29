package app.signin;

import android.content.Context;
import android.os.Looper;

import app.api.Api;
import app.api.ApiClient;
import app.apicommon.ClientSettings;
import app.signinimpl.SignInClientImpl;

/**
 * Builder behind the internal API. Every build attempt fails.
 */
final class PlaceholderClientBuilder extends Api.ClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failedListener) {
        int clientType = SignInClientImpl.CLIENT_TYPE;
        // Throwing null raises NullPointerException, so no client is ever returned.
        throw null;
    }
}
