package views

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.R

/** Shows the app's log lines and asks whether to send them; [onChoice] hears the button (positive: send). */
class LogChoiceDialog(private val activity: Activity?, private val onChoice: (DialogInterface, Int) -> Unit) {
    private var logs: List<*> = emptyList<Any>()

    fun setLogs(logs: List<*>) {
        this.logs = logs
    }

    fun show() {
        // With no activity, nothing is shown and onChoice is never called.
        val activity = activity ?: return
        // The lines are joined as they are, with no separator added.
        AlertDialog.Builder(activity)
            .setTitle(R.string.send_logs)
            .setMessage(logs.joinToString(""))
            .setPositiveButton(R.string.send, onChoice)
            .setNegativeButton(android.R.string.cancel, onChoice)
            .show()
    }
}
