/*
 * Hooks for the start, success, failure and finish of one binary load.
 */
package unnamed;

/**
 * Callbacks of FFmpegRunner.loadBinary.
 */
public interface LoadBinaryListener {

    void onStart();

    void onSuccess();

    void onFailure();

    void onFinish();
}
