/*
 * Application start-up: calls the file-URI helper before base setup, registers a Glide module with
 * the media picker, then runs native setup. It catches any Throwable there, so a library that
 * fails to load does not stop launch.
 */
package com.talnodex.photowithmusic.activity;

import androidx.appsupport.internal.ads.app.AdApplication;
import androidx.appsupport.mediapicker.glide.MediaGlideModule;

import unnamed.AppGlideModule;
import unnamed.StrictModeUtil;

public class MyApplication extends AdApplication {

  @Override
  public void onCreate() {
    StrictModeUtil.disableFileUriExposure();
    super.onCreate();
    MediaGlideModule.a(new AppGlideModule());
    try {
      NativeLoader.native_setup(this);
    } catch (Throwable e) {

    }

  }

}
