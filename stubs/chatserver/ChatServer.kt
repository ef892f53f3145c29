// Stand-in for the live-chat server (a host the chat code reaches over HTTP at the "base_url" setting): a plain
// HTTP server on loopback that keeps the conversations (with their feedback), messages, uploads, triggers, debug
// info and Google-Translate consents it is sent and answers from them (an upload is served back at its url, and
// through the visitor's download path), with the error codes the chat code maps
// (app/errors/ErrorCode: 1001 and 2001 for a closed conversation). close() and operatorMessage() are what an
// operator would do from the server's side.
package chatserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class ChatServer : AutoCloseable {
    /** Conversations by id, with the fields of the app's chat (chid, convID, visitorid, status, ...). */
    val conversations = ConcurrentHashMap<String, JsonObject>()
    val messages = ConcurrentHashMap<String, MutableList<JsonObject>>()
    val uploads = ConcurrentHashMap<String, ByteArray>()
    val bots = mutableListOf<JsonObject>()
    val debugInfo = mutableListOf<JsonObject>()
    val translateConsents = mutableListOf<JsonObject>()

    /** While set, uploads wait for it before they read what is sent. */
    @Volatile
    var uploadGate: CountDownLatch? = null

    private val counter = AtomicInteger()
    private var lastTime = 0L
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String
        get() = "http://127.0.0.1:" + http.address.port

    init {
        http.createContext("/") { exchange ->
            val (status, answer) = try {
                handle(exchange)
            } catch (e: Exception) {
                500 to error(500, e.toString())
            }
            val bytes = answer as? ByteArray ?: Gson().toJson(answer).toByteArray()
            exchange.responseHeaders.add("Content-Type", if (answer is ByteArray) "application/octet-stream" else "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.executor = Executors.newCachedThreadPool()
        http.start()
    }

    /** The operator ends the conversation. */
    fun close(conversationId: String) {
        conversations.getValue(conversationId).addProperty("status", CLOSED)
    }

    /** An operator's message in the conversation, as the server keeps it. */
    fun operatorMessage(conversationId: String, text: String, operator: String = "operator"): JsonObject =
        add(conversationId, JsonObject().apply {
            addProperty("content", text)
            addProperty("messageType", "Text")
            addProperty("sender", operator)
        })

    private fun handle(exchange: HttpExchange): Pair<Int, Any> {
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val method = exchange.requestMethod
        if (path == listOf("uploads") && method == "POST") {
            uploadGate?.await()
            val id = "u" + counter.incrementAndGet()
            uploads[id] = exchange.requestBody.readBytes()
            return 200 to JsonObject().apply { addProperty("url", "$url/uploads/$id"); addProperty("name", query["name"]) }
        }
        // An upload, by its url, or by the visitor's download path (/visitor/v2/{screen}/conversations/{visitor}/download?url=)
        val upload = if (path.firstOrNull() == "uploads") path.getOrNull(1) else query["url"]?.takeIf { path.lastOrNull() == "download" }?.substringAfterLast('/')
        if (upload != null) return uploads[upload]?.let { 200 to it } ?: (404 to error(404, "No upload $upload"))
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val conversation = path.getOrNull(1)?.let { conversations[it] }
        return when {
            path == listOf("conversations") && method == "POST" -> 200 to start(body)
            path == listOf("conversations") -> 200 to JsonObject().apply { add("conversations", JsonArray().apply { conversations.values.forEach { add(it) } }) }
            path == listOf("triggers") -> 200 to start(body.apply { addProperty("isTriggeredChat", true); addProperty("isBotAttender", true) })
            path == listOf("bots") -> synchronized(bots) {
                bots.find { it.get("type")?.asString == query["type"] && (query["name"] == null || it.get("name")?.asString == query["name"]) }
            }?.let { 200 to it } ?: (404 to error(900, "No bot"))
            path == listOf("debuginfo") -> 200 to body.also { synchronized(debugInfo) { debugInfo.add(it) } }
            path == listOf("translation", "consent") -> 200 to body.also { synchronized(translateConsents) { translateConsents.add(it) } }
            path == listOf("botwaittime") -> 200 to JsonObject().apply {
                addProperty("data", conversations.values.find { it.get("chid")?.asString == query["chat"] }?.get("botWaitTime")?.asString ?: "0")
            }
            conversation == null -> 404 to error(404, "No conversation " + path.getOrNull(1))
            path.size == 3 && path[2] == "missed" -> missed(conversation, body)
            path.size == 3 && path[2] == "join" -> 200 to conversation.apply { addProperty("status", OPEN) }
            path.size == 3 && path[2] == "connect" -> 200 to conversation.apply { add("connection", body) }
            path.size == 3 && path[2] == "feedback" -> 200 to conversation.apply { add("feedback", body) }
            path.size >= 3 && path[2] == "messages" -> messages(conversation, method, path.getOrNull(3), body, query)
            else -> 404 to error(404, "No such call")
        }
    }

    private fun start(body: JsonObject): JsonObject {
        val n = counter.incrementAndGet()
        val conversation = body.deepCopy().apply {
            if (!has("convID")) addProperty("convID", "conv$n")
            if (!has("visitorid")) addProperty("visitorid", "visitor$n")
            addProperty("chid", "chat$n")
            addProperty("status", OPEN)
        }
        conversations[conversation.get("convID").asString] = conversation
        return conversation
    }

    private fun missed(conversation: JsonObject, body: JsonObject): Pair<Int, Any> {
        if (conversation.get("status").asInt == CLOSED) return 400 to error(1001, "Conversation closed")
        conversation.addProperty("status", MISSED)
        conversation.add("missed", body)
        return 200 to JsonObject().apply {
            add("conversation", conversation)
            addProperty("conversationStarted", body.get("message")?.asString.orEmpty().isNotBlank())
            addProperty("chatId", conversation.get("chid").asString)
        }
    }

    private fun messages(conversation: JsonObject, method: String, uniqueId: String?, body: JsonObject, query: Map<String, String>): Pair<Int, Any> {
        val id = conversation.get("convID").asString
        val list = messages.getOrPut(id) { mutableListOf() }
        if (method == "GET") {
            val after = query["after"]?.toLong()
            val before = query["before"]?.toLong()
            val limit = query["limit"]?.toInt() ?: Int.MAX_VALUE
            val found = synchronized(list) { list.filter { m -> m.time() > (after ?: Long.MIN_VALUE) && m.time() < (before ?: Long.MAX_VALUE) } }
            val page = if (after != null) found.take(limit) else found.takeLast(limit)
            return 200 to JsonObject().apply {
                add("messages", JsonArray().apply { page.forEach { add(it) } })
                addProperty("more", found.size > page.size)
            }
        }
        if (conversation.get("status").asInt == CLOSED) return 400 to error(2001, "Conversation closed")
        if (method == "POST") return 200 to add(id, body)
        val message = synchronized(list) { list.find { it.get("uniqueID")?.asString == uniqueId } } ?: return 404 to error(404, "No message $uniqueId")
        if (method == "DELETE") {
            message.remove("content")
            message.addProperty("isDeleted", true)
        } else {
            message.add("content", body.get("content"))
        }
        return 200 to message
    }

    @Synchronized
    private fun add(conversationId: String, message: JsonObject): JsonObject {
        val list = messages.getOrPut(conversationId) { mutableListOf() }
        val uniqueId = "m" + counter.incrementAndGet()
        message.addProperty("uniqueID", uniqueId)
        if (!message.has("id")) message.addProperty("id", uniqueId)
        message.addProperty("conversationId", conversationId)
        message.addProperty("status", "Sent")
        lastTime = maxOf(System.currentTimeMillis(), lastTime + 1)
        message.addProperty("time", lastTime)
        synchronized(list) { list.add(message) }
        return message
    }

    private fun JsonObject.time(): Long = get("time").asLong

    private fun error(code: Int, message: String) = JsonObject().apply { addProperty("code", code); addProperty("message", message) }

    override fun close() {
        http.stop(0)
        (http.executor as java.util.concurrent.ExecutorService).shutdownNow()
    }

    companion object {
        const val OPEN = 2
        const val MISSED = 3
        const val CLOSED = 4
    }
}
