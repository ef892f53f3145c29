/*
 * Builds the client for the sign-in API. buildClient returns a SignInClientImpl bound to the given
 * looper and client settings, with a bundle derived from those same settings and the connection
 * and failure callbacks passed in.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        // The options must be sign-in options; their values are not used.
        SignInOptions signInOptions = (SignInOptions) options;

        // The cast above throws ClassCastException for options of any other type, while null
        // options pass it.
        return new SignInClientImpl(context, looper, true, settings, SignInClientImpl.createBundleFromClientSettings(settings), callbacks, failedListener);
    }
}
