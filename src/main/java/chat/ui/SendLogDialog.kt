package chat.ui

import android.content.DialogInterface
import extensions.isNotNull
import views.LogChoiceDialog

internal suspend fun sendLogDialog(fragment: ChatFragment, logs: ArrayList<String>): Any {
    LogChoiceDialog(fragment.activity) { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Logs are sent only when both visitor id and chat id are present; convID may be
                // null.
                if (fragment.getCurrentChat()?.visitorid.isNotNull() && fragment.getCurrentChat()?.chid.isNotNull()) {
                    fragment.chatViewModel.sendLog(
                        fragment.getCurrentChat()!!.visitorid!!,
                        fragment.getCurrentChat()?.convID,
                        fragment.getCurrentChat()!!.chid,
                        logs
                    )
                }
                // The dialog is dismissed whether or not the logs were sent.
                dialog.dismiss()
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.dismiss()
            }

            else -> {}
        }
    }.apply {
        // Logs are set before show so the dialog has them when it first appears.
        setLogs(logs)
    }.show()
    return Unit
}
