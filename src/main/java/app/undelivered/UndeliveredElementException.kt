package app.undelivered

/**
 * Wraps a failure of an undelivered-element handler; the element is named in the message.
 */
internal class UndeliveredElementException(message: String, cause: Throwable) : RuntimeException(message, cause)
