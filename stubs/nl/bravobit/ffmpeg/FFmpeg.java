package nl.bravobit.ffmpeg;

import android.content.Context;

import java.io.InputStream;

/**
 * Stand-in of FFmpeg-Android (nl.bravobit:android-ffmpeg, which no registry serves). Instead of the
 * binary that library ships for the device, it runs the machine's own {@code ffmpeg} (Debian's
 * package) with the given arguments.
 */
public class FFmpeg {

    private static FFmpeg instance;
    private Boolean supported;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * True when {@code ffmpeg -version} runs and exits cleanly.
     */
    public synchronized boolean isSupported() {
        if (supported == null) {
            try {
                Process process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
                InputStream in = process.getInputStream();
                while (in.read() != -1) {
                }
                supported = process.waitFor() == 0;
            } catch (Exception e) {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * Starts {@code ffmpeg cmd...}; onStart is called here, the other callbacks on the main thread.
     */
    public FFtask execute(String[] cmd, FFcommandExecuteResponseHandler handler) {
        FFtask task = new FFtask(cmd, handler);
        handler.onStart();
        task.start();
        return task;
    }

    public boolean killRunningProcesses(FFtask task) {
        return task != null && task.killRunningProcess();
    }
}
