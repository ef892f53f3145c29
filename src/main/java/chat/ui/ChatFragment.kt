package chat.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatRepository
import chat.upload.SaveImageCoroutine
import com.google.gson.Gson
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.utils.FileNameFormatter
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.VoicePlayer
import connectivity.NetworkState
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import extensions.Checks
import listeners.AttachmentCallback
import listeners.OptionSelectListener
import messageactions.MessageAction
import operations.MessageOperations
import kotlin.jvm.internal.Ref
import ui.AppFonts
import errors.ChatTransferErrorCode
import extensions.orZero
import extensions.toIntOrZero
import serialization.GsonFactory

/**
 * `ChatFragment` is the Fragment of the chat screen.
 */
internal class ChatFragment : Fragment(), AttachmentCallback, OptionSelectListener {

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
                    val first = manager.findFirstVisibleItemPosition()
                    val last = manager.findLastVisibleItemPosition()

                    // Checked on every scroll event, so the action runs once the target enters the
                    // visible range. The listener removes itself first, which keeps the action
                    // from firing twice.
                    if (position in first..last) {
                        recyclerView.removeOnScrollListener(this)
                        onVisible?.invoke()
                    }
                }
            }
        // If no scroll happens after this is attached, onScrolled never runs and the action is
        // never called.
        view.addOnScrollListener(listener)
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
        val firstVisible = manager.findFirstVisibleItemPosition()
        val lastVisible = manager.findLastVisibleItemPosition()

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
            manager.scrollToPosition(lastPosition)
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
        view.smoothScrollToPosition(targetPosition)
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
        view.smoothScrollBy(0, offset)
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
        // Visibility checks need first and last visible positions, which only a
        // LinearLayoutManager gives, so any other layout manager fails fast here.
        val manager = (view.layoutManager as? LinearLayoutManager)
            ?: throw IllegalStateException(
                "Need to be used with a LinearLayoutManager or subclass of it"
            )
        // Half the screen height, truncated to Int. It falls back to zero when the conversion
        // yields nothing, which turns every offset scroll into a no-op.
        val scrollOffset = (AppFonts.getScreenHeight() * 0.5).toIntOrZero()
        val firstVisibleItem = manager.findFirstVisibleItemPosition()
        val lastVisibleItem = manager.findLastVisibleItemPosition()

        if (lastPosition in firstVisibleItem..lastVisibleItem) {
            view.smoothScrollToPosition(lastPosition)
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
        var inputStream: InputStream? = null
        try {
            // An unknown size or a null Uri counts as zero, so it passes the size check.
            val size = data?.let { getFileSize(it) }.orZero()
            // Files at or above this size are not sent
            if (size < 51200000L) {
                // The stream is opened off the main thread, while sending and the dialog switch to
                // Main.
                inputStream = openInputStream(data)
                withContext(
                    Dispatchers.Main
                ) { readFileContent(fileName, mimeType, inputStream, data) }
            } else {
                withContext(
                    Dispatchers.Main
                ) { showFileTooLargeDialog() }
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
            withContext(Dispatchers.Main) { resetFileState() }
        }
    }

    private suspend fun readFileContent(
        fileName: String?,
        mimeType: String?,
        inputStream: InputStream?,
        data: Uri?
    ) {
        // The size is queried again here rather than passed along; a missing value becomes zero.
        val size = data?.let { getFileSize(it) }.orZero()
        sendFile(fileName, mimeType, inputStream, size)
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
                R.string.transfer_error_no_online_user

            ChatTransferErrorCode.CHAT_TRANSFER_ALREADY_IN_PROGRESS.code ->
                R.string.transfer_error_already_in_progress

            else ->
                R.string.transfer_error_failed
        }
        val message = getString(messageResId)
        MobilistenUtil.showToast(message)
    }

    /** The chat on screen: the chat as the store keeps it, its conversation (acknowledgement key) and chat id. */
    class ChatState {
        var chat: SalesIQChat? = null
        var ackKey: String? = null
        var chid: String? = null
    }

    private val state = ChatStateFactory()

    val currentChid: String?
        get() = state.chid

    val ackKey: String?
        get() = state.ackKey

    val chatViewModel: ChatViewModel by lazy { ViewModelProvider(this).get(ChatViewModel::class.java) }

    lateinit var chatViewHolder: ChatViewHolder

    private val messageAdapter = MessagesAdapter(this)

    /** The visitor's wait for an operator (queue banner), the chat's end timer (timer banner), a triggered chat's wait for its bot. */
    var queueTimer: CountDownTimer? = null
    var waitingTimer: CountDownTimer? = null
    var connectionTimer: CountDownTimer? = null

    /** Connects a triggered chat that waits for its bot. */
    var reconnectJob: Job? = null

    /** Each "receivelivechat" broadcast goes to ChatIntentHandler while the screen shows. */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            lifecycleScope.launch { ChatIntentHandler(intent, this@ChatFragment).handle() }
        }
    }

    val filePickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        lifecycleScope.launch(Dispatchers.IO) { handleFilePickResult(result) }
    }

    /** The camera's photo (its thumbnail) is sent through SaveImageCoroutine. */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val photo = result.data?.extras?.get("data") as? Bitmap
        if (photo != null) lifecycleScope.launch { SaveImageCoroutine(Ref.ObjectRef(), writeImage(photo, "photo"), null) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.chat_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        chatViewHolder = ChatViewHolder(view)
        (activity as? AppCompatActivity)?.setSupportActionBar(chatViewHolder.toolbar)
        setHasOptionsMenu(true)
        chatViewHolder.messageList.layoutManager = LinearLayoutManager(context)
        chatViewHolder.messageList.adapter = messageAdapter
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            override fun onMove(view: RecyclerView, holder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
                ReplyMessageHandler(this@ChatFragment)(messageAdapter.messages[holder.bindingAdapterPosition])
                messageAdapter.notifyItemChanged(holder.bindingAdapterPosition)
            }
        }).attachToRecyclerView(chatViewHolder.messageList)
        chatViewHolder.sendButton.setOnClickListener { sendMessage() }
        chatViewHolder.attachButton.visibility = if (FileSharingCheck()) View.VISIBLE else View.GONE
        chatViewHolder.attachButton.setOnClickListener {
            it.isEnabled = false
            attachmentPickerAction(301, this)
        }
        chatViewHolder.cameraButton.visibility = chatViewHolder.attachButton.visibility
        chatViewHolder.cameraButton.setOnClickListener { attachmentPickerAction(302, this) }
        chatViewHolder.operationClose.setOnClickListener { closeMessageOperation() }
        val chat = LiveChatUtil.getChat(arguments?.getString("chid")) ?: LiveChatUtil.getChatFromConvID(arguments?.getString("conversation_id"))
        setChat(chat)
        state.ackKey = chat?.convID ?: arguments?.getString("conversation_id")
        updateChatId(chat?.chid)
        chat?.let { chatViewModel.setAndRefreshCurrentConversationData(it.convID, it.chid) }
        viewLifecycleOwner.lifecycleScope.launch { chatViewModel.messagesStateFlow.collect { it?.let(::showMessages) } }
        viewLifecycleOwner.lifecycleScope.launch {
            chatViewModel.messageDataTransferProgressStateFlow.collect { messageAdapter.showProgress(chatViewHolder.messageList, it) }
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter("receivelivechat"))
        refreshViews()
    }

    /** The chat is read: its unread count goes to 0. */
    override fun onResume() {
        super.onResume()
        if (getCurrentChat() != null) lifecycleScope.launch { unreadCountUpdater(Ref.ObjectRef(), this@ChatFragment) }
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        listOf(queueTimer, waitingTimer, connectionTimer).forEach { it?.cancel() }
        reconnectJob?.cancel()
        super.onDestroyView()
    }

    @Deprecated("The screen's menu: send the app's logs")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.send_logs, Menu.NONE, R.string.send_logs)
    }

    @Deprecated("The screen's menu: send the app's logs")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.send_logs) return false
        lifecycleScope.launch { sendLogDialog(this@ChatFragment, ArrayList(LiveChatUtil.logs)) }
        return true
    }

    fun getCurrentChat(): SalesIQChat? = state.chat

    fun setChat(chat: SalesIQChat?) {
        state.chat = chat
    }

    fun updateChatId(chatId: String?) {
        state.chid = chatId
    }

    /** A dialog whose answer, or its cancelling, ends the screen. */
    fun showFinishDialog(title: String, message: String, onFinish: (DialogInterface, Int) -> Unit, onCancel: (DialogInterface) -> Unit) {
        AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, onFinish).setOnCancelListener(onCancel).show()
    }

    fun getToolbar(): Toolbar? = if (::chatViewHolder.isInitialized) chatViewHolder.toolbar else null

    fun getActionBar(): ActionBar? = (activity as? AppCompatActivity)?.supportActionBar

    fun getMessageAdapter(): MessagesAdapter = messageAdapter

    /** The list shows the messages; it follows the latest one while the visitor is at the bottom. */
    fun showMessages(messages: List<Message?>) {
        val atBottom = (chatViewHolder.messageList.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= messageAdapter.itemCount - 1
        messageAdapter.update(messages)
        if (atBottom && messageAdapter.itemCount > 0) chatViewHolder.messageList.scrollToPosition(messageAdapter.itemCount - 1)
    }

    /** The chat as it is now: its title, its messages' chat, and whether it takes messages. */
    fun refreshViews() {
        updateTitle()
        messageAdapter.renderChatDetails(getCurrentChat())
        updateConnectionState()
    }

    /** The chat read again from the local store. */
    fun refreshChatList() {
        ChatFetcher(this)()?.let { setChat(it) }
        messageAdapter.renderChatDetails(getCurrentChat())
    }

    /** The chat and its list shown again, scrolled to the latest message when asked. */
    fun refreshChat(scrollToBottom: Boolean) {
        refreshChatList()
        refreshViews()
        if (scrollToBottom && messageAdapter.itemCount > 0) chatViewHolder.messageList.scrollToPosition(messageAdapter.itemCount - 1)
    }

    fun updateTitle() {
        getToolbar()?.title = getCurrentChat()?.attenderName ?: getString(R.string.chat)
    }

    /** Messages can be sent while the chat is open (not closed) and the network is there. */
    fun updateConnectionState() {
        setInputEnabled(!Checks.isClosed(getCurrentChat()) && NetworkState.isNetworkAvailable())
    }

    fun setInputEnabled(enabled: Boolean) {
        chatViewHolder.inputView.isEnabled = enabled
        chatViewHolder.sendButton.isEnabled = enabled
    }

    fun resetInput() {
        chatViewHolder.inputView.text = null
    }

    /** After the chat ended: nothing typed, replied to or edited is left. */
    fun resetChatFields() {
        resetInput()
        closeMessageOperation()
    }

    fun clearChatFocus() {
        LiveChatUtil.hideKeyboard(view)
    }

    fun updatePosition(position: Int) {
        messageAdapter.notifyItemChanged(position)
    }

    /** The app's status changed: the chat is read and shown again. */
    fun handleAppStatus() = refreshChat(false)

    fun showConnectedBanner(show: Boolean, attenderName: String?) {
        val banner = chatViewHolder.connectedBanner
        banner.text = getString(R.string.connected_to, attenderName)
        banner.visibility = if (show) View.VISIBLE else View.GONE
        if (show) banner.postDelayed({ banner.visibility = View.GONE }, 3000)
    }

    /** Counts down the visitor's wait for an operator (seconds, from when it started) in the queue banner. */
    fun startWaitingTimer(startTime: Long, waitingTime: Long) {
        queueTimer?.cancel()
        queueTimer = countDown(chatViewHolder.queueBanner, startTime + waitingTime * 1000, R.string.waiting_time).start()
    }

    /** Counts down to the chat's end (seconds, from when the timer started) in the timer banner. */
    fun startChatTimer(startTime: Long, totalTime: Int) {
        waitingTimer?.cancel()
        waitingTimer = countDown(chatViewHolder.timerBanner, startTime + totalTime * 1000L, R.string.chat_ends_in).start()
    }

    private fun countDown(banner: TextView, endTime: Long, text: Int) =
        object : CountDownTimer((endTime - System.currentTimeMillis()).coerceAtLeast(0), 1000) {
            override fun onTick(left: Long) {
                banner.text = getString(text, (left + 999) / 1000)
                banner.visibility = View.VISIBLE
            }

            override fun onFinish() {
                banner.visibility = View.GONE
            }
        }

    /**
     * A triggered chat waits for its bot: the screen is dimmed, the queue banner shows the wait, and the chat is
     * connected once the bot's wait is over.
     */
    fun waitForQueue() {
        chatViewHolder.rootView.isEnabled = false
        chatViewHolder.contentView.alpha = 0.5f
        connectionTimer?.cancel()
        connectionTimer = object : CountDownTimer(LiveChatUtil.getChatWaitingTime() * 1000, 1000) {
            override fun onTick(left: Long) {
                chatViewHolder.queueBanner.setText(R.string.reconnecting)
                chatViewHolder.queueBanner.visibility = View.VISIBLE
            }

            override fun onFinish() {
                chatViewHolder.queueBanner.visibility = View.GONE
            }
        }.start()
        val chat = getCurrentChat() ?: return
        reconnectJob = lifecycleScope.launch(
            Dispatchers.IO,
            block = ChatRepository.getInstance().reconnectCoroutine(chat, chat.visitorid.orEmpty(), ConversationResponse(chat.convID.orEmpty(), chat.chid, chat.rchatid))
        )
    }

    /** The triggered chat of that acknowledgement key is the one shown. */
    fun handleTriggeredChat(acknowledgementKey: String?) {
        val chat = LiveChatUtil.getChatFromConvID(acknowledgementKey) ?: return
        state.ackKey = acknowledgementKey
        setChat(chat)
        updateChatId(chat.chid)
        chatViewModel.setAndRefreshCurrentConversationData(acknowledgementKey, chat.chid)
        refreshViews()
    }

    /** Shares what the screen shows, as a photo in the chat, when the chat is open and takes files. */
    fun checkAndShareScreenshot() {
        val screen = activity?.window?.decorView ?: return
        if (!FileSharingCheck() || Checks.isClosed(getCurrentChat()) || screen.width == 0) return
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888).also { screen.draw(Canvas(it)) }
        val file = writeImage(bitmap, "screenshot")
        saveImage(file, "image/jpeg", file.length(), null, null)
    }

    private fun writeImage(bitmap: Bitmap, name: String): File =
        File(requireContext().cacheDir, name + "_" + System.currentTimeMillis() + ".jpg").also { file ->
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }

    /** Sends the image as a file message of the chat; the tag goes with it as its text. */
    fun saveImage(file: File, mimeType: String, fileSize: Long, imageTag: String?, imageId: Long?) =
        sendFileMessage(file, file.name, mimeType, fileSize, imageTag, (imageId ?: System.currentTimeMillis()).toString())

    private fun sendFileMessage(file: File, name: String?, mimeType: String?, size: Long, text: String?, id: String = System.currentTimeMillis().toString()) {
        val chat = getCurrentChat() ?: return
        chatViewModel.sendMessage(
            chat.convID, chat.chid, chat.visitorid.orEmpty(), text, Message.MessageType.File, id,
            Message.Attachment(fileName = name, size = size, mimeType = mimeType),
            VoicePlayer.withDuration(Message.Extras(file.absolutePath, file.name, size), file, mimeType), file = file
        )
    }

    private fun getFileSize(uri: Uri): Long? =
        requireContext().contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { if (it.moveToFirst()) it.getLong(0) else null }
            ?: uri.path?.let { File(it).length() }

    private fun openInputStream(uri: Uri?): InputStream? = uri?.let { requireContext().contentResolver.openInputStream(it) }

    /** The picked file, copied into the cache, is sent as a file message. */
    private suspend fun sendFile(fileName: String?, mimeType: String?, input: InputStream?, size: Long) {
        if (input != null) {
            val cached = Ref.ObjectRef<Any?>()
            val extension = Ref.ObjectRef<String?>().apply { element = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) }
            withContext(Dispatchers.IO) { input.use { fileCacheWriter(cached, it.buffered(), fileName ?: "file", extension) } }
            sendFileMessage(cached.element as File, fileName, mimeType, size, null)
        }
        resetFileState()
    }

    private fun showDialog(cancelable: Boolean, onPositive: (DialogInterface?, Int) -> Unit) {
        AlertDialog.Builder(requireContext()).setMessage(R.string.file_too_large).setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok, onPositive).show()
    }

    /** A file can be picked again. */
    private fun resetFileState() {
        chatViewHolder.attachButton.isEnabled = true
    }

    /** The typed text is sent (a reply or an edit when one is open). */
    private fun sendMessage() {
        val chat = getCurrentChat() ?: return
        val text = chatViewHolder.inputView.text.toString().trim()
        if (text.isEmpty()) return
        chatViewModel.sendMessage(chat.convID, chat.chid, chat.visitorid.orEmpty(), text, clientMessageId = System.currentTimeMillis().toString())
        resetInput()
        chatViewHolder.operationBar.visibility = View.GONE
    }

    /** The actions a message takes, as a menu; the one picked goes to MessageOperationHandler. */
    fun showMessageActions(message: Message) {
        val actions = MessageAction.entries.filter { chatViewModel.isActionEnabled(it) && isActionFor(it, message) }
        if (actions.isEmpty()) return
        AlertDialog.Builder(requireContext()).setItems(actions.map { it.name }.toTypedArray()) { _, which ->
            MessageOperationHandler(this)(MessageOperations.MessageOperationData(actions[which], message))
        }.show()
    }

    private fun isActionFor(action: MessageAction, message: Message): Boolean = when (action) {
        MessageAction.Copy -> message.content != null || message.comment != null
        MessageAction.Edit -> message.status == Message.Status.Sent && message.messageType == Message.MessageType.Text &&
            message.sender == getCurrentChat()?.visitorid && !message.isDeleted
        MessageAction.Reply -> message.uniqueID != null && !message.isDeleted
        MessageAction.Delete -> !message.isDeleted && (message.uniqueID != null || message.status == Message.Status.Failure)
        MessageAction.Retry -> message.status == Message.Status.Failure
    }

    /** The reply or edit bar opens on the message (in place of another reply or edit): an edit puts its text in the input. */
    fun openMessageOperation(data: MessageOperations.MessageOperationData) {
        val message = data.message ?: return
        chatViewModel.resetMessageActionState()
        if (data.action == MessageAction.Edit) {
            chatViewModel.currentEditMessage.value = message
            chatViewModel.originalMessageContent.value = message.content
            chatViewHolder.inputView.setText(message.content)
        } else {
            chatViewModel.replyMessageUId.value = message.uniqueID
        }
        chatViewHolder.operationText.text = message.content
        chatViewHolder.operationBar.visibility = View.VISIBLE
    }

    private fun closeMessageOperation() {
        chatViewModel.resetMessageActionState()
        chatViewHolder.operationBar.visibility = View.GONE
    }

    fun retryMessage(message: Message) = chatViewModel.retrySendingMessage(message)

    /** A message was sent: the list goes to it, and an ended chat is shown as ended. */
    fun markMessageSent(groupId: String?, endOfChat: Boolean) {
        if (endOfChat) refreshChat(false)
        val position = groupId?.let { chatViewModel.getMessagePositionUID(it) } ?: -1
        if (position >= 0) scrollToPositionJob(chatViewHolder.messageList, position, true, null)
    }

    /** The file goes to an app that shows it, through the app's FileProvider. */
    override fun onOpenFile(file: File) {
        try {
            val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, MobilistenUtil.MimeTypes.getMimeType(uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }

    /** A tapped card: a feedback card asks for the feedback. */
    override fun onCardClick(message: Message) {
        lifecycleScope.launch { feedbackDialogLauncher(message, this@ChatFragment) }
    }

    /** A bot card's answer is sent as the visitor's message: its text as shown, with the card's kind, the value and the option's id. */
    override fun onOptionSelected(label: String?, type: Message.MessageType, value: String?, id: String?) {
        val chat = getCurrentChat() ?: return
        chatViewModel.sendMessage(chat.convID, chat.chid, chat.visitorid.orEmpty(), label, clientMessageId = System.currentTimeMillis().toString(),
            repliedMessage = Message.RespondedMessage(type, value, id))
    }

    companion object {
        fun openCamera(fragment: ChatFragment) = fragment.cameraLauncher.launch(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
    }
}
