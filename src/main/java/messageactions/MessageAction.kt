package messageactions

/** What can be done with a message from its menu. */
enum class MessageAction { Copy, Edit, Reply, Delete, Retry }
