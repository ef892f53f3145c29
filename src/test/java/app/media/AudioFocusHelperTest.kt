/*
 * Checks that AudioFocusHelper's request builder keeps the focus gain it was given. The test
 * submits the built request to Robolectric's AudioManager shadow, then reads the gain back from
 * the last request that shadow recorded.
 */
package app.media

import android.media.AudioManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioFocusHelperTest {
    @Test
    fun builtRequestAsksForTheGivenFocusGain() {
        val audioManager = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)!!
        val request = AudioFocusHelper.createFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build()

        assertEquals(AudioManager.AUDIOFOCUS_REQUEST_GRANTED, audioManager.requestAudioFocus(request))
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audioManager).lastAudioFocusRequest.audioFocusRequest.focusGain)
    }
}
