/*
 * Immutable sign-in options passed to the Google API client. The constructor sets every field to
 * false or null, so all instances, DEFAULT_OPTIONS included, hold the same values. equals compares
 * all nine fields, using ObjectsCompat.equal for the nullable ones, and hashCode hashes the same
 * nine fields, so equal instances hash alike.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import kotlin.jvm.internal.DefaultConstructorMarker;
import util.ObjectsCompat;

public final class SignInOptions implements Api.ApiOptions {
    /**
     * Shared instance; since every instance has the same field values, any SignInOptions compares
     * equal to this one.
     */
    public static final SignInOptions DEFAULT_OPTIONS = new SignInOptions(false, false, (String) null, false, (String) null, (String) null, false, (Long) null, (Long) null, (DefaultConstructorMarker) null);
    private final String accountName;
    private final boolean forceCodeForRefreshToken;
    private final boolean hostedDomainSet;
    private final String idToken;
    private final boolean idTokenRequested;
    private final boolean serverAuthRequested;
    private final String serverClientId;
    private final Long expirationTime;
    private final Long refreshTime;

    // The arguments are ignored; every instance holds the default values.
    SignInOptions(boolean idTokenRequested, boolean serverAuthRequested, String accountName, boolean forceCodeForRefreshToken, String idToken, String serverClientId, boolean hostedDomainSet, Long expirationTime, Long refreshTime, DefaultConstructorMarker marker) {
        // Because the arguments are ignored, two instances built with different arguments still
        // compare equal and share a hash code.
        this.idTokenRequested = false;
        this.serverAuthRequested = false;
        this.accountName = null;
        this.forceCodeForRefreshToken = false;
        this.hostedDomainSet = false;
        this.idToken = null;
        this.serverClientId = null;
        this.expirationTime = null;
        this.refreshTime = null;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity returns true at once, before any field comparison.
        if (other == this) {
            return true;
        } else if (!(other instanceof SignInOptions)) {
            return false;
        } else {
            SignInOptions that = (SignInOptions)other;
            // Nullable fields go through ObjectsCompat.equal rather than ==, because Long fields
            // compared by reference could differ even when their values match.
            return this.idTokenRequested == that.idTokenRequested && this.serverAuthRequested == that.serverAuthRequested && ObjectsCompat.equal(this.accountName, that.accountName) && this.forceCodeForRefreshToken == that.forceCodeForRefreshToken && this.hostedDomainSet == that.hostedDomainSet && ObjectsCompat.equal(this.idToken, that.idToken) && ObjectsCompat.equal(this.serverClientId, that.serverClientId) && ObjectsCompat.equal(this.expirationTime, that.expirationTime) && ObjectsCompat.equal(this.refreshTime, that.refreshTime);
        }
    }

    @Override
    public final int hashCode() {
        // The boolean fields are boxed into the array alongside the nullable ones, so one hash
        // call covers every field that equals compares.
        return ObjectsCompat.hash(new Object[]{this.idTokenRequested, this.serverAuthRequested, this.accountName, this.forceCodeForRefreshToken, this.hostedDomainSet, this.idToken, this.serverClientId, this.expirationTime, this.refreshTime});
    }
}
