package cache

/** A cache of conversations beside the store; the chat code keeps none yet. */
class ConversationCache private constructor() {
    companion object {
        private val instance = ConversationCache()

        fun getInstance(): ConversationCache = instance
    }
}
