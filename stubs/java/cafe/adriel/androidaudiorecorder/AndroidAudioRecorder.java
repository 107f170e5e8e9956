// Stand-in for cafe.adriel.androidaudiorecorder.AndroidAudioRecorder (library not served here): the
// builder that starts AudioRecorderActivity for a result.
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

public class AndroidAudioRecorder {

    private final Activity mActivity;
    private final Intent mIntent;
    private int mRequestCode = 0;

    private AndroidAudioRecorder(Activity activity) {
        mActivity = activity;
        mIntent = new Intent(activity, AudioRecorderActivity.class);
    }

    public static AndroidAudioRecorder with(Activity activity) {
        return new AndroidAudioRecorder(activity);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        mIntent.putExtra(AudioRecorderActivity.EXTRA_FILE_PATH, filePath);
        return this;
    }

    public AndroidAudioRecorder setColor(int color) {
        mIntent.putExtra(AudioRecorderActivity.EXTRA_COLOR, color);
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public AndroidAudioRecorder setSource(AudioSource source) {
        mIntent.putExtra(AudioRecorderActivity.EXTRA_SOURCE, source);
        return this;
    }

    public AndroidAudioRecorder setChannel(AudioChannel channel) {
        mIntent.putExtra(AudioRecorderActivity.EXTRA_CHANNEL, channel);
        return this;
    }

    public AndroidAudioRecorder setSampleRate(AudioSampleRate sampleRate) {
        mIntent.putExtra(AudioRecorderActivity.EXTRA_SAMPLE_RATE, sampleRate);
        return this;
    }

    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        mIntent.putExtra(AudioRecorderActivity.EXTRA_AUTO_START, autoStart);
        return this;
    }

    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        mIntent.putExtra(AudioRecorderActivity.EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        return this;
    }

    public void record() {
        mActivity.startActivityForResult(mIntent, mRequestCode);
    }
}
