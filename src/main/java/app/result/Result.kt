/*
 * Stores either a success value or a Failure in one field, and the runtime type of that content
 * decides which one it is.
 */
package app.result

class Result private constructor(
    private val content: Any?
) {
    companion object {
        fun failure(error: Failure): Result = Result(error)
        fun success(value: Any?): Result = Result(value)

        @JvmStatic
        fun of(value: Any?): Result {
            return success(value)
        }
    }

    /**
     * A null success and a failure both return null here, so use isSuccess to tell them apart.
     */
    fun getValue(): Any? {
        return when (content) {
            is Failure -> null
            else -> content
        }
    }

    fun getError(): Failure? {
        return when (content) {
            is Failure -> content
            else -> null
        }
    }

    fun isSuccess(): Boolean {
        return content !is Failure
    }
}
