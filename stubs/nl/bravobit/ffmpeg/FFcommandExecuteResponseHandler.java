package nl.bravobit.ffmpeg;

/**
 * Stand-in of FFmpeg-Android's callback of one command (see {@link FFmpeg}): every output line goes
 * to onProgress, then onSuccess or onFailure gets the whole output, then onFinish.
 */
public interface FFcommandExecuteResponseHandler {

    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
