package com.zoho.livechat.android.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import api.ApiClient
import api.ApiUrls
import appscope.AppScopeProvider
import chat.common.ApplicationManager
import app.chat.ChatRepository
import callbacks.ChatCallbacks
import callbacks.VisitorChat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.launch
import store.ChatStore
import util.CommonUtil

/** The chat's helpers over the local store, the settings and the app's listeners. */
object LiveChatUtil {
    /**
     * Throws NullPointerException before the init provider has set the application, as does every
     * method here that reads the store.
     */
    private fun store(): ChatStore = ChatStore.getInstance(MobilistenInitProvider.getApplication()!!)

    /** What was logged, as lines (the app's logs that the chat screen can send). */
    @JvmStatic
    val logs = ArrayList<String>()

    @JvmStatic
    fun log(throwable: Throwable?) {
        Log.e("LiveChat", throwable?.message, throwable)
        // Appends hold the lock of logs itself, since ArrayList has no locking of its own. Readers
        // must hold it too.
        synchronized(logs) { logs.add(Log.getStackTraceString(throwable) + "\n") }
    }

    @JvmStatic
    fun log(message: String) {
        Log.i("LiveChat", message)
        synchronized(logs) { logs.add(message + "\n") }
    }

    private fun application() = MobilistenInitProvider.getApplication()!!

    /** The chat id the screen shows. */
    private var currentChatID: String? = null

    @JvmStatic
    fun setCurrentChatID(chatId: String?) {
        currentChatID = chatId
    }

    /** The settings of the chat screen (the app's "livechat_settings"). */
    @JvmStatic
    fun isFileSharingEnabled(): Boolean = ApiUrls.settings().getBoolean("file_sharing", true)

    /**
     * Absent settings count as on, for both file sharing and voice messages.
     */
    @JvmStatic
    fun isVoiceMessageEnabled(): Boolean = ApiUrls.settings().getBoolean("voice_messages", true)

    /**
     * Off unless set.
     */
    @JvmStatic
    fun requireChatGDPRConsent(): Boolean = ApiUrls.settings().getBoolean("chat_gdpr_consent", false)

    /** While the app shows its pre-chat form, a refresh does not load a chat in the screen. */
    @JvmStatic
    fun isFormContextStarted(): Boolean = ApiUrls.settings().getBoolean("form_context_started", false)

    /** Seconds a visitor waits for an operator before the chat is missed (0: no waiting timer). */
    @JvmStatic
    fun getChatWaitingTime(): Long = ApiUrls.settings().getLong("chat_waiting_time", 0)

    /**
     * Null when not set.
     */
    @JvmStatic
    fun getGoogleTranslateConsentPolicyUrl(): String? = ApiUrls.settings().getString("google_translate_policy_url", null)

    /** 2: an accepted consent is told to the chat server too (a declined one always is). */
    @JvmStatic
    fun getGoogleTranslateConsentConfig(): Int = ApiUrls.settings().getInt("google_translate_consent_config", 0)

    /** The app's name in the chat server's visitor paths. */
    @JvmStatic
    fun getScreenName(): String? = ApiUrls.settings().getString("screen_name", null)

    /**
     * Goes through the value's text, so 12 and "12" give the same Long.
     */
    @JvmStatic
    fun getLong(value: Any?): Long = CommonUtil.toLong(value?.toString())

    @JvmStatic
    fun getString(value: Any?): String? = value?.toString()

    /**
     * A finishing or destroyed activity counts as not live.
     */
    @JvmStatic
    fun isActivityLive(activity: Activity?): Boolean = activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun changeDrawableColor(context: Context, drawableId: Int, color: Int): Drawable? =
        ContextCompat.getDrawable(context, drawableId)?.mutate()?.apply { setTint(color) }

    @JvmStatic
    fun applySelectableItemBackground(view: View) {
        val value = TypedValue()
        // With resolveRefs true, resourceId is the drawable the theme points to.
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        view.setBackgroundResource(value.resourceId)
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        view ?: return
        view.context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        view.context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun copyText(text: String) {
        // Uses the application, so it needs no screen in front.
        application().getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /** Opens the link in an app that shows it (from the screen in front, else as a new task). */
    @JvmStatic
    fun openUrl(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val activity = ApplicationManager.currentActivity()
        try {
            // With no activity in front, the application starts the intent, which needs
            // FLAG_ACTIVITY_NEW_TASK. If no app can open the link, the exception is logged.
            activity?.startActivity(intent) ?: application().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            log(e)
        }
    }

    /**
     * Asks the visitor's feedback on the chat, with the rating the card gives (its stars, a comment), and sends
     * it to the chat server.
     */
    @JvmStatic
    fun showFeedbackDialog(context: Context?, chat: SalesIQChat?, rating: Int) {
        // Without a context or a chat, nothing is shown or sent.
        if (context == null || chat == null) return
        val view = android.view.LayoutInflater.from(context).inflate(R.layout.feedback_dialog, null)
        // The card's rating is only the starting value; the visitor may change it before sending.
        val stars = view.findViewById<android.widget.RatingBar>(R.id.feedback_rating)!!.apply { this.rating = rating.toFloat() }
        val comment = view.findViewById<android.widget.EditText>(R.id.feedback_comment)!!
        AlertDialog.Builder(context).setTitle(R.string.feedback).setView(view)
            .setPositiveButton(R.string.send) { _, _ ->
                val feedback = mapOf("rating" to stars.rating.toInt(), "feedback" to comment.text.toString())
                // Sent on the app's scope, so it outlives the dialog. Its result is not read.
                AppScopeProvider.getScope().launch { ApiClient.call("POST", "/conversations/${chat.convID}/feedback", feedback) }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    @JvmStatic
    fun getChat(chatId: String?): SalesIQChat? = store().chat(chatId)

    @JvmStatic
    fun getChatFromConvID(conversationId: String?): SalesIQChat? = store().chatFromConvID(conversationId)

    /**
     * The conversation id is tried first and then the chat id, so one id can be either.
     */
    @JvmStatic
    fun getChatWithAnyId(id: String?): SalesIQChat? = getChatFromConvID(id) ?: getChat(id)

    /** The chat as the app's listeners see it. */
    @JvmStatic
    fun getVisitorChatObject(chat: SalesIQChat): VisitorChat = VisitorChat(chat.chid, chat.convID, chat.status)

    /** The "app_id" setting. */
    @JvmStatic
    fun getAppID(): String? = ApiUrls.settings().getString("app_id", null)

    /** Tells the app's chat listener of an event on the chat. */
    @JvmStatic
    fun triggerChatListener(event: String, chat: SalesIQChat?) {
        // Nothing happens when no listener is set; a null chat reaches the listener as null.
        ChatCallbacks.chatListener?.invoke(event, chat?.let { getVisitorChatObject(it) })
    }

    /** With the "restrict_multiple_chats" setting on, no chat is started while one that is not closed (4) is kept. */
    @JvmStatic
    fun checkMultipleChatRestriction(): Boolean {
        // Off unless the setting is set, and then no chat counts against it.
        if (!ApiUrls.settings().getBoolean("restrict_multiple_chats", false)) return false
        val repository = ChatRepository.getInstance()
        return repository.store.chats(repository.statusSelection(4).toString(), "4").isNotEmpty()
    }
}
