// Stand-in for cafe.adriel.androidaudioconverter, a library no registry here serves. The library
// loads an FFmpeg binary that nothing here converts with, so load only reports success.
package cafe.adriel.androidaudioconverter;

import android.content.Context;

import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

public class AndroidAudioConverter {

    public static void load(Context context, ILoadCallback callback) {
        callback.onSuccess();
    }
}
