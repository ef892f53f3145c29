package examples

import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import flutter.firebase.FlutterContextHolder
import flutter.firebase.JobWorkItemFactory
import flutter.firebase.RemoteMessageLiveData
import flutter.firebase.StringLiveData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/**
 * Start for F1: does the push host's part (its messaging service, on its own thread, hands a received message
 * and a new token to the app) and prints what the UI layer's observers got.
 * mvn -B -q test -Dtest=PushRelayExample -Ddata=title=Hello,body=Order-42-ready -Dtoken=token-1
 */
@RunWith(RobolectricTestRunner::class)
class PushRelayExample {
    @Test
    fun relay() {
        val data = System.getProperty("data", "title=Hello,body=Order-42-ready").split(",").map { it.split("=", limit = 2) }
        val token = System.getProperty("token", "token-1")
        FlutterContextHolder.setAppContext(RuntimeEnvironment.getApplication())
        val main = Looper.getMainLooper().thread
        // observeForever has no lifecycle, so these observers stay registered for the rest of the
        // test.
        RemoteMessageLiveData.getInstance().observeForever {
            println("observer on main thread ${Thread.currentThread() == main} got message ${it.data}")
        }
        StringLiveData.getInstance().observeForever {
            println("observer on main thread ${Thread.currentThread() == main} got token $it")
        }
        val intent = Intent().apply { data.forEach { putExtra(it[0], it.getOrElse(1) { "" }) } }
        val work = JobWorkItemFactory.createJobWorkItem(intent)
        // Posting from a thread other than main is what the service does. join ensures both posts
        // are made before the main looper is idled.
        thread(name = "push") {
            RemoteMessageLiveData.getInstance().postRemoteMessage(RemoteMessage(work.intent.extras!!))
            StringLiveData.getInstance().postString(token)
        }.join()
        // LiveData posts are delivered on the main looper, and Robolectric runs them only when
        // that looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        println("context held for the app: ${FlutterContextHolder.getAppContext().packageName}")
    }
}
