package unnamed;

/**
 * Callbacks of FFmpegRunner.loadBinary.
 */
public interface FFmpegListener2 {

    void onStart();

    void onSuccess();

    void onFailure();

    void onFinish();
}
