package nl.bravobit.ffmpeg.exceptions;

/**
 * Stand-in of FFmpeg-Android's exception (nl.bravobit:android-ffmpeg is not served): thrown when
 * no ffmpeg program can run on this device.
 */
public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
