package chat.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Wraps hiding the keyboard and dismissing the dialog as a Function0 callback.
 */
private class DialogDismissAction(
    private val text: EditText,
    private val dialog: AlertDialog,
) : Function0<Any> {
    private fun dismissDialog(): Any {
        // Hides the keyboard before the dialog goes away, while the text field is still attached.
        LiveChatUtil.hideKeyboard(text)
        dialog.dismiss()
        return Unit
    }

    override fun invoke() = dismissDialog()
}
