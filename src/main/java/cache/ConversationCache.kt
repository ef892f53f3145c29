package cache

/** A cache of conversations beside the store, one instance that ChatRepository holds; it keeps no conversations. */
class ConversationCache private constructor() {
    companion object {
        /**
         * Created once when the companion is first used; every call returns it.
         */
        private val instance = ConversationCache()

        fun getInstance(): ConversationCache = instance
    }
}
