package api

import app.result.Failure
import app.result.Result
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import serialization.GsonFactory
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.coroutines.coroutineContext

/**
 * The chat server's HTTP API: JSON in and out. A call gives success with the answer's JSON, or failure with the
 * server's error code and message (the HTTP status when the answer has no code), or with the exception.
 */
internal object ApiClient {
    val gson = GsonFactory.getGson()

    /**
     * The body is written as JSON only when one is given. Without a body no output stream is
     * opened, so a GET goes out with no body.
     */
    suspend fun call(method: String, path: String, body: Any? = null): Result = exchange(method, path) { connection ->
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        }
    }

    /** Sends the file's bytes in 8 KB writes, telling the percentage sent; a cancelled caller stops the upload. */
    suspend fun upload(path: String, file: File, onProgress: (Int) -> Unit): Result {
        // The send block is not a suspend function, so the caller's context is taken here to check
        // for cancellation inside the copy loop.
        val context = coroutineContext
        return exchange("POST", path + "?name=" + URLEncoder.encode(file.name, "UTF-8")) { connection ->
            connection.doOutput = true
            // Streams the file instead of buffering all of it; exactly file.length() bytes must
            // then be written.
            connection.setFixedLengthStreamingMode(file.length())
            val buffer = ByteArray(8192)
            var sent = 0L
            file.inputStream().use { input ->
                connection.outputStream.use { out ->
                    while (true) {
                        // Throws once the caller is cancelled. The use blocks close both streams,
                        // and exchange turns the exception into a failure.
                        context.ensureActive()
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        sent += n
                        // For a 20,000-byte file the three writes report 40, 81 and 100. The floor
                        // of 1 avoids dividing by zero, though an empty file reports nothing.
                        onProgress((sent * 100 / file.length().coerceAtLeast(1)).toInt())
                    }
                }
            }
        }
    }

    private suspend fun exchange(method: String, path: String, send: (HttpURLConnection) -> Unit): Result =
        withContext(Dispatchers.IO) {
            try {
                val connection = URL(ApiUrls.getBaseUrl() + path).openConnection() as HttpURLConnection
                connection.requestMethod = method
                send(connection)
                val status = connection.responseCode
                // errorStream can be null, which the safe calls turn into an empty text and so a
                // null answer.
                val text = (if (status < 400) connection.inputStream else connection.errorStream)
                    ?.bufferedReader()?.use { it.readText() }.orEmpty()
                // A text that is not JSON throws here and comes back as a failure carrying the
                // exception.
                val json: JsonElement? = if (text.isBlank()) null else JsonParser.parseString(text)
                if (status < 400) {
                    Result.success(json)
                } else {
                    val error = json as? JsonObject
                    // The answer's code wins over the HTTP status, and the message stays null when
                    // the answer has none.
                    Result.failure(Failure(error?.get("code")?.asInt ?: status, error?.get("message")?.asString))
                }
            } catch (e: Throwable) {
                Result.failure(Failure(message = e.message, throwable = e))
            }
        }
}

/** A successful call's answer as a JSON object, turned into the caller's value; a failure stays as it is. */
internal inline fun Result.then(value: (JsonObject) -> Any?): Result =
    if (isSuccess()) Result.success(value((getValue() as? JsonObject) ?: JsonObject())) else this
