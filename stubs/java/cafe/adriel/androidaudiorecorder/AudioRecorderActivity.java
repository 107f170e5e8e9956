// Stand-in for cafe.adriel.androidaudiorecorder's recorder screen (library not served here). It
// records 16-bit PCM from the microphone with AudioRecord into a WAV file at the given path while the
// user records; Stop saves it and returns RESULT_OK, Back returns RESULT_CANCELED and keeps any
// earlier file at that path.
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

public class AudioRecorderActivity extends Activity {
    static final String EXTRA_FILE_PATH = "filePath";
    static final String EXTRA_COLOR = "color";
    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_CHANNEL = "channel";
    static final String EXTRA_SAMPLE_RATE = "sampleRate";
    static final String EXTRA_AUTO_START = "autoStart";
    static final String EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn";
    private static final int WAV_HEADER = 44;

    private File mFile, mTemp;
    private AudioSource mSource;
    private AudioChannel mChannel;
    private AudioSampleRate mRate;
    private AudioRecord mRecord;
    private Thread mThread;
    private volatile boolean mRecording = false;
    private TextView tvStatus;
    private Button btnRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFile = new File(getIntent().getStringExtra(EXTRA_FILE_PATH));
        mTemp = new File(mFile.getPath() + ".part");
        mSource = (AudioSource) getIntent().getSerializableExtra(EXTRA_SOURCE);
        mChannel = (AudioChannel) getIntent().getSerializableExtra(EXTRA_CHANNEL);
        mRate = (AudioSampleRate) getIntent().getSerializableExtra(EXTRA_SAMPLE_RATE);
        if (mSource == null) mSource = AudioSource.MIC;
        if (mChannel == null) mChannel = AudioChannel.STEREO;
        if (mRate == null) mRate = AudioSampleRate.HZ_44100;
        if (getIntent().getBooleanExtra(EXTRA_KEEP_DISPLAY_ON, false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This stub's screen is a status line and one Record/Stop button that saves when recording
        // stops; the library's recorder screen also has a timer, a visualizer, and play and
        // restart buttons, which this stub lacks.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(getIntent().getIntExtra(EXTRA_COLOR, Color.DKGRAY));
        tvStatus = new TextView(this);
        tvStatus.setTextColor(Color.WHITE);
        tvStatus.setTextSize(22);
        tvStatus.setText("Ready");
        btnRecord = new Button(this);
        btnRecord.setText("Record");
        btnRecord.setOnClickListener(v -> {
            if (mRecording) stopAndSave();
            else startRecording();
        });
        root.addView(tvStatus);
        root.addView(btnRecord);
        setContentView(root);

        if (getIntent().getBooleanExtra(EXTRA_AUTO_START, false)) startRecording();
    }

    private void startRecording() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(mRate.hz, mChannel.config, AudioFormat.ENCODING_PCM_16BIT), 4096);
        try {
            mRecord = new AudioRecord(mSource.source, mRate.hz, mChannel.config, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            FileOutputStream out = new FileOutputStream(mTemp);
            out.write(new byte[WAV_HEADER]);
            mRecord.startRecording();
            mRecording = true;
            mThread = new Thread(() -> {
                byte[] buffer = new byte[bufferSize];
                try {
                    while (mRecording) {
                        int read = mRecord.read(buffer, 0, buffer.length);
                        if (read > 0) out.write(buffer, 0, read);
                    }
                    out.close();
                } catch (IOException e) {
                    mRecording = false;
                }
            });
            mThread.start();
            tvStatus.setText("Recording");
            btnRecord.setText("Stop");
        } catch (Exception e) {
            tvStatus.setText("Microphone unavailable");
        }
    }

    private void stopRecording() throws InterruptedException {
        mRecording = false;
        if (mThread != null) mThread.join();
        mThread = null;
        if (mRecord != null) {
            mRecord.stop();
            mRecord.release();
            mRecord = null;
        }
    }

    private void stopAndSave() {
        try {
            stopRecording();
            writeWavHeader(mTemp, mRate.hz, mChannel.count);
            if ((!mFile.exists() || mFile.delete()) && mTemp.renameTo(mFile)) {
                setResult(RESULT_OK);
            }
        } catch (Exception e) {
            tvStatus.setText("Not saved");
        }
        finish();
    }

    private static void writeWavHeader(File file, int rate, int channels) throws IOException {
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            int dataSize = (int) (wav.length() - WAV_HEADER);
            int byteRate = rate * channels * 2;
            wav.seek(0);
            wav.writeBytes("RIFF");
            wav.writeInt(Integer.reverseBytes(36 + dataSize));
            wav.writeBytes("WAVEfmt ");
            wav.writeInt(Integer.reverseBytes(16));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeShort(Short.reverseBytes((short) channels));
            wav.writeInt(Integer.reverseBytes(rate));
            wav.writeInt(Integer.reverseBytes(byteRate));
            wav.writeShort(Short.reverseBytes((short) (channels * 2)));
            wav.writeShort(Short.reverseBytes((short) 16));
            wav.writeBytes("data");
            wav.writeInt(Integer.reverseBytes(dataSize));
        }
    }

    @Override
    public void onBackPressed() {
        try {
            stopRecording();
        } catch (InterruptedException ignored) {
        }
        mTemp.delete();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
