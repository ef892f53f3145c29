package debuginfo

/** Facts about the app's state, sent to the chat server to look into a problem. */
data class DebugInfoData(val info: Map<String, Any?>)
