package store

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The chat's local store (SQLite): conversations and their messages, each row keeping the object's JSON beside
 * the columns it is looked up by. [changes] counts the writes, so readers can follow the store as a flow.
 */
class ChatStore private constructor(val application: Application) :
    SQLiteOpenHelper(application, "livechat.db", null, 1) {
    private val gson = Gson()
    /**
     * Bumped once per write call, after the write. The writes below hold this store's lock, so
     * their increments do not race. A collector may skip counts but always sees the latest one.
     */
    val changes = MutableStateFlow(0)

    override fun onCreate(db: SQLiteDatabase) {
        // CHID is the key, so putChat of a known chid replaces that row.
        db.execSQL("CREATE TABLE CONVERSATIONS (CHID TEXT PRIMARY KEY, CONVID TEXT, VISITORID TEXT, STATUS INTEGER, DATA TEXT)")
        // Keyed by chat and id together, so the same id in two chats makes two rows.
        db.execSQL("CREATE TABLE MESSAGES (CHAT_ID TEXT, ID TEXT, UNIQUE_ID TEXT, TIME INTEGER, DATA TEXT, PRIMARY KEY (CHAT_ID, ID))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Newest row first: a replaced chat gets a new rowid, so the chat stored last comes first.
     */
    fun chats(selection: String?, vararg args: String): List<SalesIQChat> =
        readableDatabase.query("CONVERSATIONS", arrayOf("DATA"), selection, args, null, null, "rowid DESC").use { c ->
            List(c.count) { c.moveToNext(); gson.fromJson(c.getString(0), SalesIQChat::class.java) }
        }

    /**
     * A null id gives null without a query.
     */
    fun chat(chatId: String?): SalesIQChat? = chatId?.let { chats("CHID = ?", it).firstOrNull() }

    fun chatFromConvID(conversationId: String?): SalesIQChat? = conversationId?.let { chats("CONVID = ?", it).firstOrNull() }

    @Synchronized
    fun putChat(chat: SalesIQChat) {
        writableDatabase.insertWithOnConflict("CONVERSATIONS", null, ContentValues().apply {
            put("CHID", chat.chid)
            put("CONVID", chat.convID)
            put("VISITORID", chat.visitorid)
            put("STATUS", chat.status)
            put("DATA", gson.toJson(chat))
        }, SQLiteDatabase.CONFLICT_REPLACE)
        // Bumped only after the insert returns; a throwing insert leaves the count unchanged.
        changes.value++
    }

    /** Changes the stored chat, if there is one, and gives the changed chat. */
    @Synchronized
    fun updateChat(chatId: String?, change: (SalesIQChat) -> Unit): SalesIQChat? =
        chat(chatId)?.also { change(it); putChat(it) }

    /** Messages in conversation order (time, then the order they were stored in). */
    fun messages(selection: String, vararg args: String): List<Message> =
        readableDatabase.query("MESSAGES", arrayOf("DATA"), selection, args, null, null, "TIME, rowid").use { c ->
            List(c.count) { c.moveToNext(); gson.fromJson(c.getString(0), Message::class.java) }
        }

    /**
     * A null chatId or id is looked up as the text "null".
     */
    fun message(chatId: String?, id: String?): Message? =
        messages("CHAT_ID = ? AND ID = ?", chatId.toString(), id.toString()).firstOrNull()

    @Synchronized
    fun putMessages(messages: List<Message>) {
        val db = writableDatabase
        // One transaction for the whole list. Any throw rolls back every row, and the count is not
        // bumped.
        db.beginTransaction()
        try {
            messages.forEach { m ->
                db.insertWithOnConflict("MESSAGES", null, ContentValues().apply {
                    put("CHAT_ID", m.chatId)
                    put("ID", m.id)
                    put("UNIQUE_ID", m.uniqueID)
                    put("TIME", m.time)
                    put("DATA", gson.toJson(m))
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Bumped even for an empty list.
        changes.value++
    }

    /** Changes the stored message, if there is one, and gives the changed message. */
    @Synchronized
    fun updateMessage(chatId: String?, id: String?, change: (Message) -> Message): Message? =
        message(chatId, id)?.let(change)?.also { putMessages(listOf(it)) }

    @Synchronized
    fun deleteMessages(selection: String, vararg args: String) {
        writableDatabase.delete("MESSAGES", selection, args)
        // Bumped even when no row matched.
        changes.value++
    }

    companion object {
        /**
         * Replaced when a different Application is passed; the old store is then no longer
         * returned.
         */
        private var instance: ChatStore? = null

        /** One store for the running application. */
        @Synchronized
        fun getInstance(application: Application): ChatStore =
            instance?.takeIf { it.application === application } ?: ChatStore(application).also { instance = it }
    }
}
