/*
 * Listener handed an SdkException through its single method, onError.
 */
package app.sync

import app.printer.SdkException

interface ErrorCallback {
    fun onError(error: SdkException)
}
