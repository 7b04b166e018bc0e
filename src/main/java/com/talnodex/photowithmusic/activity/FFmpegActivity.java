/*
 * Base activity that loads the FFmpeg binary on creation, starts and cancels jobs through the
 * shared runner, and builds argument arrays for merging, trimming, transcoding and concatenating
 * media. Each builder joins tokens with '|' and splits on it at the end, so no file path passed in
 * may contain a '|'. The merge builder reads the device pattern list that onCreate fetches from
 * config. Until onCreate has stored it the list is empty, and merges take the plain copy path.
 * When the runner throws FFmpegNotSupportedException, a non-cancelable dialog is shown instead.
 */
package com.talnodex.photowithmusic.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.WeakAlertDialog;

import com.talnodex.photowithmusic.R;

import nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException;

import unnamed.AppLauncher;
import unnamed.CancelCallback;
import unnamed.ConfigHelper;
import unnamed.LoadBinaryListener;
import unnamed.FFmpegRunner;
import unnamed.ProgressTask;
import unnamed.ProjectSettings;
import unnamed.TimeFormatter;
import unnamed.TransitionConfig;

public class FFmpegActivity extends ActivityPermission {

  /**
   * Comma-separated patterns from the FFMPEG_ASYNC config key, kept static so the static merge
   * builder can read them. An empty value matches no device.
   */
  public static String unsupportedDevicePatterns = "";
  private boolean ffmpegSupported;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      unsupportedDevicePatterns = ConfigHelper
          .getString(this, "FFMPEG_ASYNC",
              unsupportedDevicePatterns);
      // Set before loading, so the flag is already true while the binary load is pending. Only the
      // unsupported exception clears it.
      ffmpegSupported = true;
      FFmpegRunner.getInstance(this).loadBinary(new LoadBinaryListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess() {
          ffmpegSupported = true;
        }
      });
    } catch (FFmpegNotSupportedException e) {
      ffmpegSupported = false;
      showUnsupportedDialog();
    }
  }

  public boolean isFfmpegLoaded() {
    return FFmpegRunner.getInstance(this).isLoaded();
  }

  public void killRunningFfmpeg() {
    FFmpegRunner.getInstance(this).cancel(new CancelCallback() {
      @Override
      public void onCancelled(boolean timeout) {

      }
    });
  }

  /**
   * Any Throwable raised while starting the job becomes onFailure with its message, followed by
   * onFinish. With a null task it is dropped.
   */
  public void runFfmpegCommand(String[] args, ProgressTask task) {
    try {
      FFmpegRunner.getInstance(this).execute(args, task);
    } catch (Throwable t) {
      if (task != null) {
        task.onFailure(t.getMessage());
        task.onFinish();
      }
    }
  }

  /**
   * The OK button reloads the project settings and uses the transition label. It launches that app
   * when AppLauncher reports it launchable; otherwise it opens its page, but only if the
   * transition is enabled. Exit just closes the dialog.
   */
  @Override public void showUnsupportedDialog() {
    new WeakAlertDialog.Builder(this)
        .setCancelable(false)
        .setTitle(R.string.navigation_text_photo_editor)
        .setMessage(R.string.dialog_message_promo_app)
        .setNegativeButton(R.string.dialog_button_exit, null)
        .setPositiveButton(R.string.dialog_button_ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dlg, int which) {
                ProjectSettings config = ActivityMainMenu.reloadConfig(FFmpegActivity.this);
                // A missing config or transition falls back to a new TransitionConfig, so the
                // label calls below always have an object.
                TransitionConfig transition = config == null ? null:config.getTransition();
                if(transition == null) {
                  transition = new TransitionConfig();
                }
                if(AppLauncher.isLaunchable(FFmpegActivity.this, transition.getLabel())) {
                  AppLauncher.launchApp(FFmpegActivity.this, transition.getLabel());
                } else if(transition.isEnabled()) {
                  AppLauncher.openPage(FFmpegActivity.this,
                      transition.getLabel());
                }
              }
            })
        .show();
  }

  // devices listed in the remote config need audio resampling when merging
  private static boolean needsAudioResample() {
    return matchesDevicePattern(Build.MANUFACTURER)
        || matchesDevicePattern(Build.MODEL);
  }

  /**
   * Lower-cases the value and turns the comma list into a regex alternation. For example,
   * 'abc,xyz' becomes 'abc|xyz', which matches a model 'XYZ' but not 'XYZ1', because matches()
   * needs the whole string. A blank value, an empty list or an invalid regex gives false.
   */
  private static boolean matchesDevicePattern(String string) {
    if(TextUtils.isEmpty(string) || TextUtils
        .isEmpty(unsupportedDevicePatterns)) return false;
    try {
      return string.toLowerCase().matches(unsupportedDevicePatterns.replace(",", "|"));
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * Maps video from input 0 and audio from input 1. On matched devices video is copied and audio
   * goes through the aresample async filter; otherwise both streams are copied. A plain device
   * with trim gives -i, v.mp4, -i, a.mp3, -map, 0:v, -map, 1:a, -c, copy, -shortest, out.mp4, -y.
   */
  public static String[] buildMergeCommand(String videoFile, String audioFile, boolean trim,
      String outputFile) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("-i");
    stringBuilder.append("|");
    stringBuilder.append(videoFile);
    stringBuilder.append("|");
    stringBuilder.append("-i");
    stringBuilder.append("|");
    stringBuilder.append(audioFile);
    if(needsAudioResample()) {
      stringBuilder.append("|");
      stringBuilder.append("-map");
      stringBuilder.append("|");
      stringBuilder.append("0:v");
      stringBuilder.append("|");
      stringBuilder.append("-map");
      stringBuilder.append("|");
      stringBuilder.append("1:a");
      stringBuilder.append("|");
      stringBuilder.append("-c:v");
      stringBuilder.append("|");
      stringBuilder.append("copy");
      stringBuilder.append("|");
      stringBuilder.append("-af");
      stringBuilder.append("|");
      stringBuilder.append("aresample=async=1:min_hard_comp=0.100000:first_pts=0");
      stringBuilder.append("|");
    } else {
      stringBuilder.append("|");
      stringBuilder.append("-map");
      stringBuilder.append("|");
      stringBuilder.append("0:v");
      stringBuilder.append("|");
      stringBuilder.append("-map");
      stringBuilder.append("|");
      stringBuilder.append("1:a");
      stringBuilder.append("|");
      stringBuilder.append("-c");
      stringBuilder.append("|");
      stringBuilder.append("copy");
      stringBuilder.append("|");
    }
    // Both branches above end with a separator, so the optional -shortest token carries its own
    // trailing one and the output path follows directly.
    stringBuilder.append(trim ? "-shortest|" : "");
    stringBuilder.append(outputFile);
    stringBuilder.append("|");
    stringBuilder.append("-y");
    finishCommandBuilder(stringBuilder);
    return stringBuilder.toString().split("\\|");
  }

  /**
   * Stream-copies the span between the two millisecond offsets. Because -ss and -to come after -i,
   * they apply as output options.
   */
  public static String[] buildTrimCommand(String videoFile, int startMs, int stopMs,
      String outputFile) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("-i");
    stringBuilder.append("|");
    stringBuilder.append(videoFile);
    stringBuilder.append("|");
    stringBuilder.append("-ss");
    stringBuilder.append("|");
    stringBuilder.append(TimeFormatter.formatSecondsWithTenths(startMs));
    stringBuilder.append("|");
    stringBuilder.append("-to");
    stringBuilder.append("|");
    stringBuilder.append(TimeFormatter.formatSecondsWithTenths(stopMs));
    stringBuilder.append("|");
    stringBuilder.append("-c");
    stringBuilder.append("|");
    stringBuilder.append("copy");
    stringBuilder.append("|");
    stringBuilder.append("-y");
    stringBuilder.append("|");
    stringBuilder.append(outputFile);
    finishCommandBuilder(stringBuilder);
    return stringBuilder.toString().split("\\|");
  }

  /**
   * Cuts the same span as the trim command but re-encodes, with stereo 128k audio at 44100 Hz and
   * the ultrafast preset to favour encoding speed.
   */
  public static String[] buildTranscodeCommand(String videoFile, int startMs, int stopMs,
      String outputFile) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("-i");
    stringBuilder.append("|");
    stringBuilder.append(videoFile);
    stringBuilder.append("|");
    stringBuilder.append("-ss");
    stringBuilder.append("|");
    stringBuilder.append(TimeFormatter.formatSecondsWithTenths(startMs));
    stringBuilder.append("|");
    stringBuilder.append("-to");
    stringBuilder.append("|");
    stringBuilder.append(TimeFormatter.formatSecondsWithTenths(stopMs));
    stringBuilder.append("|");
    stringBuilder.append("-ac");
    stringBuilder.append("|");
    stringBuilder.append("2");
    stringBuilder.append("|");
    stringBuilder.append("-ab");
    stringBuilder.append("|");
    stringBuilder.append("128k");
    stringBuilder.append("|");
    stringBuilder.append("-ar");
    stringBuilder.append("|");
    stringBuilder.append("44100");
    stringBuilder.append("|");
    stringBuilder.append("-preset");
    stringBuilder.append("|");
    stringBuilder.append("ultrafast");
    stringBuilder.append("|");
    stringBuilder.append("-y");
    stringBuilder.append("|");
    stringBuilder.append(outputFile);
    finishCommandBuilder(stringBuilder);
    return stringBuilder.toString().split("\\|");
  }

  /**
   * Reads a concat list file. -safe 0 lets the list name any paths, and -t limits the output to
   * totalSecond whole seconds.
   */
  public static String[] buildConcatCommand(String inputFile, int totalSecond, String outputFile) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("-f");
    stringBuilder.append("|");
    stringBuilder.append("concat");
    stringBuilder.append("|");
    stringBuilder.append("-safe");
    stringBuilder.append("|");
    stringBuilder.append("0");
    stringBuilder.append("|");
    stringBuilder.append("-i");
    stringBuilder.append("|");
    stringBuilder.append(inputFile);
    stringBuilder.append("|");
    stringBuilder.append("-c");
    stringBuilder.append("|");
    stringBuilder.append("copy");
    stringBuilder.append("|");
    stringBuilder.append("-t");
    stringBuilder.append("|");
    stringBuilder.append(totalSecond);
    stringBuilder.append("|");
    stringBuilder.append(outputFile);
    stringBuilder.append("|");
    stringBuilder.append("-y");
    finishCommandBuilder(stringBuilder);
    return stringBuilder.toString().split("\\|");
  }

  private static void finishCommandBuilder(StringBuilder stringBuilder) {
  }
}
