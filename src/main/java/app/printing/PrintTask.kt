/*
 * Holds one print job: printer address, raw bytes and outcome callback.
 */
package app.printing

data class PrintTask(
    val ipAddress: String,
    val data: ByteArray,
    val callback: (Boolean) -> Unit
)
