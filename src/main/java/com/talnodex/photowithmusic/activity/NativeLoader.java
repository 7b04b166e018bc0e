package com.talnodex.photowithmusic.activity;

import android.content.Context;

public class NativeLoader {

  static {
    // Runs once, when the class is first used. A load failure throws an error that MyApplication's
    // catch of Throwable absorbs.
    System.loadLibrary("ffmpeg-checker");
  }

  static public native void native_setup(Context ctx);
}
