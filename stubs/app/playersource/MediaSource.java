// Stand-in for the media player library's media source (renamed package app.playersource), the type that
// app/media/VideoPlayer takes; the code calls none of its members.
package app.playersource;

public interface MediaSource {
}
