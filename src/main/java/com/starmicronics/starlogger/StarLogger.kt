/*
 * Wraps a native logger whose library is loaded lazily before any native call.
 */
package com.starmicronics.starlogger

object StarLogger {
    /**
     * Becomes true once the library has loaded, so later calls skip the load.
     */
    private var initialized: Boolean = false

    fun initialize(directoryPath: String) {
        // Has to come before initFromJni, because the external function needs the library loaded.
        loadLibrary()
        initFromJni(directoryPath)
    }

    fun log(message: String) {
        loadLibrary()
        logFromJni(message)
    }

    // Loads the native library on first use
    private fun loadLibrary() {
        if (!initialized) {
            System.loadLibrary("StarLogger")
            initialized = true
        }
    }

    private external fun initFromJni(directoryPath: String)
    private external fun logFromJni(message: String)
}
