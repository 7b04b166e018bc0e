/*
 * Keeps at most one horizontal, non-cancelable progress dialog per activity in a WeakHashMap, so
 * an entry does not keep its activity alive. Every instance method checks for a null dialog, which
 * is what makes the empty instance returned by get do nothing. show skips activities that are
 * finishing or destroyed. dismiss removes the helper from the map and closes the dialog if it is
 * showing.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One wait dialog per activity: create() replaces the activity's current one, get() finds it, or
 * gives an instance that does nothing when there is none.
 */
public class ProgressDialogHelper
{
    /**
     * Because the keys are weak, an entry disappears without a dismiss once its activity is
     * collected.
     */
    private static final Map<Activity, ProgressDialogHelper> dialogs = new WeakHashMap<>();
    private final ProgressDialog dialog;

    private ProgressDialogHelper(ProgressDialog dialog)
    {
        this.dialog = dialog;
    }

    public static ProgressDialogHelper create(Activity activity, String message)
    {
        get(activity).dismiss();
        ProgressDialog dialog = new ProgressDialog(activity);
        // show reads this owner activity back to decide whether the dialog may appear.
        dialog.setOwnerActivity(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress values are percentages out of 100.
        dialog.setMax(100);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        ProgressDialogHelper helper = new ProgressDialogHelper(dialog);
        dialogs.put(activity, helper);
        return helper;
    }

    public static ProgressDialogHelper get(Activity activity)
    {
        ProgressDialogHelper helper = dialogs.get(activity);
        return helper != null ? helper : new ProgressDialogHelper(null);
    }

    public void show()
    {
        if (dialog != null && !ActivityUtils.isFinishingOrDestroyed(dialog.getOwnerActivity()))
        {
            dialog.show();
        }
    }

    public void setProgress(int progress)
    {
        if (dialog != null)
        {
            dialog.setProgress(progress);
        }
    }

    public void setMessage(String message)
    {
        if (dialog != null)
        {
            dialog.setMessage(message);
        }
    }

    /**
     * The button dismisses the dialog, then calls the listener.
     */
    public void setCancelButton(String label, DialogInterface.OnClickListener listener)
    {
        if (dialog != null)
        {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, label, listener);
        }
    }

    public void dismiss()
    {
        if (dialog != null)
        {
            // Removing by value works because the helper does not keep a reference to its
            // activity.
            dialogs.values().remove(this);
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
    }
}
