package unnamed;

import nl.bravobit.ffmpeg.FFcommandExecuteResponseHandler;

/**
 * Callbacks of one FFmpegRunner command; each does nothing unless overridden.
 */
public abstract class FFmpegListener implements FFcommandExecuteResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFinish() {
    }
}
