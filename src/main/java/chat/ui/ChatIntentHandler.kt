/*
 * Turns a local broadcast intent into updates on a ChatFragment: handle() reads the "message"
 * extra, runs one branch, reloads stored chats through LiveChatUtil (mostly on Dispatchers.IO),
 * hands them to fragment.setChat, and then updates banners, timers, toolbar subtitle, the message
 * adapter and the chat list. The fragment's currentChid and ackKey are the shared state that
 * branches compare against the intent's chid, conversation_id, chat_id or acknowledgement_key, so
 * events for another chat mostly leave the screen unchanged. The private helpers act on the same
 * fragment: fixChatId keeps currentChid in step after a reload, endChatTail finishes the timer-end
 * path, completeAcknowledgement clears the waiting state, and the two consent callbacks answer the
 * translation dialog. handle() suspends, so it must be called from a coroutine, and each
 * withContext block resumes on the caller's dispatcher before views are touched.
 */
package chat.ui

import android.content.DialogInterface
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.provider.ChatTimer
import com.zoho.livechat.android.utils.ThemeUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import chat.domain.messages.ReconnectMode
import connectivity.NetworkState
import dialogs.AlertDialogBuilder
import translation.GoogleTranslateConsentRequest
import util.AnimationUtil
import util.CommonUtil
import waiting.WaitingChatRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handles a "receivelivechat" intent routed to the chat screen, dispatching on its
 * "message" extra (refreshchat, refreshchatlist, appstatus, triggered_chat,
 * validate_conversation_for_deletion, closeui, checkandshareScreenshot, setTitle,
 * chattimerstart, endchattimer, ontyping, wmsconnect, networkstatus).
 */
