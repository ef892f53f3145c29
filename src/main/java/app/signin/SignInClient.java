package app.signin;

import app.api.Api;
import app.apicommon.AccountAccessor;
import app.signinimpl.SignInCallbacks;

/**
 * Sign-in operations added on top of the base Api.Client contract.
 */
public interface SignInClient extends Api.Client {
    void connect();

    void signIn(SignInCallbacks callbacks);

    void setOptions(AccountAccessor subchannel, boolean maxHttpHeaderSize);

    void clearAccount();
}
