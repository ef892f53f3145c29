package chat.upload

import chat.common.ApplicationManager
import dialogs.AlertDialogBuilder
import com.zoho.livechat.android.R

/** Shows the alert dialog on the current activity and returns it, or null without an activity. */
object ShowDialogCoroutine {
    suspend operator fun invoke(): Any? {
        // Returns null before any dialog is built when no activity is current, so callers must
        // handle a null result.
        val activity = ApplicationManager.currentActivity() ?: return null
        return AlertDialogBuilder.create(
            context = activity,
            message = activity.getString(R.string.Y2),
            positiveText = activity.getString(R.string.D2)
        )
    }
}
