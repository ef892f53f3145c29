/*
 * Builds clients from SignInConstants' two client builders, using default ClientSettings and
 * callbacks that do nothing. It also checks how SignInOptions compares with DEFAULT_OPTIONS.
 */
package app.signin

import android.os.Bundle
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.internal.ClientSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SignInClientBuilderTest {
    private val context = RuntimeEnvironment.getApplication()

    private val callbacks = object : GoogleApiClient.ConnectionCallbacks {
        override fun onConnected(connectionHint: Bundle?) {}
        override fun onConnectionSuspended(cause: Int) {}
    }
    private val failedListener = GoogleApiClient.OnConnectionFailedListener {}

    /**
     * This builds one client on the main looper with default settings; only the builder and the
     * options object differ between cases.
     */
    private fun build(builder: Api.AbstractClientBuilder<Api.Client, Any>, options: Any) =
        builder.buildClient(context, Looper.getMainLooper(), ClientSettings.createDefault(context), options, callbacks, failedListener)

    @Test
    fun buildsClientFromSettingsWithSignInOptionsOnly() {
        assertNotNull(build(SignInConstants.signInClientBuilder, SignInOptions.DEFAULT_OPTIONS))
        // The options must be a SignInOptions; a String makes the builder fail with
        // ClassCastException.
        assertThrows(ClassCastException::class.java) { build(SignInConstants.signInClientBuilder, "options") }
        // The internal builder is expected to throw NullPointerException even when given the
        // default options.
        assertThrows(NullPointerException::class.java) { build(SignInConstants.internalClientBuilder, SignInOptions.DEFAULT_OPTIONS) }
    }

    @Test
    fun everyOptionSetEqualsTheDefault() {
        // Even with every argument filled in, these options must equal DEFAULT_OPTIONS and share
        // its hashCode, so equality is expected not to depend on these values.
        val options = SignInOptions(true, true, "a@b.c", true, "id", "server", true, 1L, 2L, null)
        assertEquals(SignInOptions.DEFAULT_OPTIONS, options)
        assertEquals(SignInOptions.DEFAULT_OPTIONS.hashCode(), options.hashCode())
    }
}
