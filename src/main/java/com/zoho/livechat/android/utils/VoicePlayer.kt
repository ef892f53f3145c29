package com.zoho.livechat.android.utils

import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File

/** Plays one voice message at a time (on the main thread), telling VoicePlaybackState's listener where it is. */
object VoicePlayer {
    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var key: String? = null

    /** The key of the voice message that plays (or is paused). */
    @JvmStatic
    fun getCurrentKey(): String? = key

    /**
     * A null key is never current, even when nothing plays.
     */
    @JvmStatic
    fun isCurrent(key: String?): Boolean = key != null && key == this.key

    /**
     * For the message that plays: a position (ms) seeks to it (told once there), -1 pauses or resumes. Another message stops this
     * one and plays from the position.
     */
    @JvmStatic
    fun play(messageId: String?, key: String, uri: Uri, position: Int) {
        val playing = player
        // Same message: the player is kept and only seeks, pauses or resumes.
        if (playing != null && key == this.key) {
            when {
                // The listener hears the new position from the seek-complete callback, not here.
                position >= 0 -> playing.seekTo(position)
                playing.isPlaying -> playing.pause().also { tell() }
                else -> playing.start().also { tell() }
            }
            return
        }
        // Another message: the old player is released and its listener told it stopped at 0 before
        // the new one is created.
        stop()
        // create gives null when the file can't be played; then nothing plays and the key stays
        // null.
        player = MediaPlayer.create(MobilistenInitProvider.getApplication(), uri)?.apply {
            // -1, or any negative, starts from the beginning.
            seekTo(position.coerceAtLeast(0))
            // At the end the player is released and the message's position goes back to 0.
            setOnCompletionListener { stop() }
            setOnSeekCompleteListener { tell() }
            start()
        }
        // Set only when a player exists, so isCurrent is false after a failed create.
        this.key = key.takeIf { player != null }
        tell()
    }

    /** A voice message's extras with its length (ms, and as m:ss), which its file here gives; other files' as they are. */
    @JvmStatic
    fun withDuration(extras: Message.Extras, file: File, mimeType: String?): Message.Extras {
        if (mimeType?.startsWith("audio/") != true) return extras
        // A throwaway player reads the length and is released at once; an unreadable file leaves
        // the extras unchanged.
        val duration = MediaPlayer.create(MobilistenInitProvider.getApplication(), Uri.fromFile(file))?.run { duration.also { release() } } ?: return extras
        // Minutes are not capped at an hour: 125000 ms gives "2:05", and 3725000 ms gives "62:05".
        return extras.copy(mediaDuration = duration.toString(), mediaDurationText = "%d:%02d".format(duration / 60000, duration / 1000 % 60))
    }

    private fun tell() {
        val key = key ?: return
        val playing = player ?: return
        VoicePlaybackState.setPosition(key, playing.currentPosition)
        VoicePlaybackState.getListener(key)?.onPosition(playing.currentPosition, !playing.isPlaying)
        // Earlier ticks are removed first, so at most one tick is ever pending.
        handler.removeCallbacksAndMessages(null)
        // While playing, the position is reported every 500 ms; once paused or stopped, the
        // ticking ends.
        if (playing.isPlaying) handler.postDelayed(::tell, 500)
    }

    private fun stop() {
        val key = key
        player?.release()
        player = null
        this.key = null
        handler.removeCallbacksAndMessages(null)
        if (key != null) {
            VoicePlaybackState.setPosition(key, 0)
            VoicePlaybackState.getListener(key)?.onPosition(0, true)
        }
    }
}
