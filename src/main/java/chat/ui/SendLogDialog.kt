package chat.ui

import android.content.DialogInterface
import utils.NullChecks
import views.LogChoiceDialog

private suspend fun sendLogDialog(fragment: ChatFragment, logs: ArrayList<*>): Any {
    LogChoiceDialog(fragment.activity) { di, i ->
        when (i) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Logs are sent only when both visitor id and chat id are present; convID may be
                // null.
                if (NullChecks.isNotNull(currentChat(fragment)?.visitorid) && NullChecks.isNotNull(currentChat(fragment)?.chid)) {
                    fragment.getChatViewModel().sendLog(
                        currentChat(fragment)!!.visitorid!!,
                        currentChat(fragment)?.convID,
                        currentChat(fragment)!!.chid!!,
                        logs
                    )
                }
                // The dialog is dismissed whether or not the logs were sent.
                di.dismiss()
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                di.dismiss()
            }

            else -> {}
        }
    }.apply {
        // Logs are set before show so the dialog has them when it first appears.
        this.setLogs(logs)
    }.show()
    return Unit
}
