/*
 * Abstract Parser base holding two strings that subclasses set while parsing, and getPrimary
 * throws IllegalStateException until setPrimary has been called.
 */
package parser

/**
 * Базовый разборщик текстовой записи: хранит основное и дополнительное значения
 */
abstract class TextRecord : Parser {

    private var primary: String? = null
    private var secondary: String? = null

    protected fun setPrimary(value: String) {
        primary = value
    }

    fun getPrimary(): String {
        return primary ?: throw IllegalStateException("Parse is not succeeded.")
    }

    protected fun setSecondary(value: String) {
        secondary = value
    }

}
