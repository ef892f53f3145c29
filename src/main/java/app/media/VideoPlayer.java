/*
 * Declares the operations a video player exposes: position and duration queries, playback control
 * from prepare through release, looping, speed and volume settings, an event listener and the
 * media source to play.
 */
package app.media;

import app.playback.PlayerEventListener;
import app.playersource.MediaSource;

public interface VideoPlayer {
    Integer getCurrentPosition();
    Integer getDuration();
    void prepare();
    void start();
    void pause();
    void stop();
    void release();
    void reset();
    void seekTo(int position);
    void setLooping(boolean looping);
    void setSpeed(float speed);
    boolean isPlaying();
    void setVolume(float left, float right);
    void setEventListener(PlayerEventListener listener);
    void setSource(MediaSource source);
}
