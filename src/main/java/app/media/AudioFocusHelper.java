/*
 * Starts an AudioFocusRequest.Builder for the given focus gain, for callers to finish configuring.
 */
package app.media;

import android.media.AudioFocusRequest;

public abstract class AudioFocusHelper {

    public static AudioFocusRequest.Builder createFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }
}
