/*
 * Serves as a base activity for screens that need storage access before acting. A subclass calls
 * runWithStoragePermission. If every permission from getPermissions is already held,
 * onPermissionGranted(true) runs straight away. Otherwise a non-cancelable dialog either requests
 * the permissions with code 1003 or sends the user to the app's system settings page. The request
 * result comes back through onRequestPermissionsResult, which forwards the combined outcome to
 * onPermissionGranted; subclasses may override getPermissions, getPermissionMessage and
 * onPermissionGranted.
 */
package com.talnodex.photowithmusic.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.core.app.ActivityCompat;

import com.talnodex.photowithmusic.R;

import unnamed.ActivityUtils;
import unnamed.PermissionHelper;

public class ActivityPermission extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeLoader.native_setup(this);
    }

    protected String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    protected String getPermissionMessage() {
        return getString(R.string.dialog_message_storage_permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that arrive after the activity is finishing or destroyed are dropped, so
        // onPermissionGranted is not run for a screen that is going away.
        if (ActivityUtils.isFinishingOrDestroyed(this) == false) {
            switch (requestCode) {
                case 1003:
                    final boolean codeGranted = PermissionHelper.handlePermissionResult(ActivityPermission.this, permissions, grantResults);
                    onPermissionGranted(codeGranted);
                    break;
            }
        }
    }

    protected void runWithStoragePermission() {
        final boolean isPermissionGranted = PermissionHelper.checkPermissions(this, getPermissions());
        if (isPermissionGranted) {
            onPermissionGranted(true);
        } else {
            showPermissionDialog();
        }
    }

    // Receives the outcome of the storage permission check; subclasses override it.
    protected void onPermissionGranted(boolean isGranted) {
    }

    protected void showPermissionDialog() {
        // Decided once, when the dialog is built. True gives the OK label and an in-app request;
        // false gives the Settings label and opens the settings screen.
        final boolean isRequestPermission = PermissionHelper.canRequestPermissions(this, getPermissions());
        new WeakAlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_permissions)
                .setMessage(getPermissionMessage())
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(isRequestPermission ? R.string.dialog_button_ok : R.string.dialog_button_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (isRequestPermission) {
                                // Below API 23 (M) nothing is requested here, so the positive
                                // button just closes the dialog.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    ActivityCompat.requestPermissions(ActivityPermission.this, getPermissions(), 1003);
                                }
                            } else {
                                // The package: URI points the settings screen at this app's own
                                // details page, where the user can grant the permission by hand.
                                final Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + getPackageName())
                                );
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                })
                .show();
    }
}
