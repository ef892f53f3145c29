package chat.ui

import android.content.DialogInterface
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zoho.livechat.android.AppStringIds
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.FileNameFormatter
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import config.AppFonts
import errors.ChatTransferErrorCode
import extensions.orZero
import extensions.toIntOrZero
import extensions.valueOrZero
import serialization.GsonFactory

/**
 * `ChatFragment` is the Fragment of the chat screen.
 */
internal class ChatFragment : Fragment() {

    object GsonProvider : () -> Gson {
        override fun invoke(): Gson = GsonFactory.getGson()
    }

    /**
     * Waits for an item at the given adapter position to become visible,
     * then calls the action.
     */
    private fun waitForItemVisible(
        view: RecyclerView,
        manager: LinearLayoutManager,
        position: Int,
        onVisible: (() -> Unit)?
    ) {
        val listener =
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val first = manager.k2()
                    val last = manager.n2()

                    // Checked on every scroll event, so the action runs once the target enters the
                    // visible range. The listener removes itself first, which keeps the action
                    // from firing twice.
                    if (position in first..last) {
                        recyclerView.k1(this)
                        onVisible?.invoke()
                    }
                }
            }
        // If no scroll happens after this is attached, onScrolled never runs and the action is
        // never called.
        view.n(listener)
    }

    /**
     * Moves towards the given position and runs the action when it becomes visible.
     * If the position is visible → scrollBy half the offset, then scroll to it and wait.
     * Else → jump to the position, then adjust by the offset and wait.
     */
    private fun scrollAndAlign(
        manager: LinearLayoutManager,
        lastPosition: Int,
        view: RecyclerView,
        direction: Boolean,
        scrollOffset: Int,
        action: (() -> Unit)?,
        cachedOffset: Int? = null
    ) {
        val firstVisible = manager.k2()
        val lastVisible = manager.n2()

        if (lastPosition in firstVisible..lastVisible) {
            // --- Case 1: Target item already visible ---
            val bottomAdjust = if (direction) scrollOffset else -scrollOffset
            // Here the half offset follows direction (positive when true), which is the opposite
            // sign of the nudge in scrollToPositionJob.
            view.scrollBy(0, bottomAdjust / 2)

            // Posting defers the next step until the scrollBy has been laid out, so the visible
            // range is current.
            view.post {
                scrollToPositionThenWait(view, lastPosition, manager, action)
            }
        } else {
            // --- Case 2: Target item not yet visible ---
            manager.I1(lastPosition)
            view.post {
                scrollWithOffset(cachedOffset, view, direction, scrollOffset, manager, lastPosition, action)
            }
        }
    }

    /**
     * Scrolls to the given position and waits until it's visible.
     */
    private fun scrollToPositionThenWait(
        view: RecyclerView,
        targetPosition: Int,
        manager: LinearLayoutManager,
        action: (() -> Unit)?
    ) {
        view.C1(targetPosition)
        waitForItemVisible(view, manager, targetPosition, action)
    }

    /**
     * Adjusts the scroll by the cached offset if there is one, else by the scroll offset,
     * then continues aligning on the next frame.
     */
    private fun scrollWithOffset(
        cachedOffset: Int?,
        view: RecyclerView,
        direction: Boolean,
        scrollOffset: Int,
        manager: LinearLayoutManager,
        lastPosition: Int,
        action: (() -> Unit)?
    ) {
        if (cachedOffset != null) {
            // A cached offset is applied against direction, the same sign as smoothScrollByOffset.
            // It is followed by an instant scrollOffset move and a smooth move back.
            val alignOffset = if (direction) -cachedOffset else cachedOffset
            view.scrollBy(0, alignOffset)

            view.post {
                scrollByThenWait(scrollOffset, view, direction, manager, lastPosition, action)
            }
        } else {
            // Without a cached offset: an instant move by scrollOffset, then a smooth move back by
            // the same amount on the next frame. The net shift is zero, but the smooth move
            // triggers onScrolled.
            scrollByOffset(view, direction, scrollOffset)

            view.post {
                smoothScrollThenWait(scrollOffset, view, direction, manager, lastPosition, action)
            }
        }
    }

    /**
     * Scrolls by offset and then scrolls back, then waits for visibility.
     */
    private fun scrollByThenWait(
        scrollOffset: Int,
        view: RecyclerView,
        direction: Boolean,
        manager: LinearLayoutManager,
        targetPosition: Int,
        action: (() -> Unit)?
    ) {
        scrollByOffset(view, direction, scrollOffset)

        view.post {
            scrollByThenRealign(scrollOffset, view, direction, manager, targetPosition, action)
        }
    }

    /**
     * Scrolls back by the offset, then waits for the target to become visible.
     */
    private fun scrollByThenRealign(
        scrollOffset: Int,
        view: RecyclerView,
        direction: Boolean,
        manager: LinearLayoutManager,
        targetPosition: Int,
        action: (() -> Unit)?
    ) {
        smoothScrollByOffset(view, direction, scrollOffset)
        waitForItemVisible(view, manager, targetPosition, action)
    }

    /**
     * Scrolls back by the offset after a normal scroll, then waits for the target to become visible.
     */
    private fun smoothScrollThenWait(
        scrollOffset: Int,
        view: RecyclerView,
        direction: Boolean,
        manager: LinearLayoutManager,
        lastPosition: Int,
        action: (() -> Unit)?
    ) {
        smoothScrollByOffset(view, direction, scrollOffset)
        waitForItemVisible(view, manager, lastPosition, action)
    }

    /**
     * Instantly scrolls the RecyclerView by a certain offset.
     */
    private fun scrollByOffset(view: RecyclerView, direction: Boolean, scrollOffset: Int) {
        val offset = if (direction) scrollOffset else -scrollOffset
        view.scrollBy(0, offset)
    }

    /**
     * Scrolls the RecyclerView by the offset opposite to [scrollByOffset].
     */
    private fun smoothScrollByOffset(view: RecyclerView, direction: Boolean, scrollOffset: Int) {
        // The sign is the reverse of scrollByOffset, so calling both with the same arguments
        // returns to the start.
        val offset = if (direction) -scrollOffset else scrollOffset
        view.y1(0, offset)
    }

    /**
     * Scrolls to the given position, runs given action when visible.
     */
    private fun scrollToPositionJob(
        view: RecyclerView,
        lastPosition: Int,
        direction: Boolean,
        action: (() -> Unit)?,
        cachedOffset: Int? = null
    ) {
        val lm = view.layoutManager
        // Visibility checks need first and last visible positions, which only a
        // LinearLayoutManager gives, so any other layout manager fails fast here.
        val manager = (lm as? LinearLayoutManager)
            ?: throw IllegalStateException(
                "Need to be used with a LinearLayoutManager or subclass of it"
            )
        // Half the screen height, truncated to Int. It falls back to zero when the conversion
        // yields nothing, which turns every offset scroll into a no-op.
        val scrollOffset = (AppFonts.getScreenHeight() * 0.5).toIntOrZero()
        val firstVisibleItem = manager.k2()
        val lastVisibleItem = manager.n2()

        if (lastPosition in firstVisibleItem..lastVisibleItem) {
            view.C1(lastPosition)
            waitForItemVisible(view, manager, lastPosition, action)
        } else {
            // Not visible yet: nudge half of scrollOffset against direction first, so the layout
            // moves before aligning on the next frame. E.g. a 2000 px screen gives scrollOffset
            // 1000 and a first move of -500 when direction is true.
            val bottomOffset = (if (direction) -scrollOffset else scrollOffset) / 2
            view.scrollBy(0, bottomOffset)
            view.post {
                scrollAndAlign(manager, lastPosition, view, direction, scrollOffset, action, cachedOffset)
            }
        }
    }

    private suspend fun handleFilePickResult(
        result: ActivityResult?
    ) {
        val data: Uri? = result?.data?.data
        val mimeType = MobilistenUtil.MimeTypes.getMimeType(data)
        val fileName = FileNameFormatter.getFileNameFromUri(data)
        var fileinpustream: InputStream? = null
        try {
            // An unknown size or a null Uri counts as zero, so it passes the size check.
            val size = data?.let { getFileSize(it) }.orZero()
            // Files at or above this size are not sent
            if (size < 51200000L) {
                // The stream is opened off the main thread, while sending and the dialog switch to
                // Main.
                fileinpustream = openInputStream(data)
                withContext(
                    Dispatchers.Main
                ) { readFileContent(fileName, mimeType, fileinpustream, data) }
            } else {
                withContext(
                    Dispatchers.Main
                ) { showFileTooLargeDialog() }
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }

    private suspend fun readFileContent(
        fileName: String?,
        mimeType: String?,
        fileinpustream: InputStream?,
        data: Uri?
    ) {
        // The size is queried again here rather than passed along; a missing value becomes zero.
        val size = data?.let { getFileSize(it) }.valueOrZero()
        sendFile(fileName, mimeType, fileinpustream, size)
    }

    private suspend fun showFileTooLargeDialog() {
        showDialog(false) { dialog, _ ->
            dismissAndReset(dialog)
        }
    }

    private fun dismissAndReset(dialog: DialogInterface?) {
        dialog?.dismiss()
        // The dialog is dismissed before the file state is reset; the reset runs even when the
        // dialog is null.
        resetFileState()
    }

    private suspend fun messageParse(message: String) = Message.Parser.parse(message)

    private suspend fun messageParseRetry(message: String) =
        Message.Parser.parse(message)

    /**
     * Shows an error toast message based on the given transfer error code.
     * @param code The transfer error code (see [ChatTransferErrorCode]).
     */
    private fun showTransferErrorToast(code: Int) {
        // Any code not listed, including unknown ones, falls back to the generic transfer failure
        // message.
        val messageResId = when (code) {
            ChatTransferErrorCode.NO_ONLINE_USER_IN_DEPARTMENT.code ->
                AppStringIds.transfer_error_no_online_user

            ChatTransferErrorCode.CHAT_TRANSFER_ALREADY_IN_PROGRESS.code ->
                AppStringIds.transfer_error_already_in_progress

            else ->
                AppStringIds.transfer_error_failed
        }
        val message = getString(messageResId)
        MobilistenUtil.showToast(message, 0)
    }
}
