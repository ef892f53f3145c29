/*
 * Holds the chat screen's state and runs its message and conversation actions by calling
 * repository-backed use cases. The UI reads three StateFlows: the message list, sync completion
 * data and transfer progress. setAndRefreshCurrentConversationData stores the acknowledgement key
 * and chat id, then starts the loading and collection jobs for that chat. Methods such as
 * saveDraft, loadDraftIntoConversation, updateMessageExtras and isFeedbackExpired depend on that
 * stored chat id. Edit and reply state lives in currentEditMessage and replyMessageUId, and the
 * add, send and delete paths check and clear it. Short UI-bound work runs in viewModelScope, while
 * sends, syncs and conversation calls run in appScope.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.content.Intent
import androidx.annotation.Keep
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import appscope.AppScopeProvider
import callbacks.ChatCallbacks
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageType
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.FileNameFormatter
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.UploadJobStore
import com.zoho.salesiqembed.ZohoSalesIQ
import preferences.CommonDataSource
import commonusecases.LogDebugInfo
import connectivity.NetworkState
import conversationsdata.ConversationsRepository
import conversationusecases.GetFlowMessage
import conversationusecases.JoinConversation
import conversationusecases.LeaveAsMissedConversation
import conversationusecases.LoadDraftMessageIntoConversationFromForms
import conversationusecases.SaveDraftMessage
import conversationusecases.StartNewConversation
import conversationusecases.UpdateConversation
import debuginfo.DebugInfoData
import app.errors.ErrorCode.ConversationClosedError
import app.errors.ErrorCode
import app.errors.ErrorCode.MessagesConversationClosedError
import app.errors.ErrorCode.UnknownExceptionError
import extensions.isNotNull
import extensions.isNotNullOrEmpty
import extensions.isNull
import extensions.orDefault
import extensions.orFalse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import messageactions.MessageAction
import app.chat.ChatRepository
import app.result.Failure
import app.result.Result
import tasks.ConversationStartThread
import triggerusecases.InitiateTrigger
import chat.domain.messages.AddMessagesUseCase
import chat.domain.messages.CancelMessageTransferUseCase
import chat.domain.messages.DeleteFeedbackCardsIfExpiredUseCase
import chat.domain.messages.DeleteMessageUseCase
import chat.domain.messages.GetLastMessageUseCase
import chat.domain.messages.GetMessageDataTransferProgressUseCase
import chat.domain.messages.GetMessageUseCase
import chat.domain.messages.GetMessagesUseCase
import chat.domain.messages.GetTopAndBottomSyncCompletionDataUseCase
import chat.domain.messages.IsFeedbackExpiredUseCase
import chat.domain.messages.MessageActionUseCases
import chat.domain.messages.ReadMessageUseCase
import chat.domain.messages.ReconnectMode
import chat.domain.messages.RefreshMessagesUseCase
import chat.domain.messages.RetrySendingMessageUseCase
import chat.domain.messages.SendAllMessageAsSingleMessageUseCase
import chat.domain.messages.SendMessageUseCase
import chat.domain.messages.SyncMessageUseCase
import chat.domain.messages.UpdateMessageExtrasUseCase
import chat.domain.messages.UpdateMessageStatusUseCase
import chat.domain.messages.UpdateMessageTypingStatusUseCase
import visitordata.CustomDataProvider
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

@Keep
class ChatViewModel : ViewModel() {
    private val messagesRepository: ChatRepository by lazy {
        ChatRepository.getInstance()
    }
    private val conversationsRepository: ConversationsRepository by lazy {
        ConversationsRepository.getInstance()
    }
    private val utsRepository: UTSRepository by lazy {
        UTSRepository.getInstance()
    }
    private val commonRepository: CommonDataSource by lazy {
        CommonDataSource.getInstance()
    }
    private val startNewConversation: StartNewConversation by lazy {
        StartNewConversation(
            conversationsRepository
        )
    }
    private val getFlowMessage: GetFlowMessage by lazy {
        GetFlowMessage(
            conversationsRepository
        )
    }
    private val leaveAsMissedConversation: LeaveAsMissedConversation by lazy {
        LeaveAsMissedConversation(
            conversationsRepository
        )
    }
    private val joinConversation: JoinConversation by lazy {
        JoinConversation(
            conversationsRepository
        )
    }
    private val saveDraftMessage: SaveDraftMessage by lazy {
        SaveDraftMessage(conversationsRepository)
    }
    private val getMessagesUseCase: GetMessagesUseCase by lazy {
        GetMessagesUseCase(messagesRepository)
    }
    private val getMessageDataTransferProgressUseCase: GetMessageDataTransferProgressUseCase by lazy {
        GetMessageDataTransferProgressUseCase(messagesRepository)
    }
    private val loadDraftMessageIntoConversationFromForms: LoadDraftMessageIntoConversationFromForms by lazy {
        LoadDraftMessageIntoConversationFromForms(conversationsRepository)
    }
    private val updateMessageExtras: UpdateMessageExtrasUseCase by lazy {
        UpdateMessageExtrasUseCase(messagesRepository)
    }
    private val getTopAndBottomSyncCompletionData: GetTopAndBottomSyncCompletionDataUseCase by lazy {
        GetTopAndBottomSyncCompletionDataUseCase(messagesRepository)
    }
    private val getMessageUseCase: GetMessageUseCase by lazy {
        GetMessageUseCase(messagesRepository)
    }
    private val getLastMessage: GetLastMessageUseCase by lazy {
        GetLastMessageUseCase(messagesRepository)
    }
    /**
     * Internal, so other code in the module can call the same sync logic that addMessage and its
     * variants use.
     */
    internal val syncMessage: SyncMessageUseCase by lazy {
        SyncMessageUseCase(messagesRepository)
    }
    internal val sendMessage: SendMessageUseCase by lazy {
        SendMessageUseCase(messagesRepository)
    }
    private val sendAllMessageAsSingleMessage: SendAllMessageAsSingleMessageUseCase by lazy {
        SendAllMessageAsSingleMessageUseCase(messagesRepository)
    }
    private val retrySendingMessageUseCase: RetrySendingMessageUseCase by lazy {
        RetrySendingMessageUseCase(messagesRepository)
    }
    private val deleteMessage: DeleteMessageUseCase by lazy {
        DeleteMessageUseCase(messagesRepository)
    }
    private val updateMessageStatus: UpdateMessageStatusUseCase by lazy {
        UpdateMessageStatusUseCase(messagesRepository)
    }
    private val cancelMessageTransfer: CancelMessageTransferUseCase by lazy {
        CancelMessageTransferUseCase(messagesRepository)
    }
    /**
     * Named for its role here: syncMessagesTranscript calls it to fetch a range of transcript
     * messages.
     */
    private val syncMessagesTranscript: ReconnectMode by lazy {
        ReconnectMode(messagesRepository)
    }
    private val readMessage: ReadMessageUseCase by lazy {
        ReadMessageUseCase(messagesRepository)
    }
    internal val addMessages: AddMessagesUseCase by lazy {
        AddMessagesUseCase(messagesRepository)
    }
    private val isFeedbackExpired: IsFeedbackExpiredUseCase by lazy {
        IsFeedbackExpiredUseCase(messagesRepository)
    }
    internal val refreshMessages: RefreshMessagesUseCase by lazy {
        RefreshMessagesUseCase(messagesRepository)
    }
    internal val updateMessageTypingStatus: UpdateMessageTypingStatusUseCase by lazy {
        UpdateMessageTypingStatusUseCase(messagesRepository)
    }
    private val messageActionUseCases: MessageActionUseCases by lazy {
        MessageActionUseCases(messagesRepository)
    }
    private val logDebugInfo: LogDebugInfo by lazy {
        LogDebugInfo(commonRepository)
    }
    private val updateConversation: UpdateConversation by lazy {
        UpdateConversation(conversationsRepository)
    }
    internal val initiateTrigger: InitiateTrigger by lazy {
        InitiateTrigger(utsRepository)
    }
    private val deleteFeedbackCardsIfExpiredUseCase: DeleteFeedbackCardsIfExpiredUseCase by lazy {
        DeleteFeedbackCardsIfExpiredUseCase(messagesRepository)
    }
    /**
     * Internal writable source of the message list, and the read-only flow below exposes it. It
     * starts as an empty list, but its type also allows null lists and null entries, so readers
     * such as getMessage use null-safe access.
     */
    internal val messagesMutableStateFlow: MutableStateFlow<List<Message?>?> =
        MutableStateFlow(emptyList())
    val messagesStateFlow: StateFlow<List<Message?>?> by lazy {
        messagesMutableStateFlow.asStateFlow()
    }
    /**
     * Sync completion state. syncMessagesTranscript replaces it wholesale on success, while
     * syncTopSyncCompletionData only rewrites its isAllMessagesReceivedFromTop field.
     */
    internal val messagesSyncDataMutableStateFlow: MutableStateFlow<MessageSyncData> =
        MutableStateFlow(MessageSyncData(true))
    val messagesSyncDataStateFlow: StateFlow<MessageSyncData> by lazy {
        messagesSyncDataMutableStateFlow.asStateFlow()
    }
    /**
     * Per-message upload and download progress, filled by the collector that
     * collectMessageDataTransferProgress starts.
     */
    internal val messageDataTransferProgressMutableStateFlow: MutableStateFlow<List<MessageProgress>> =
        MutableStateFlow(emptyList())

    val messageDataTransferProgressStateFlow: StateFlow<List<MessageProgress>> by lazy {
        messageDataTransferProgressMutableStateFlow.asStateFlow()
    }

    /**
     * Fetched from AppScopeProvider on every access. Work launched here is not cancelled when this
     * ViewModel is cleared, because clearing cancels only viewModelScope.
     */
    private val appScope: CoroutineScope
        get() = AppScopeProvider.getScope()

    /**
     * A non-null value means the user is editing that message. While it is set, addMessage,
     * addMessageAsync, addMessageBlocking and syncMessagesAsync do nothing, and sendMessage sends
     * it as an edit.
     */
    var currentEditMessage: MutableStateFlow<Message?> = MutableStateFlow(null)
    /**
     * Unique id of the message being replied to. The add paths attach that message as
     * repliedMessage, and sendMessage clears it unless dismissEditReplyLayoutInNextUpdate is set.
     */
    var replyMessageUId: MutableStateFlow<String?> = MutableStateFlow(null)
    var originalMessageContent: MutableStateFlow<String?> = MutableStateFlow(null)
    /**
     * Set by syncMessagesTranscript when it is called with syncCompletedData.
     */
    internal var isInitialTranscriptCallCompleted = false
    /**
     * Turned on one second after a completed initial sync. From then on, later completed syncs
     * also reload the message list.
     */
    internal var isMessagesReceivedAfterFirstApi = false
    /**
     * Guard that lets only one transcript sync run at a time. Calls made while it is true are
     * dropped.
     */
    private var isMessagesApiInProgress = false
    /**
     * When true, sendMessage leaves replyMessageUId in place instead of clearing it after a send.
     */
    private var dismissEditReplyLayoutInNextUpdate = false
    /**
     * Message ids whose read call is still running, so the same id is not marked read twice at
     * once. Insertion order is kept.
     */
    private var currentOnGoingReadMessageIds: MutableSet<String?> = LinkedHashSet()
    private var chatId: String? = null

    private var acknowledgementKey: String? = null

    /**
     * Only one progress collection and one message-list collection run at a time. Each new chat
     * cancels the previous job before it starts a new one.
     */
    private var messageDataTransferProgressJob: Job? = null
    private var messageLoadingJob: Job? = null

    /**
     * Suspending form of adding a message. It does nothing during an edit. If a reply is active,
     * the message is copied with the replied message, looked up in the in-memory list. When that
     * lookup finds nothing, repliedMessage is null.
     */
    suspend fun addMessage(incomingMessage: Message, isReqInParallel: Boolean = true) {
        if (currentEditMessage.value.isNull()) {
            val message = if (replyMessageUId.value.isNotNull()) {
                incomingMessage.copy(repliedMessage = getMessage(replyMessageUId.value))
            } else incomingMessage
            syncMessage.invoke(message, isReqInParallel)
        }
    }

    /**
     * Non-suspending add that runs on the IO dispatcher. completed runs after the sync whether it
     * succeeded or failed, and it runs on the IO thread. If an edit is in progress, nothing
     * launches and completed is never called.
     */
    fun addMessageAsync(
        incomingMessage: Message,
        needToDismissEditReplyLayout: Boolean = false,
        completed: () -> Unit = {},
    ) {
        // The reply id is read before launching, so a reply cleared while the coroutine waits
        // still gets attached to this message.
        val replyID = replyMessageUId.value
        // While a reply is active and the caller does not ask to dismiss, the flag is cleared at
        // once. The coroutine below then sets it to the caller's value, so true only takes effect
        // after the message is built.
        if (replyID != null && needToDismissEditReplyLayout.not())
            dismissEditReplyLayoutInNextUpdate = false
        if (currentEditMessage.value.isNull()) {
            viewModelScope.launch(Dispatchers.IO) {
                val message = if (replyID.isNotNull()) {
                    incomingMessage.copy(repliedMessage = getMessage(replyID)).also {
                        setDismissEditReplyLayoutInNextUpdate(needToDismissEditReplyLayout)
                    }
                } else incomingMessage
                val transferResult =
                    syncMessage.invoke(message, true)
                // A refresh broadcast for the message's chat is sent only when the sync succeeds.
                if (transferResult.isSuccess()) {
                    sendRefreshBroadCast(incomingMessage.chatId, null, false)
                }
                completed()
            }
        }
    }

    fun addMessageAsync(incomingMessage: Message) {
        addMessageAsync(incomingMessage, completed = {})
    }

    fun addMessageAsync(
        incomingMessage: Message,
        needToDismissEditReplyLayout: Boolean,
    ) {
        addMessageAsync(incomingMessage, needToDismissEditReplyLayout, completed = {})
    }

    /**
     * Blocks the calling thread with runBlocking until the sync finishes. It skips the add while
     * an edit is active, like the other add methods.
     */
    fun addMessageBlocking(incomingMessage: Message, isReqInParallel: Boolean = true) {
        if (currentEditMessage.value.isNull()) {
            runBlocking {
                val replyID = replyMessageUId.value
                val message = if (replyID.isNotNull()) {
                    incomingMessage.copy(repliedMessage = getMessage(replyMessageUId.value))
                } else incomingMessage
                syncMessage.invoke(message, isReqInParallel)
            }
        }
    }

    fun deleteMessage(
        chatId: String,
        messageType: MessageType,
    ) {
        viewModelScope.launch {
            deleteMessage.invoke(chatId, messageType)
        }
    }

    fun deleteMessage(chatId: String, messageId: String, uniqueID: Boolean = false) {
        viewModelScope.launch {
            deleteMessage.invoke(chatId, messageId, uniqueID)
        }
    }

    /**
     * Runs in appScope, so the delete finishes even if the screen goes away. After a successful
     * delete, the edit or reply state is reset when the deleted uid is the one being replied to or
     * the one being edited. For example, deleting "u1" while replying to "u1" clears both fields.
     */
    fun deleteMessageFromRemote(conversationId: String, messageUId: String) {
        appScope.launch {
            val result = deleteMessage.deleteFromRemote(conversationId, messageUId)
            if (result.isSuccess()) {
                if (replyMessageUId.value != messageUId) {
                    if (currentEditMessage.value?.uniqueID == messageUId) {
                        resetMessageActionState()
                    }
                } else {
                    resetMessageActionState()
                }
            }
        }
    }

    /**
     * The second argument passed to the use case is always true from here.
     */
    fun deleteFeedbackCardsIfExpired(chatId: String) {
        appScope.launch {
            deleteFeedbackCardsIfExpiredUseCase.invoke(chatId, true)
        }
    }

    fun cancelMessageTransfer(chatId: String, messageId: String) {
        viewModelScope.launch {
            cancelMessageTransfer.invoke(chatId, messageId)
        }
    }

    /**
     * Asks the use case for the message at the Top position relative to messageUniqueID. The cast
     * lets a null value come back as null.
     */
    suspend fun getFirstMessage(chatId: String?, messageUniqueID: String?): Message? {
        return getMessageUseCase.invoke(
            chatId,
            messageUniqueID,
            Message.MessagePosition.Top
        ).getValue() as Message?
    }

    /**
     * Same lookup as getFirstMessage, but for the Bottom position.
     */
    suspend fun getLastMessage(chatId: String?, messageUniqueID: String?): Message? {
        return getMessageUseCase.invoke(
            chatId,
            messageUniqueID,
            Message.MessagePosition.Bottom
        ).getValue() as Message?
    }

    /**
     * Uses the stored acknowledgement key and chat id, not parameters, so it reflects the
     * conversation last set. onComplete runs on the main thread and only on success; on failure it
     * is never called.
     */
    fun getLastOperatorMessage(onComplete: (message: Message?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val lastMessageResult = getLastMessage.invoke(acknowledgementKey, chatId, true)
            if (lastMessageResult.isSuccess()) {
                val msg = lastMessageResult.getValue() as Message?
                withContext(Dispatchers.Main) {
                    onComplete(msg)
                }
            }
        }
    }

    /**
     * Returns the first message of the first list emitted by the Question-type message flow. It
     * returns null when the use case gives no flow, when the flow completes without emitting, or
     * when the list is null or empty.
     */
    suspend fun getQuestion(chatId: String?): Message? {
        val questionFlow = getMessagesUseCase.invoke(
            null,
            chatId,
            MessageType.Question
        ).getValue() as Flow<List<Message>?>? ?: return null
        val list = questionFlow.firstOrNull()
        return list?.firstOrNull()
    }

    /**
     * When no chat id is passed, it falls back to the stored one. The result defaults to an empty
     * string when the use case yields no string.
     */
    fun getStatusMessage(chatId: String?, type: GetFlowMessage.StatusType): String {
        return getFlowMessage.invoke(chatId ?: this.chatId ?: "", type).getValue() as String? ?: ""
    }

    /**
     * Runs the trigger call on the IO dispatcher and returns the use case's result to the
     * suspended caller.
     */
    suspend fun initiateTriggerApi(
        page: String?,
        tag: String? = null,
        isCarousel: Boolean = false,
    ) = withContext(Dispatchers.IO) {
        initiateTrigger.invoke(
            page,
            tag,
            isCarousel
        )
    }

    /**
     * Reports false whenever the use case yields null rather than a Boolean.
     */
    fun isActionEnabled(messageAction: MessageAction): Boolean {
        return (messageActionUseCases.invoke(messageAction).getValue() as Boolean?).orFalse()
    }

    /**
     * Runs ChatRestrictionCheck with the callback inside viewModelScope, so the check is dropped
     * if the ViewModel is cleared first.
     */
    fun isMultipleChatRestrictedAsync(onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            ChatRestrictionCheck(onComplete)()
        }
    }

    fun logDebugInfo(debugInfoData: DebugInfoData) {
        appScope.launch {
            logDebugInfo.invoke(debugInfoData)
        }
    }

    /**
     * The same id is skipped while its earlier read call is still suspended. For example, two
     * calls for "m1" that overlap send one read, and the id is removed once the call returns so a
     * later read can go through.
     */
    suspend fun readMessage(chatId: String?, messageId: String?) {
        if (currentOnGoingReadMessageIds.contains(messageId) == false) {
            currentOnGoingReadMessageIds.add(messageId)
            readMessage.invoke(chatId, messageId)
            currentOnGoingReadMessageIds.remove(messageId)
        }
    }

    /**
     * On success, onCompleted receives the Boolean the use case returned. On failure, it receives
     * false and a toast is shown, except when the failure came from cancellation. An error code of
     * -1 is shown as UnknownExceptionError.
     */
    fun retrySendingMessage(message: Message, onCompleted: ((Boolean) -> Unit)? = null) {
        val job = appScope.launch {
            val transferResult = retrySendingMessageUseCase.invoke(message.chatId, message.id)
            if (transferResult.isSuccess()) {
                val isSent = transferResult.getValue() as Boolean
                onCompleted?.invoke(isSent)
            }
            if (transferResult.isSuccess().not()) {
                val error = transferResult.getError()!!
                onCompleted?.invoke(false)
                if (error.throwable !is CancellationException) {
                    val errorCode = ErrorCode.run { error.fromResponse(ErrorCode.Module.Messages) }.let { ec ->
                        if (ec.errorCode != -1) ec else UnknownExceptionError
                    }
                    MobilistenUtil.showToast(errorCode.errorMessage)
                }
            }
        }
        // The retry job is stored in UploadJobStore.uploadJobs under "chatId_messageId" keys. A
        // chained message gets one entry for each id in chainedMessageIds, all pointing to the
        // same job, for example "c1_m1" and "c1_m2". A chained message with no extras stores no
        // entry.
        if (message.isChainedMessage)
            message.extras?.chainedMessageIds?.forEach { id ->
                UploadJobStore.uploadJobs.put(message.chatId + "_" + id, job)
            }
        else UploadJobStore.uploadJobs.put(chatId + "_" + message.id, job)
    }

    /**
     * Fetches a range of transcript messages in appScope. The call is dropped, and onCompleted
     * never runs, when there is no network or another sync is already running.
     */
    fun syncMessagesTranscript(
        conversationId: String?,
        acknowledgementKey: String?,
        chatId: String,
        endMessageId: String?,
        endTime: Long? = null,
        startTime: Long? = null,
        startMessageId: String? = null,
        isNetworkMakesAvailableAgain: Boolean = false,
        syncCompletedData: Boolean = false,
        syncType: ReconnectMode.Type = ReconnectMode.Type.Top,
        onCompleted: ((success: Boolean) -> Unit)? = null,
    ) {
        if (NetworkState.isNetworkAvailable() && isMessagesApiInProgress.not()) {
            isMessagesApiInProgress = true
            appScope.launch {
                val transferResult = syncMessagesTranscript.invoke(
                    conversationId,
                    acknowledgementKey,
                    chatId,
                    endMessageId,
                    startMessageId,
                    endTime,
                    startTime,
                    isNetworkMakesAvailableAgain,
                    syncType
                )
                // On success the sync data replaces the state flow value on the main thread before
                // onCompleted(true) runs, so the callback sees the new state.
                if (transferResult.isSuccess()) {
                    val syncData = transferResult.getValue() as MessageSyncData
                    withContext(Dispatchers.Main) {
                        messagesSyncDataMutableStateFlow.value = syncData
                        onCompleted?.invoke(true)
                    }
                }
                // On failure the top-sync flag is reloaded from storage and onCompleted(false) is
                // called. A toast appears unless the error is MessagesConversationClosedError.
                if (transferResult.isSuccess().not()) {
                    val error = transferResult.getError()!!
                    syncTopSyncCompletionData()
                    withContext(Dispatchers.Main) {
                        onCompleted?.invoke(false)
                    }
                    val errType = error.code
                    if (errType == null || errType != MessagesConversationClosedError.errorCode) {
                        MobilistenUtil.showToast(
                            ErrorCode.run { error.fromResponse(ErrorCode.Module.Messages) }.errorMessage
                        )
                    }
                }
                // Released after either outcome, so the next sync can proceed.
                isMessagesApiInProgress = false
                // The first completed sync finds isMessagesReceivedAfterFirstApi still false and
                // does not reload. The flag turns on one second later. Every completed sync after
                // that calls loadMessages again.
                if (syncCompletedData) {
                    setInitialTranscriptCallCompleted(true)
                    if (isMessagesReceivedAfterFirstApi()) {
                        loadMessages(acknowledgementKey, chatId)
                    }
                    delay(1000)
                    setMessagesReceivedAfterFirstApi(true)
                }
            }
        }
    }

    suspend fun updateUnreadCount(chatId: String?, unreadCount: Int?) {
        updateConversation.invoke(chatId, unreadCount)
    }

    /**
     * Checks expiry for the stored chat id. The use case supplies a function, which is called with
     * true as the response-received flag. It returns false when no chat id is stored or no
     * function is returned.
     */
    suspend fun isFeedbackExpired(): Boolean {
        var isExpired: Boolean? = null
        val chatId = chatId
        if (chatId != null) {
            val feedbackExpiryCheck =
                isFeedbackExpired.invoke().getValue() as ((isFeedbackResponseReceived: Boolean, chatId: String) -> Boolean)?
            isExpired = feedbackExpiryCheck?.invoke(
                true,
                chatId
            )
        }
        return isExpired.orFalse()
    }

    fun getAcknowledgementKey(): String? = acknowledgementKey

    fun getChatId(): String? = chatId

    fun getDismissEditReplyLayoutInNextUpdate(): Boolean = dismissEditReplyLayoutInNextUpdate

    fun isInitialTranscriptCallCompleted(): Boolean = isInitialTranscriptCallCompleted

    fun isMessagesReceivedAfterFirstApi(): Boolean = isMessagesReceivedAfterFirstApi

    /**
     * Searches only the messages currently held in messagesStateFlow, not storage. It returns null
     * if the list is null or no entry matches.
     */
    fun getMessage(uid: String?): Message? =
        messagesStateFlow.value?.find { it?.uniqueID == uid }

    /**
     * Returns -1 when the list is null or no message has this id.
     */
    fun getMessagePositionById(id: String): Int =
        messagesStateFlow.value?.indexOfFirst { it?.id == id }.orDefault(-1)

    fun getMessagePositionUID(id: String): Int =
        messagesStateFlow.value?.indexOfFirst { it?.uniqueID == id }.orDefault(-1)

    /**
     * Blocking version of getQuestion that runs on the IO dispatcher. It uses first() on the flow,
     * which throws if the flow completes without emitting, and it returns null for a null or empty
     * list.
     */
    fun getQuestionBlocking(chatId: String): Message? {
        return runBlocking(Dispatchers.IO) {
            val questionFlow = getMessagesUseCase.invoke(
                null,
                chatId,
                MessageType.Question
            ).getValue() as Flow<List<Message>?>? ?: return@runBlocking null
            val list = questionFlow.first()
            list?.takeIf { it.isNotEmpty() }?.first()
        }
    }

    fun join(chatId: String, conversationId: String) {
        appScope.launch {
            joinConversation.invoke(chatId, conversationId)
        }
    }

    /**
     * Runs in appScope. When leaving succeeds, the code may start a conversation, notifies
     * start-chat listeners, sends a refresh broadcast and fires the CHAT_MISSED chat listener, in
     * that order.
     */
    fun leaveAsMissedConversation(
        chatId: String,
        acknowledgementKey: String,
        departmentId: String,
        message: String,
        email: String?,
    ) {
        appScope.launch {
            val leaveAsMissedConversationResult = leaveAsMissedConversation.invoke(
                chatId,
                acknowledgementKey,
                departmentId,
                message,
                email
            )
            if (leaveAsMissedConversationResult.isSuccess()) {
                val leaveMessageResponse = leaveAsMissedConversationResult.getValue() as LeaveMessageResponse
                val localChat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
                var isQueueNotified = false
                // Only when the response reports a started conversation does this launch
                // ConversationStartThread and compute the queue flag. The flag is true when the
                // local chat exists and cannot show the queue, and it becomes StartWaitingTimer in
                // the broadcast.
                if (leaveMessageResponse.isConversationStarted()) {
                    ConversationStartThread(LiveChatUtil.getAppID()).start()
                    isQueueNotified = localChat != null && !localChat.canShowQueue()
                }

                invokeStartChatCallback(acknowledgementKey)

                sendRefreshBroadCast(
                    leaveMessageResponse.getChatId(),
                    acknowledgementKey,
                    isQueueNotified
                )
                LiveChatUtil.triggerChatListener(
                    "CHAT_MISSED",
                    localChat
                )
            } else {
                // On failure, the failure callback always fires. The toast is skipped only for
                // ConversationClosedError.
                val error = leaveAsMissedConversationResult.getError()!!
                invokeStartChatCallbackFailure(acknowledgementKey, error)
                val errType = error.code
                if (errType == null || errType != ConversationClosedError.errorCode) {
                    MobilistenUtil.showToast(
                        ErrorCode.run { error.fromResponse(ErrorCode.Module.Conversations) }.errorMessage
                    )
                }
            }
        }
    }

    /**
     * Needs the stored chat id, and does nothing without one. After loading the draft, it
     * broadcasts a refresh only when no message is being edited, meaning the edited uid is null or
     * empty.
     */
    fun loadDraftIntoConversation() {
        appScope.launch {
            chatId?.let {
                loadDraftMessageIntoConversationFromForms.invoke(it)
                if (currentEditMessage.value?.uniqueID.isNullOrEmpty()) {
                    sendRefreshBroadCast(chatId, null, false)
                }
            }
        }
    }

    /**
     * Clears both the edit and the reply state. The flag dismissEditReplyLayoutInNextUpdate is
     * left unchanged.
     */
    fun resetMessageActionState() {
        currentEditMessage.value = null
        replyMessageUId.value = null
    }

    /**
     * Runs in viewModelScope, so a save still pending when the ViewModel is cleared is cancelled.
     * It does nothing when no chat id is stored.
     */
    fun saveDraft(message: String?) {
        viewModelScope.launch {
            chatId?.let {
                saveDraftMessage.invoke(it, message)
            }
        }
    }

    /**
     * Sends the messages through one use-case call in appScope. That single job is stored in
     * UploadJobStore.uploadJobs under "chatId_messageId" for every message in the list. Only
     * failures are reported, by toast, and cancellation is skipped.
     */
    fun sendAllAsSingleMessage(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String,
        messages: List<Message>,
    ) {
        val job = appScope.launch {
            val transferResult = sendAllMessageAsSingleMessage.invoke(
                acknowledgementKey,
                chatId,
                visitorId,
                messages
            )
            if (transferResult.isSuccess().not()) {
                val error = transferResult.getError()!!
                if (error.throwable !is CancellationException) {
                    val errorCode = ErrorCode.run { error.fromResponse(ErrorCode.Module.Messages) }.let { ec ->
                        if (ec.errorCode != -1) ec else UnknownExceptionError
                    }
                    MobilistenUtil.showToast(errorCode.errorMessage)
                }
            }
        }
        messages.forEach {
            UploadJobStore.uploadJobs.put(chatId + "_" + it.id, job)
        }
    }

    /**
     * Runs AppLogsUploader on the IO dispatcher with this ViewModel and the given ids and log
     * lines.
     */
    fun sendLog(
        encryptedConversationId: String,
        canID: String?,
        chatId: String,
        logs: ArrayList<String>,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            AppLogsUploader(logs, this@ChatViewModel, encryptedConversationId, canID, chatId)()
        }
    }

    /**
     * When editFromChatAPI is true, nothing is sent and only the edit state is cleared below.
     * Otherwise the reply id and the edited message are read before launching, so the resets after
     * the launch cannot change what this send uses.
     */
    fun sendMessage(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String,
        messageText: String?,
        messageType: MessageType = MessageType.Text,
        clientMessageId: String,
        extraMessage: Message.Attachment? = null,
        extras: Message.Extras? = null,
        repliedMessage: Message.RespondedMessage? = null,
        file: File? = null,
        editFromChatAPI: Boolean = false,
    ) {
        if (editFromChatAPI.not()) {
            val replyID = replyMessageUId.value
            val chatMessage = currentEditMessage.value
            val job = appScope.launch {
                // A reply takes precedence. For example, with a reply to "r1" while editing "e1",
                // mid is "r1". The two trailing flags tell the use case whether this is an edit
                // and whether it is a reply.
                val mid = replyID ?: chatMessage?.uniqueID
                val transferResult = sendMessage.invoke(
                    acknowledgementKey, chatId, visitorId, clientMessageId, mid, messageText, messageType,
                    extraMessage, extras, repliedMessage, file?.let { listOf(it) }, chatMessage.isNotNull(), replyID.isNotNull()
                )
                if (transferResult.isSuccess().not()) {
                    val error = transferResult.getError()!!
                    if (error.throwable !is CancellationException) {
                        val errorCode = ErrorCode.run { error.fromResponse(ErrorCode.Module.Messages) }.let { ec ->
                            if (ec.errorCode != -1) ec else UnknownExceptionError
                        }
                        MobilistenUtil.showToast(
                            errorCode.errorMessage
                        )
                    }
                }
            }
            // The job is stored in UploadJobStore.uploadJobs under "chatId_clientMessageId" only
            // when a file or attachment is being sent. Plain text sends are not stored.
            val sendingMessageObject = file ?: extraMessage
            if (sendingMessageObject != null) {
                UploadJobStore.uploadJobs.put(chatId + "_" + clientMessageId, job)
            }
        }
        // The reply is kept only when dismissEditReplyLayoutInNextUpdate is set. The edit state is
        // always cleared.
        if (replyMessageUId.value != null) {
            if (dismissEditReplyLayoutInNextUpdate.not())
                replyMessageUId.value = null
        }
        currentEditMessage.value = null
    }

    fun setAcknowledgementKey(acKey: String?) {
        acknowledgementKey = acKey
    }

    /**
     * Any change of acknowledgement key, including from null to a value or from a value to null,
     * or any change of chat id counts as a new chat. For example, stored ("a", "c1") with input
     * ("a", "c2") is new because of the chat id, while the same pair twice does nothing.
     */
    fun setAndRefreshCurrentConversationData(acKey: String?, chatId: String) {
        var isNewChat = false
        if ((acknowledgementKey == null && acKey.isNotNullOrEmpty()) || acKey != acknowledgementKey) {
            isNewChat = true
            acknowledgementKey = acKey
        }
        val currentChatId = this@ChatViewModel.chatId
        if (currentChatId == null || chatId != currentChatId) {
            this@ChatViewModel.chatId = chatId
            isNewChat = true
        }
        // For a new chat, this reloads the top-sync flag, refreshes messages from the server in
        // appScope, and restarts the list and progress collectors. The restarts cancel the
        // collectors of the previous chat.
        if (isNewChat) {
            syncTopSyncCompletionData()
            refreshMessages(acKey, chatId)
            loadMessages(acKey, chatId)
            collectMessageDataTransferProgress(chatId)
        }
    }

    fun setChatId(chatId: String?) {
        this.chatId = chatId
    }

    fun setDismissEditReplyLayoutInNextUpdate(value: Boolean) {
        dismissEditReplyLayoutInNextUpdate = value
    }

    fun setInitialTranscriptCallCompleted(value: Boolean) {
        isInitialTranscriptCallCompleted = value
    }

    fun setMessagesReceivedAfterFirstApi(value: Boolean) {
        isMessagesReceivedAfterFirstApi = value
    }

    /**
     * Runs in appScope. Only rating values 5 and 6 count as a rating. Custom data is built from
     * CustomDataProvider and passed along as a JSON object.
     */
    fun startNewConversation(
        acknowledgementKey: String,
        departmentId: String,
        ratingValue: Int,
        ratingFeedback: String?,
        suggestion: String?,
        feedbackThumbValue: Boolean,
    ) {
        appScope.launch {
            val isRating = when (ratingValue) {
                5, 6 -> true
                else -> false
            }
            val customData = ZohoSalesIQ.JsonUtil.createJsonObject(CustomDataProvider.createCustomData())
            val startNewConversationResult = startNewConversation.invoke(
                acknowledgementKey, null, departmentId, isRating, feedbackThumbValue,
                ratingFeedback, suggestion, customData
            )
            // On success, a refresh broadcast is sent, with StartWaitingTimer only when the local
            // chat exists and cannot show the queue. Listeners are then notified. If the chat is
            // not found, the chid extra is null.
            if (startNewConversationResult.isSuccess()) {
                val application = MobilistenInitProvider.getApplication()!!
                val localBroadcastManager = LocalBroadcastManager.getInstance(application)
                val intent = Intent("receivelivechat")
                intent.putExtra("message", "refreshchat")
                val chat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
                if (chat != null) {
                    if (!chat.canShowQueue()) {
                        intent.putExtra("StartWaitingTimer", true)
                    }
                }
                intent.putExtra("chid", chat?.chid)
                intent.putExtra("conversation_id", acknowledgementKey)
                localBroadcastManager.sendBroadcast(intent)

                invokeStartChatCallback(acknowledgementKey)
            } else {
                // Unlike leaveAsMissedConversation, every failure here shows a toast.
                val error = startNewConversationResult.getError()!!
                invokeStartChatCallbackFailure(acknowledgementKey, error)
                MobilistenUtil.showToast(
                    ErrorCode.run { error.fromResponse(ErrorCode.Module.Conversations) }.errorMessage
                )
            }
        }
    }

    /**
     * Does nothing during an edit. Without lastSyncTime it runs in viewModelScope. With one it
     * runs in appScope, so that sync continues after the ViewModel is cleared.
     */
    fun syncMessagesAsync(messages: List<Message>, lastSyncTime: Long? = null) {
        if (currentEditMessage.value.isNull()) {
            val coroutineScope = if (lastSyncTime.isNull()) {
                viewModelScope
            } else appScope
            coroutineScope.launch {
                addMessages.invoke(messages, lastSyncTime)
            }
        }
    }

    /**
     * Uses the stored chat id, which is read inside the coroutine, and does nothing without one.
     */
    fun updateMessageExtras(messageId: String, extras: Message.Extras?) {
        viewModelScope.launch {
            chatId?.let {
                updateMessageExtras.invoke(it, messageId, extras)
            }
        }
    }

    fun updateMessageStatus(
        chatId: String,
        messageId: String,
        status: Message.Status,
    ) {
        appScope.launch {
            updateMessageStatus.invoke(chatId, messageId, status)
        }
    }

    /**
     * Progress lists equal under MessageProgressComparator are skipped. collectLatest cancels an
     * unfinished update when a newer list arrives, so only the latest progress is applied.
     */
    private fun collectMessageDataTransferProgress(chatId: String) {
        messageDataTransferProgressJob?.cancel()
        messageDataTransferProgressJob = viewModelScope.launch(Dispatchers.IO) {
            val result = getMessageDataTransferProgressUseCase.invoke(chatId)
            if (result.isSuccess()) {
                (result.getValue() as Flow<List<MessageProgress>>)
                    .distinctUntilChanged(MessageProgressComparator())
                    .collectLatest {
                        MessageProgressUpdater(this@ChatViewModel).updateProgress(it)
                    }
            }
        }
    }

    /**
     * Keeps one collection of the message list running. MessageListCollector receives this
     * coroutine and the ViewModel, and it gets every emission until the job is cancelled by the
     * next call or by viewModelScope.
     */
    private fun loadMessages(acKey: String?, chatId: String?) {
        messageLoadingJob?.cancel()
        messageLoadingJob = viewModelScope.launch(Dispatchers.IO) {
            val result = getMessagesUseCase.invoke(acKey, chatId)
            if (result.isSuccess()) {
                (result.getValue() as Flow<List<Message>>).collect(MessageListCollector(this, this@ChatViewModel))
            }
        }
    }

    private fun refreshMessages(acKey: String?, chatId: String?) {
        appScope.launch {
            refreshMessages.invoke(acKey, chatId)
        }
    }

    /**
     * Sends the "receivelivechat" local broadcast with message "refreshchat". It sends nothing
     * when both ids are null. Each id and the timer flag are added only when present.
     */
    private fun sendRefreshBroadCast(
        chatId: String? = null,
        conversationId: String? = null,
        startWaitingTimer: Boolean = false,
    ) {
        if (chatId != null || conversationId != null) {
            val application = MobilistenInitProvider.getApplication()!!
            val localBroadcastManager = LocalBroadcastManager.getInstance(application)
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "refreshchat")
            if (chatId != null) {
                intent.putExtra("chid", chatId)
            }
            if (conversationId != null) {
                intent.putExtra("conversation_id", conversationId)
            }
            if (startWaitingTimer) {
                intent.putExtra("StartWaitingTimer", true)
            }
            localBroadcastManager.sendBroadcast(intent)
        }
    }

    /**
     * Only isAllMessagesReceivedFromTop is replaced. The copy keeps the other fields, and a
     * missing result sets the field to false. It does nothing without a stored chat id.
     */
    private fun syncTopSyncCompletionData() {
        appScope.launch {
            chatId?.let {
                val result = getTopAndBottomSyncCompletionData.invoke(it).getValue() as MessageSyncData?
                messagesSyncDataMutableStateFlow.value = messagesSyncDataMutableStateFlow.value.copy(
                    isAllMessagesReceivedFromTop = result?.isAllMessagesReceivedFromTop.orFalse()
                )
            }
        }
    }

    /**
     * Appends the text and a newline to the file, opened in append mode, and creates the file
     * first when absent. Errors are logged rather than thrown, and the file is returned either
     * way.
     */
    internal fun writeStringToFile(stringBuilder: StringBuilder?, fileName: String?): File {
        val logFile = FileNameFormatter.getFileFromDisk(fileName)

        try {
            logFile.createNewFile()
            val writer = BufferedWriter(FileWriter(logFile, true))
            writer.append(stringBuilder)
            writer.newLine()
            writer.close()
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }

        return logFile
    }

    /**
     * Notifies start-chat listeners with the visitor chat object for a chat found by any id. When
     * no chat matches, it sends a CHAT_NOT_FOUND failure.
     */
    internal suspend fun invokeStartChatCallback(conversationId: String?) {
        val chat = LiveChatUtil.getChatWithAnyId(conversationId)
        val callbackResult = if (chat != null) {
            val visitorChatObject = LiveChatUtil.getVisitorChatObject(chat)
            Result.success(visitorChatObject)
        } else {
            Result.failure(Failure.CHAT_NOT_FOUND)
        }
        ChatCallbacks.notifyStartChat(conversationId, callbackResult)
    }

    /**
     * Passes the error on as a new Failure with the same message. A missing code becomes -1.
     */
    internal suspend fun invokeStartChatCallbackFailure(conversationId: String?, error: Failure) {
        ChatCallbacks.notifyStartChat(
            conversationId,
            Result.failure(Failure(error.code ?: -1, error.message))
        )
    }
}