internal class ChatIntentHandler(
    private val intent: Intent,
    private val fragment: ChatFragment,
) {

    /**
     * The when arms are tested top to bottom and the first match wins; a null action matches none
     * of the equals checks, because Kotlin's nullable String.equals returns false for a null
     * receiver against a non-null string, so it falls to the else arm.
     */
    suspend fun handle() {
        val action = intent.getStringExtra("message")
        when {
            action != null && action.equals("refreshchat", ignoreCase = true) -> {
                val chatID = intent.getStringExtra("chid")
                val conversationId = intent.getStringExtra("conversation_id")
                val oldChatStatus = fragment.getCurrentChat()?.status
                // Stops only when both chid and conversation_id are empty; either one alone is
                // enough to continue.
                if (!CommonUtil.isNotEmpty(chatID) && !CommonUtil.isNotEmpty(conversationId)) return

                // The chat is reloaded by chid when the intent names the chat already shown, or
                // when no chid is set yet, the shown chat is still the "temp_chid" placeholder or
                // a triggered chat, and no form context has started. Example: currentChid null,
                // shown chid "temp_chid", no form started, so the incoming chid is loaded and
                // recorded as current.
                if (CommonUtil.isNotEmpty(fragment.currentChid) && fragment.currentChid.equals(chatID)
                    || (fragment.currentChid == null && ((fragment.getCurrentChat()?.chid
                        .equals("temp_chid", ignoreCase = true)) || (fragment.getCurrentChat()?.isTriggeredChat == true)) && !LiveChatUtil.isFormContextStarted())
                ) {
                    // A "sentmail" intent skips this reload; it only shows a toast further down.
                    if (!intent.hasExtra("sentmail")) {
                        // A null result keeps the chat already shown, but setCurrentChatID still
                        // records the incoming chid.
                        val fetchedChat = withContext(Dispatchers.IO) {
                            LiveChatUtil.getChat(chatID)
                        }
                        fetchedChat?.let { fragment.setChat(it) }
                        LiveChatUtil.setCurrentChatID(chatID)
                        // Copies the reloaded chat's chid into the fragment so later comparisons
                        // against currentChid match it.
                        fixChatId()
                    }
                }

                // This is a second match, by conversation id: when ackKey or the shown chat's
                // convID equals the incoming conversation_id, the chat is reloaded by that id. An
                // event that carries only a conversation_id can therefore still refresh the shown
                // chat.
                if (conversationId != null && conversationId.isNotEmpty() &&
                    (CommonUtil.isNotEmpty(fragment.ackKey) && fragment.ackKey
                        .equals(conversationId)
                            || (CommonUtil.isNotEmpty(fragment.getCurrentChat()) && fragment.getCurrentChat()
                        ?.convID.equals(conversationId, ignoreCase = true)))
                ) {
                    val fetchedChat = withContext(Dispatchers.IO) {
                        LiveChatUtil.getChatFromConvID(conversationId)
                    }
                    fetchedChat?.let { fragment.setChat(it) }
                    fixChatId()
                }

                // If the chat now shown has the incoming chid (case-insensitive), it is read once
                // more and the toolbar title is redrawn.
                if (CommonUtil.isNotEmpty(fragment.getCurrentChat()) && chatID.equals(
                        fragment.getCurrentChat()?.chid,
                        ignoreCase = true
                    )
                ) {
                    val fetchedChat = withContext(Dispatchers.IO) {
                        LiveChatUtil.getChat(chatID)
                    }
                    fetchedChat?.let { fragment.setChat(it) }
                    fragment.updateTitle()
                }

                // oldChatStatus was read before any of the reloads above, so the full adapter
                // redraw happens only when a reload changed the chat's status.
                if (CommonUtil.isNotEmpty(fragment.getCurrentChat())) {
                    fragment.chatViewModel.setAndRefreshCurrentConversationData(
                        fragment.getCurrentChat()!!.convID,
                        fragment.getCurrentChat()!!.chid
                    )
                    fragment.getMessageAdapter().renderChatDetails(fragment.getCurrentChat())
                    if (oldChatStatus != fragment.getCurrentChat()?.status) {
                        fragment.getMessageAdapter().notifyDataSetChanged()
                    }
                }

                // Past this point only the chat named by the intent is changed. For any other chid
                // the method stops here. An "offlinecase" intent first replaces the shown chat
                // with the stored one and redraws; that read is not wrapped in Dispatchers.IO.
                if (!CommonUtil.isNotEmpty(fragment.getCurrentChat()) || !chatID.equals(
                        fragment.getCurrentChat()?.chid,
                        ignoreCase = true
                    )
                ) {
                    if (intent.hasExtra("offlinecase")) {
                        fragment.setChat(LiveChatUtil.getChat(chatID))
                        fragment.refreshViews()
                    }
                    return
                }

                // Only one of these sub-events is handled per intent, in this order: endchat,
                // sentmail, StartWaitingTimer, then EndWaitingTimer or show_connected_to_banner,
                // and otherwise a plain refresh.
                if (intent.hasExtra("endchat")) {
                    // Ending a chat clears the message action state, cancels the queue, waiting
                    // and connection timers, hides the timer and queue banners and the keyboard,
                    // and only then redraws and resets the chat fields.
                    fragment.chatViewModel.resetMessageActionState()
                    fragment.chatViewHolder.timerBanner.visibility = View.GONE
                    fragment.queueTimer?.cancel()
                    fragment.chatViewHolder.queueBanner.visibility = View.GONE
                    fragment.waitingTimer?.cancel()
                    fragment.connectionTimer?.cancel()
                    LiveChatUtil.hideKeyboard(fragment.chatViewHolder.rootView)
                    fragment.refreshViews()
                    fragment.getMessageAdapter().notifyDataSetChanged()
                    fragment.resetChatFields()
                } else if (intent.hasExtra("sentmail")) {
                    // The boolean value of "sentmail" picks between two string resources for the
                    // toast; a missing value reads as false and picks R.string.B0.
                    val isSuccess = intent.getBooleanExtra("sentmail", false)
                    Toast.makeText(
                        fragment.context,
                        if (isSuccess) R.string.D0 else R.string.B0,
                        Toast.LENGTH_SHORT
                    ).show()
                    fragment.refreshChatList()
                } else if (intent.hasExtra("StartWaitingTimer")) {
                    val chat = fragment.getCurrentChat()
                    if (chat != null) {
                        // The waiting countdown starts only when both the chat's start time and
                        // the configured waiting time are positive. Example: a start time of 0
                        // falls through to canShowQueue, and when that is false the queue banner
                        // is hidden and the connection timer cancelled.
                        if (chat.waitingTimerStartTime > 0 && LiveChatUtil.getChatWaitingTime() > 0) {
                            fragment.startWaitingTimer(
                                chat.waitingTimerStartTime, LiveChatUtil.getChatWaitingTime()
                            )
                        } else if (!chat.canShowQueue()) {
                            fragment.chatViewHolder.queueBanner.visibility = View.GONE
                            fragment.connectionTimer?.cancel()
                        }
                    }
                    fragment.refreshViews()
                } else if (intent.hasExtra("EndWaitingTimer")
                    || intent.hasExtra("show_connected_to_banner")
                ) {
                    // Both extras can arrive together. The queue timer and banner are cleared only
                    // for EndWaitingTimer, and the connected banner appears only when a non-empty
                    // attender_name is present.
                    if (intent.hasExtra("EndWaitingTimer")) {
                        fragment.queueTimer?.cancel()
                        fragment.chatViewHolder.queueBanner.visibility = View.GONE
                    }
                    fragment.refreshViews()
                    if (intent.hasExtra("show_connected_to_banner")
                        && CommonUtil.isNotEmpty(intent.getStringExtra("attender_name"))
                    ) {
                        fragment.showConnectedBanner(true, intent.getStringExtra("attender_name"))
                    }
                } else {
                    fragment.refreshViews()
                }

                // Runs after whichever sub-event was handled. A translated chat opens a consent
                // dialog whose message gets a link only when a policy URL is configured.
                if (intent.getBooleanExtra("istranslated", false)) {
                    val lang = intent.getStringExtra("lang")
                    val text =
                        SpannableString(fragment.getString(R.string.f0))
                    val learnMoreLabel =
                        fragment.getString(R.string.h0)
                    val policyUrl = LiveChatUtil.getGoogleTranslateConsentPolicyUrl()
                    val message: CharSequence = if (!TextUtils.isEmpty(policyUrl)) {
                        // Both spans cover just the label after the single space. Example: text of
                        // 10 chars and a label of 10 give a 21-char string, so the spans run from
                        // 11 to 21.
                        val fullMessage = SpannableString("$text $learnMoreLabel")
                        fullMessage.setSpan(
                            UrlClickSpan(policyUrl, fragment),
                            text.length + 1,
                            fullMessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        fullMessage.setSpan(
                            ForegroundColorSpan(ThemeUtil.getLinkColor(fragment.activity)),
                            text.length + 1,
                            fullMessage.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        fullMessage
                    } else {
                        text
                    }
                    // The positive button calls onTranslateConsentAccepted and the negative one
                    // calls onTranslateConsentDeclined, each with the lang read from the intent.
                    AlertDialogBuilder.showDialog(
                        fragment.activity,
                        fragment.getString(R.string.g0),
                        message,
                        fragment.getString(R.string.W),
                        { dialog, which -> onTranslateConsentAccepted(lang, dialog, which) },
                        null,
                        fragment.getString(R.string.X),
                        { dialog, which -> onTranslateConsentDeclined(lang, dialog, which) },
                        ThemeUtil.getAttrColor(
                            fragment.activity, R.attr.u1
                        ),
                        null,
                        null, false, false
                    )
                }
            }

            CommonUtil.isNotEmpty(action) && action.equals(
                "refreshchatlist",
                ignoreCase = true
            ) -> {
                // Refreshes the list and then the connection state; neither the shown chat nor
                // currentChid is checked.
                fragment.refreshChatList()
                fragment.updateConnectionState()
            }

            action.equals("appstatus", ignoreCase = true) -> fragment.handleAppStatus()

            // Unlike most other actions, triggered_chat is matched case-sensitively.
            action != null && action == "triggered_chat" -> {
                val botId = intent.getStringExtra("bot_id")
                val botName = intent.getStringExtra("bot_name")
                val isIntelligentTrigger =
                    intent.getBooleanExtra("is_intelligent_trigger", false)
                LiveChatUtil.log(
                    "AnnonId 1 ChatFragment received " + botId + " " + WaitingChatRegistry[fragment.ackKey] + " " + intent.getBooleanExtra(
                        "has_to_wait", false
                    )
                )
                // When the intent says to wait, the bot details are parked in WaitingChatRegistry
                // under the fragment's ackKey and the fragment waits for the queue. A later
                // triggered_chat without has_to_wait can pick them up.
                if (intent.getBooleanExtra("has_to_wait", false)) {
                    WaitingChatRegistry.add(
                        fragment.ackKey, WaitingChatDetails(
                            botId, botName, isIntelligentTrigger
                        )
                    )
                    fragment.waitForQueue()
                } else {
                    val acknowledgementKey = intent.getStringExtra("acknowledgement_key")
                    // A forced load or a non-empty acknowledgement_key loads that key directly.
                    // Otherwise the parked entry is used only if its botId equals bot_id or the
                    // trigger is intelligent. Example: the entry holds "b1" and bot_id is "b1", so
                    // the entry is removed, the chat is loaded under ackKey and the waiting state
                    // is cleared. With no match, nothing happens.
                    if (intent.getBooleanExtra("must_force_load_triggered_chat", false)
                        || (acknowledgementKey != null && !acknowledgementKey.isEmpty())
                    ) {
                        fragment.handleTriggeredChat(intent.getStringExtra("acknowledgement_key"))
                    } else if (WaitingChatRegistry[fragment.ackKey]?.botId == botId || isIntelligentTrigger) {
                        // Removing the entry first means a later intent with the same bot_id no
                        // longer matches by botId.
                        WaitingChatRegistry.remove(fragment.ackKey)
                        fragment.handleTriggeredChat(fragment.ackKey)
                        completeAcknowledgement()
                    }
                }
            }

            action.equals("validate_conversation_for_deletion", ignoreCase = true) -> {
                // Validation runs in the fragment's lifecycleScope, so handle() returns without
                // waiting, and the job is cancelled with that lifecycle.
                fragment.lifecycleScope.launch {
                    ClosedChatHandler(fragment).handleClosed()
                }
            }

            else -> {
                // While the shown chat has status 4, every remaining action is ignored.
                if (!(fragment.getCurrentChat() != null && fragment.getCurrentChat()!!.status == 4)) {
                    if (action.equals("closeui", ignoreCase = true)) {
                        try {
                            // Any throwable from finish is logged, and the method still returns.
                            fragment.activity?.finish()
                        } catch (exception: Throwable) {
                            LiveChatUtil.log(exception)
                        }
                        return
                    }

                    if (action.equals("checkandshareScreenshot", ignoreCase = true)) {
                        fragment.checkAndShareScreenshot()
                        return
                    }

                    if (action.equals("setTitle", ignoreCase = true)) {
                        // The title follows the chat as stored, found by chat id, else by
                        // conversation id; without either the chat already shown stays.
                        withContext(Dispatchers.IO) {
                            LiveChatUtil.getChat(fragment.currentChid) ?: LiveChatUtil.getChatFromConvID(fragment.ackKey)
                        }?.let { fragment.setChat(it) }
                        fragment.updateTitle()
                        return
                    }

                    if (action.equals("chattimerstart", ignoreCase = true)) {
                        // Both timer values arrive as strings and are converted with
                        // CommonUtil.toLong and toInt before the fragment's chat timer starts.
                        val endTimerStartTimeStamp = intent.getStringExtra("endtimerstart")
                        val endTimerTotalTime = intent.getStringExtra("endtimertime")
                        val chatID = intent.getStringExtra("chid")
                        val startTime = CommonUtil.toLong(endTimerStartTimeStamp)
                        val totalTime = CommonUtil.toInt(endTimerTotalTime)
                        fragment.startChatTimer(startTime, totalTime)
                        // After starting the timer, a refreshchat intent for the same chid is
                        // broadcast locally, the same shape of intent this class handles. Without
                        // an application manager or application context, nothing is sent.
                        val refreshIntent = Intent("receivelivechat")
                        refreshIntent.putExtra("message", "refreshchat")
                        refreshIntent.putExtra("chid", chatID)
                        val applicationManager = ZohoLiveChat.getApplicationManager()
                        if (applicationManager != null) {
                            val context = applicationManager.getApplication()
                            if (context != null) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent)
                            }
                        }
                        return
                    }

                    if (action.equals("endchattimer", ignoreCase = true)) {
                        // Acts only when chat_id matches currentChid or acknowledgement_key
                        // matches ackKey; any other timer end returns with nothing changed.
                        if ((fragment.currentChid != null && fragment.currentChid == intent.getStringExtra(
                                "chat_id"
                            )) || (fragment.ackKey != null && fragment.ackKey == intent.getStringExtra(
                                "acknowledgement_key"
                            ))
                        ) {
                            fragment.chatViewHolder.timerBanner.visibility = View.GONE
                            fragment.waitingTimer?.cancel()
                            // A chid match reloads the chat through ChatFetcher on Dispatchers.IO.
                            // Otherwise the chat is looked up by acknowledgement_key. Either
                            // result, even null, goes to endChatTail.
                            if (!fragment.currentChid.isNullOrEmpty() && fragment.currentChid == intent.getStringExtra(
                                    "chat_id"
                                )
                            ) {
                                val fetchedChat = withContext(Dispatchers.IO) {
                                    ChatFetcher(fragment)()
                                }
                                endChatTail(fetchedChat)
                            } else {
                                val chat = LiveChatUtil.getChatFromConvID(
                                    intent.getStringExtra("acknowledgement_key")
                                )
                                endChatTail(chat)
                            }
                            return
                        }
                        return
                    }

                    if (action.equals("ontyping", ignoreCase = true)) {
                        val notificationChid = intent.getStringExtra("chid")
                        val isTyping = intent.getBooleanExtra("typing", false)
                        // The typing subtitle shows only when the shown chat's rchatid equals the
                        // notification chid (case-insensitive), typing is true, and the status is
                        // neither 4 nor 3. Every other case clears the subtitle. With no toolbar,
                        // the method returns and leaves the subtitle unchanged.
                        if (CommonUtil.isNotEmpty(fragment.getCurrentChat()) && notificationChid != null && notificationChid.equals(
                                fragment.getCurrentChat()?.rchatid,
                                true
                            ) && isTyping
                        ) {
                            if (fragment.getCurrentChat() == null || (fragment.getCurrentChat()!!.status != 4 && fragment.getCurrentChat()!!.status != 3)) {
                                AnimationUtil.setSubtitleText(
                                    fragment.getToolbar() ?: return, R.string.W0
                                )
                                return
                            }
                        }
                        (fragment.getToolbar() ?: return).subtitle = null
                        return
                    }

                    if (action.equals("wmsconnect", ignoreCase = true)) {
                        // wmsconnect disables and clears the input and drops the action bar
                        // subtitle before the network is checked.
                        fragment.setInputEnabled(false)
                        fragment.resetInput()
                        fragment.getActionBar()?.subtitle = null
                        fragment.refreshChatList()
                        // Without a network, only the reconnect banner is shown and no
                        // transcript sync is started.
                        if (!NetworkState.isNetworkAvailable()) {
                            fragment.chatViewHolder.reconnectBanner.visibility = View.VISIBLE
                        } else {
                            fragment.chatViewHolder.reconnectBanner.visibility = View.GONE
                            // A transcript sync runs when the chat has a visitor id or status 7.
                            // Status 7 also sets isNetworkMakesAvailableAgain, and here
                            // syncCompletedData is always false.
                            if (CommonUtil.isNotEmpty(fragment.getCurrentChat()?.visitorid) || (fragment.getCurrentChat()?.status == 7)) {
                                fragment.chatViewModel.syncMessagesTranscript(
                                    fragment.getCurrentChat()!!.convID,
                                    fragment.getCurrentChat()!!.visitorid,
                                    fragment.getCurrentChat()!!.chid,
                                    fragment.getCurrentChat()!!.rchatid,
                                    isNetworkMakesAvailableAgain = (fragment.getCurrentChat()?.status == 7),
                                    syncCompletedData = false,
                                    syncType = ReconnectMode.Type.Reconnection
                                )
                            }
                            // If the view model holds no message list yet, nothing is redrawn.
                            val list = fragment.chatViewModel.messagesStateFlow.value ?: return
                            fragment.showMessages(list)
                        }
                    } else if (action.equals("networkstatus", ignoreCase = true)) {
                        // Unlike wmsconnect, this leaves the input as it is and updates the
                        // connection state first. Its syncCompletedData stays true until the view
                        // model reports its initial transcript call completed.
                        fragment.updateConnectionState()
                        if (!NetworkState.isNetworkAvailable()) {
                            fragment.chatViewHolder.reconnectBanner.visibility = View.VISIBLE
                        } else {
                            fragment.chatViewHolder.reconnectBanner.visibility = View.GONE
                            if (CommonUtil.isNotEmpty(fragment.getCurrentChat()?.visitorid) || (fragment.getCurrentChat()?.status == 7)) {
                                fragment.chatViewModel.syncMessagesTranscript(
                                    fragment.getCurrentChat()?.convID,
                                    fragment.getCurrentChat()?.visitorid,
                                    fragment.getCurrentChat()!!.chid,
                                    fragment.getCurrentChat()?.rchatid,
                                    isNetworkMakesAvailableAgain = (fragment.getCurrentChat()?.status == 7),
                                    syncCompletedData = !fragment.chatViewModel.isInitialTranscriptCallCompleted(),
                                    syncType = ReconnectMode.Type.Reconnection
                                )
                            }
                            val list = fragment.chatViewModel.messagesStateFlow.value ?: return
                            fragment.showMessages(list)
                        }
                    }
                }
            }
        }
    }

    private fun onTranslateConsentAccepted(
        lang: String?,
        dialog: DialogInterface,
        which: Int
    ) {
        // Accepting sends a consent request with true only when the consent config equals 2; for
        // any other value nothing is sent.
        if (LiveChatUtil.getGoogleTranslateConsentConfig() == 2) {
            GoogleTranslateConsentRequest(
                fragment.getCurrentChat()?.visitorid, lang, true
            ).send()
        }
    }

    private fun onTranslateConsentDeclined(
        lang: String?,
        dialog: DialogInterface,
        which: Int
    ) {
        // Declining always sends the request with false, using the shown chat's visitor id, which
        // may be null.
        GoogleTranslateConsentRequest(
            fragment.getCurrentChat()?.visitorid, lang, false
        ).send()
    }

    /** Pushes the current chat's chid to the fragment when both are present. */
    private fun fixChatId() {
        // Requires both a non-empty chat and a non-empty chid; otherwise the fragment's chid is
        // left as it was.
        if (CommonUtil.isNotEmpty(fragment.getCurrentChat())
            && CommonUtil.isNotEmpty(fragment.getCurrentChat()?.chid)
        ) {
            fragment.updateChatId(fragment.getCurrentChat()?.chid)
        }
    }

    /** Applies the given chat, reloads it in the background, ends its chat timer and refreshes the list. */
    private suspend fun endChatTail(chat: SalesIQChat?) {
        // The chat is set twice: first the one passed in, so the screen reflects it at once, then
        // the reload by ackKey, or by currentChid when that finds nothing. A null reload keeps the
        // chat that was passed in.
        fragment.setChat(chat)
        val fetchedChat = withContext(Dispatchers.IO) {
            LiveChatUtil.getChatFromConvID(fragment.ackKey) ?: LiveChatUtil.getChat(fragment.currentChid)
        }
        fragment.setChat(fetchedChat ?: chat)
        // The timer is ended for the chat as refetched, which may differ from the one passed in,
        // or for the one passed in when the fetch finds none.
        fragment.getCurrentChat()?.let {
            ChatTimer.endChatTimerAsync(it.chid)
        }
        // The list is refreshed last, after the timer end has been requested.
        fragment.refreshChatList()
    }

    /** Cancels the pending job and makes the chat views usable again. */
    private suspend fun completeAcknowledgement() {
        // Re-enables input and restores full opacity after the reconnect job and the wait's banner
        // are stopped, undoing the dimmed waiting state.
        fragment.reconnectJob?.cancel()
        // The connection timer is cancelled and the queue banner hidden, as in the other branches
        // that leave the waiting state.
        fragment.connectionTimer?.cancel()
        fragment.chatViewHolder.queueBanner.visibility = View.GONE
        fragment.chatViewHolder.rootView.isEnabled = true
        fragment.chatViewHolder.contentView.alpha = 1f
    }
}
