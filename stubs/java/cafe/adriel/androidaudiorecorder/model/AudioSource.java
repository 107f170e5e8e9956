// Stand-in for cafe.adriel.androidaudiorecorder's audio source choice (library not served here).
package cafe.adriel.androidaudiorecorder.model;

import android.media.MediaRecorder;

public enum AudioSource {
    MIC(MediaRecorder.AudioSource.MIC),
    CAMCORDER(MediaRecorder.AudioSource.CAMCORDER);

    public final int source;

    AudioSource(int source) {
        this.source = source;
    }
}
