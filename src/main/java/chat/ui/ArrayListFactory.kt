package chat.ui

/**
 * Each call returns a new empty list, never a shared one.
 */
private object ArrayListFactory : () -> ArrayList<Any> {
    override fun invoke() = arrayListOf<Any>()
}
