package app.signin;

import android.content.Context;
import android.os.Looper;

import app.api.Api;
import app.api.ApiClient;
import app.apicommon.ClientSettings;
import app.signinimpl.SignInClientImpl;

final class SignInClientBuilder extends Api.ClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failedListener) {
        // The options must be sign-in options; their values are not used.
        SignInOptions signInOptions = (SignInOptions) options;

        // The client is built from the settings whatever options are passed. A wrong options type
        // fails at the cast above, while a null options value passes it.
        return new SignInClientImpl(context, looper, true, settings, SignInClientImpl.createBundle(settings), callbacks, failedListener);
    }
}
