/*
 * Finds the time stamp in FFmpeg's progress lines, converts it to milliseconds and reports a
 * percentage, capped at 100, through its own onProgress overload. The last parsed time is kept and
 * handed to onFinish(long); it stays 0 if no line ever matched. onSuccess(String) forwards to the
 * no-argument onSuccess.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An FFmpegListener that turns the "time=HH:MM:SS.xx" of FFmpeg's progress lines into a percentage
 * of totalMs.
 */
public abstract class ProgressTask extends FFmpegListener {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private final int totalMs;
    private long timeMs;

    public ProgressTask(int totalMs) {
        this.totalMs = totalMs;
    }

    @Override
    public void onProgress(String message) {
        Matcher matcher = TIME.matcher(message);
        // With totalMs of zero or less nothing is reported, which avoids dividing by zero.
        if (matcher.find() && totalMs > 0) {
            // For example, time=00:01:02.50 gives (0*3600 + 1*60 + 2.5) * 1000 = 62500 ms. With
            // totalMs of 125000, that is reported as 50 percent.
            timeMs = (long) ((Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                    + Float.parseFloat(matcher.group(3))) * 1000);
            onProgress(Math.min(100f, timeMs * 100f / totalMs), timeMs);
        }
    }

    public void onProgress(float percent, long timeMs) {
    }

    @Override
    public void onSuccess(String message) {
        onSuccess();
    }

    public void onSuccess() {
    }

    @Override
    public void onFinish() {
        onFinish(timeMs);
    }

    /**
     * @param timeMs the last media time FFmpeg reported
     */
    public void onFinish(long timeMs) {
    }
}
