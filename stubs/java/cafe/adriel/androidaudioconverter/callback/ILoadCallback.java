// Stand-in for cafe.adriel.androidaudioconverter's load callback (library not served here).
package cafe.adriel.androidaudioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
