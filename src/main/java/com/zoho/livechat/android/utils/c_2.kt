package com.zoho.livechat.android.utils

/** Where each voice message was left, and who shows its playing, by its key (the message's download link). */
object c_2 {
    /** Hears a voice message's position (ms) and whether it stopped. */
    fun interface a_2 {
        fun a(position: Int, stopped: Boolean)
    }

    private val listeners = HashMap<String, a_2>()
    private val positions = HashMap<String, Int>()

    @JvmStatic
    fun a(key: String): a_2? = listeners[key]

    @JvmStatic
    fun b(key: String): Int = positions[key] ?: 0

    @JvmStatic
    fun c(key: String, listener: a_2) {
        listeners[key] = listener
    }

    @JvmStatic
    fun d(key: String, position: Int) {
        positions[key] = position
    }
}
