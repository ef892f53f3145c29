package com.zoho.livechat.android.utils

/** Where each voice message was left, and who shows its playing, by its key (the message's download link). */
object VoicePlaybackState {
    /** Hears a voice message's position (ms) and whether it stopped. */
    fun interface Listener {
        fun onPosition(position: Int, stopped: Boolean)
    }

    /**
     * One listener per key. Setting a new one replaces the earlier, so only the last view
     * registered for a message hears it.
     */
    private val listeners = HashMap<String, Listener>()
    private val positions = HashMap<String, Int>()

    @JvmStatic
    fun getListener(key: String): Listener? = listeners[key]

    /**
     * A message never played, or reset, reads as position 0.
     */
    @JvmStatic
    fun getPosition(key: String): Int = positions[key] ?: 0

    @JvmStatic
    fun setListener(key: String, listener: Listener) {
        listeners[key] = listener
    }

    @JvmStatic
    fun setPosition(key: String, position: Int) {
        positions[key] = position
    }
}
