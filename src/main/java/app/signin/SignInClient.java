/*
 * Extends a Google API client with connecting, signing in through a callback object, setting
 * account options and clearing the account.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.signin.internal.zae;

public interface SignInClient extends Api.Client {
    void connect();

    void signIn(zae callbacks);

    void setOptions(IAccountAccessor accountAccessor, boolean maxHttpHeaderSize);

    void clearAccount();
}
