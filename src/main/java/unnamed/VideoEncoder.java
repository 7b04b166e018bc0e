package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Writes the slideshow as an H.264 MP4 at its 15 frames a second: each frame is drawn by BitmapSource
 * (exporting, so at the canvas size) and kept as a JPEG, and finish() has FFmpeg encode them.
 */
public class VideoEncoder {

    private static final String FRAME_RATE = String.valueOf(FrameUtils.FPS);
    private final File outputFile;
    private final File frameDir;
    private final Bitmap frame;
    private final Canvas canvas;

    public VideoEncoder(File outputFile, int width, int height) {
        this.outputFile = outputFile;
        frameDir = new File(outputFile.getParentFile(), ".frames");
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(frame);
    }

    public void start() {
        deleteFrames();
        frameDir.mkdirs();
        outputFile.delete();
    }

    /**
     * A cancelled export (AsyncTask.cancel(true)) interrupts the thread: it stops at the next frame.
     */
    public void encodeFrame(int index) throws IOException {
        if (Thread.interrupted()) {
            throw new InterruptedIOException("export cancelled");
        }
        BitmapSource.getInstance().draw(canvas, index);
        FileOutputStream out = new FileOutputStream(new File(frameDir, String.format(Locale.US, "%05d.jpg", index)));
        try {
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
    }

    /**
     * Waits for FFmpeg, whose callbacks come on the main thread, so it must run on another thread.
     * The runner already exists: the screen that started the export loaded it.
     */
    public void finish() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        FFmpegRunner.getInstance(null).execute(new String[]{"-framerate", FRAME_RATE, "-i",
                new File(frameDir, "%05d.jpg").getPath(), "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-y", outputFile.getPath()}, new FFmpegListener() {
            @Override
            public void onFinish() {
                done.countDown();
            }
        });
        done.await();
        deleteFrames();
        frame.recycle();
    }

    private void deleteFrames() {
        File[] files = frameDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
