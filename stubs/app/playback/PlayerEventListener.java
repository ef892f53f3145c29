// Stand-in for the media player library's event listener (renamed package app.playback), the type that
// app/media/VideoPlayer takes; the code calls none of its members.
package app.playback;

public interface PlayerEventListener {
}
