/*
 * Defines the public and internal sign-in APIs, each pairing a client builder with its own client
 * key, plus the profile and email scopes. The internal API's builder is PlaceholderClientBuilder,
 * so it cannot build clients.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public abstract class SignInConstants {
    public static final Api.ClientKey signInClientKey = new Api.ClientKey();
    public static final Api.ClientKey internalClientKey = new Api.ClientKey();
    public static final Api.AbstractClientBuilder signInClientBuilder = new SignInClientBuilder();
    static final Api.AbstractClientBuilder internalClientBuilder = new PlaceholderClientBuilder();
    public static final Scope profileScope = new Scope("profile");
    public static final Scope emailScope = new Scope("email");
    /**
     * Static fields initialize in textual order, so the builders and keys above already exist when
     * these Api objects are created.
     */
    public static final Api signInApi = new Api("SignIn.API", signInClientBuilder, signInClientKey);
    public static final Api signInInternalApi = new Api("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
}
