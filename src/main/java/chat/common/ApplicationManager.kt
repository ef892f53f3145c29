/*
 * Keeps a weak reference to the activity last resumed, and clears it when that same activity is
 * destroyed. Every other lifecycle callback does nothing. currentActivity gives null before any
 * activity resumes, after that activity is destroyed, or once it has been collected.
 */
package chat.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.lang.ref.WeakReference

/** The app as the chat sees it: its Application and the activity in front (followed from the app's start). */
object ApplicationManager : Application.ActivityLifecycleCallbacks {
    private var current = WeakReference<Activity>(null)

    fun getApplication(): Application? = MobilistenInitProvider.getApplication()

    @JvmStatic
    fun currentActivity(): Activity? = current.get()

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check stops a destroyed activity from clearing one that was resumed after
        // it.
        if (current.get() === activity) current = WeakReference(null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
