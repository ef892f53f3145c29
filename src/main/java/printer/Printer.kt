/*
 * Writes a byte list to a printer within the given timeout.
 */
package printer

interface Printer {
    fun print(data: List<Byte>, timeout: Int)
}
