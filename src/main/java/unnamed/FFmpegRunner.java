/*
 * Wraps one FFmpeg instance from the bravobit library behind a lazily created singleton.
 * loadBinary only checks device support and then fires the start, success and finish callbacks one
 * after another, so nothing is actually loaded; isLoaded reports the same support check. execute
 * stores the returned task, and killRunningProcesses and cancel act on that stored task, so each
 * new execute replaces what they stop.
 */
package unnamed;

import android.content.Context;

import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;
import nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * The app's one access to the FFmpeg library. Commands are given without the program name; the
 * last one started is the one killRunningProcesses and cancel stop.
 */
public class FFmpegRunner {

    private static FFmpegRunner instance;
    private final FFmpeg ffmpeg;
    /**
     * Holds the task of the latest execute. It is null until the first call and is overwritten by
     * each later one.
     */
    private FFtask task;

    private FFmpegRunner(Context context) {
        ffmpeg = FFmpeg.getInstance(context);
    }

    /**
     * Synchronized so that two threads calling at once cannot both create a runner. Only the
     * context of the first call reaches FFmpeg.getInstance; later contexts are ignored.
     */
    public static synchronized FFmpegRunner getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegRunner(context);
        }
        return instance;
    }

    /**
     * An unsupported device throws before any callback runs, so this method never calls onFailure.
     */
    public void loadBinary(LoadBinaryListener listener) throws FFmpegNotSupportedException {
        if (!ffmpeg.isSupported()) {
            throw new FFmpegNotSupportedException("FFmpeg is not supported on this device");
        }
        listener.onStart();
        listener.onSuccess();
        listener.onFinish();
    }

    public boolean isLoaded() {
        return ffmpeg.isSupported();
    }

    public void execute(String[] args, FFmpegListener listener) {
        task = ffmpeg.execute(args, listener);
    }

    public boolean killRunningProcesses() {
        return ffmpeg.killRunningProcesses(task);
    }

    /**
     * The callback receives the boolean result of the kill.
     */
    public void cancel(CancelCallback callback) {
        callback.onCancelled(killRunningProcesses());
    }
}
