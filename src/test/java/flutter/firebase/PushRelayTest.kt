/*
 * Checks that values posted to the two LiveData singletons from a background thread reach their
 * observers only once the main looper runs, in the order they were posted, and only on the main
 * thread.
 */
package flutter.firebase

import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PushRelayTest {
    @Test
    fun messageAndTokenPostedOffMainThreadReachObserversOnMainThread() {
        val got = mutableListOf<Any>()
        val threads = mutableSetOf<Thread>()
        RemoteMessageLiveData.getInstance().observeForever { got += it; threads += Thread.currentThread() }
        StringLiveData.getInstance().observeForever { got += it; threads += Thread.currentThread() }
        val message = RemoteMessage(Bundle().apply { putString("body", "hi") })

        thread {
            RemoteMessageLiveData.getInstance().postRemoteMessage(message)
            StringLiveData.getInstance().postString("token-1")
        }.join()
        // The posting thread has finished, yet nothing has been delivered, because delivery waits
        // for the paused main looper.
        assertEquals(emptyList<Any>(), got)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(message, "token-1"), got)
        // Both observers ran only on the main looper's thread.
        assertEquals(setOf(Looper.getMainLooper().thread), threads)
    }
}
