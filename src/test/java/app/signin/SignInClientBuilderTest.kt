package app.signin

import android.os.Looper
import app.apicommon.ClientSettings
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

    private fun build(builder: app.api.Api.ClientBuilder, options: Any?) =
        builder.buildClient(context, Looper.getMainLooper(), ClientSettings(), options, null, null)

    @Test
    fun buildsClientFromSettingsWithSignInOptionsOnly() {
        assertNotNull(build(SignInConstants.signInClientBuilder, SignInOptions.DEFAULT_OPTIONS))
        assertThrows(ClassCastException::class.java) { build(SignInConstants.signInClientBuilder, "options") }
        assertThrows(NullPointerException::class.java) { build(SignInConstants.internalClientBuilder, SignInOptions.DEFAULT_OPTIONS) }
    }

    @Test
    fun everyOptionSetEqualsTheDefault() {
        val options = SignInOptions(true, true, "a@b.c", true, "id", "server", true, 1L, 2L, null)
        assertEquals(SignInOptions.DEFAULT_OPTIONS, options)
        assertEquals(SignInOptions.DEFAULT_OPTIONS.hashCode(), options.hashCode())
    }
}
