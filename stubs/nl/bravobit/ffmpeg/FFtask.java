package nl.bravobit.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in of FFmpeg-Android's running command (see {@link FFmpeg}): a thread that runs the
 * machine's {@code ffmpeg} and reports its output to the handler on the main thread.
 */
public class FFtask extends Thread {

    private final List<String> command = new ArrayList<>();
    private final FFcommandExecuteResponseHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Process process;
    private volatile boolean completed;

    FFtask(String[] cmd, FFcommandExecuteResponseHandler handler) {
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        this.handler = handler;
    }

    @Override
    public void run() {
        final StringBuilder output = new StringBuilder();
        boolean success = false;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // No input: a question from ffmpeg (such as overwriting a file) reads end of input.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // ffmpeg ends its progress lines with '\r', which readLine also splits on.
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String message = line;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(message);
                    }
                });
            }
            success = process.waitFor() == 0;
        } catch (Exception e) {
            output.append(e);
        }
        completed = true;
        final boolean succeeded = success;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            }
        });
    }

    public boolean killRunningProcess() {
        Process running = process;
        if (running == null || completed) {
            return false;
        }
        running.destroy();
        return true;
    }
}
