// Stand-in for cafe.adriel.androidaudiorecorder's channel choice (library not served here).
package cafe.adriel.androidaudiorecorder.model;

import android.media.AudioFormat;

public enum AudioChannel {
    STEREO(AudioFormat.CHANNEL_IN_STEREO, 2),
    MONO(AudioFormat.CHANNEL_IN_MONO, 1);

    public final int config;
    public final int count;

    AudioChannel(int config, int count) {
        this.config = config;
        this.count = count;
    }
}
