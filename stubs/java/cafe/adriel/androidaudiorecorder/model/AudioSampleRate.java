// Stand-in for cafe.adriel.androidaudiorecorder's sample rate choice (library not served here).
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    HZ_48000(48000),
    HZ_44100(44100),
    HZ_32000(32000),
    HZ_22050(22050),
    HZ_16000(16000),
    HZ_11025(11025),
    HZ_8000(8000);

    public final int hz;

    AudioSampleRate(int hz) {
        this.hz = hz;
    }
}
