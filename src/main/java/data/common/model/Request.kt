package data.common.model

/** A call to the chat server: the path under its base URL and the JSON body. */
data class Request(val path: String, val body: Any?)
