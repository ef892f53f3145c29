package dialogs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/** The chat's alert dialogs, over androidx's AlertDialog. */
object AlertDialogBuilder {
    /**
     * A plain builder, with no chat defaults.
     */
    @JvmStatic
    fun newBuilder(activity: Activity): AlertDialog.Builder = AlertDialog.Builder(activity)

    /** A dialog with a message and one button that closes it; shown, and given back. */
    fun create(context: Context, message: String, positiveText: String): AlertDialog =
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(positiveText, null).show()

    /**
     * Shows a dialog with a title, a message (its links can be tapped), and up to three buttons with their
     * colours (null: the theme's); nothing without an activity.
     */
    fun showDialog(
        activity: Activity?,
        title: String?,
        message: CharSequence?,
        positiveText: String?,
        onPositive: ((DialogInterface, Int) -> Unit)?,
        positiveColor: Int?,
        negativeText: String?,
        onNegative: ((DialogInterface, Int) -> Unit)?,
        negativeColor: Int? = null,
        neutralText: String? = null,
        onNeutral: ((DialogInterface, Int) -> Unit)? = null,
        cancelable: Boolean,
        canceledOnTouchOutside: Boolean = cancelable,
    ): AlertDialog? {
        // Without an activity, no dialog is built and the answer is null.
        activity ?: return null
        // A null button text leaves that button out. A null listener makes the button just close
        // the dialog.
        val dialog = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(positiveText, onPositive).setNegativeButton(negativeText, onNegative)
            .setNeutralButton(neutralText, onNeutral).setCancelable(cancelable).create()
        // Defaults to cancelable, so a dialog that can be cancelled also closes on an outside tap
        // unless told otherwise.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        // Must come before getButton and findViewById: the buttons and message view exist only
        // once the dialog is shown.
        dialog.show()
        // A null colour keeps the theme's. The neutral button always keeps the theme's colour.
        positiveColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it) }
        negativeColor?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(it) }
        // Links in a Spanned message can then be tapped; plain text has none to tap.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        return dialog
    }
}
