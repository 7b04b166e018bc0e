/*
 * Subclasses the option picker only to make its B() hook return true.
 */
package com.talnodex.photowithmusic.activity;

import androidx.appsupport.mediapicker.activity.OptionPickerActivity;

public class CustomOptionPickerActivity extends OptionPickerActivity {
  @Override
  protected boolean B() {
    return true;
  }
}
