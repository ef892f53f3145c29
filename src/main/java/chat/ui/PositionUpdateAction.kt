package chat.ui

/**
 * Defers updatePosition for a fixed position until invoked.
 */
private class PositionUpdateAction(
    private val position: Int,
    private val fragment: ChatFragment
) : Function0<Any> {
    fun runPositionUpdate(): Any {
        fragment.updatePosition(
            position
        )
        return Unit
    }

    override fun invoke() = runPositionUpdate()
}
