/*
 * Full-screen loading dialog that cannot be cancelled by the user and can close itself after a
 * delay, then notify one listener. Each show variant schedules the auto-dismiss right after
 * showing, so setDelay must be called before show. dismiss, whether from the timer or a caller,
 * removes the pending timer, closes the dialog and fires the listener once.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * 展示广告时的Loading
 */
public final class AdLoadingDialog extends DialogFragment {

    private final Handler handler = new Handler();
    private DismissListener dismissListener;
    /**
     * Set by onDismiss. Once it is true, dismiss no longer closes the dialog or calls the
     * listener.
     */
    private boolean dismissed = false;
    /**
     * Zero or negative means no auto-dismiss.
     */
    private long delayMillis;

    public int dialogState = -1;

    public static AdLoadingDialog newInstance() {
        return new AdLoadingDialog();
    }

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ap_ad_loading_page, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Both the dialog and the fragment are made non-cancellable, so back presses and outside
        // taps cannot close it; only dismiss does.
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent background with a match-parent layout lets the inflated page cover
                // the whole screen.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissed = true;
    }

    @Override
    public void dismiss() {
        // Removing the timer first keeps a caller's dismiss from being followed by a second one
        // from the runnable.
        handler.removeCallbacks(dismissRunnable);
        if (!isDismissed()) {
            try {
                // A failing fragment dismissal is printed and does not stop the listener from
                // being called.
                super.dismiss();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            if (dismissListener != null) {
                dismissListener.onDismissed(this);
                // Cleared after the call so the listener fires at most once, even if dismiss runs
                // again before onDismiss sets the flag.
                dismissListener = null;
            }
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDelay(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int result = super.show(transaction, tag);
        scheduleAutoDismiss();
        return result;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        scheduleAutoDismiss();
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        super.showNow(manager, tag);
        scheduleAutoDismiss();
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    private void scheduleAutoDismiss() {
        // For example, setDelay(1500) before show closes the dialog 1.5 s later. With the default
        // of 0 it stays open until dismissed.
        if (delayMillis > 0) {
            handler.postDelayed(dismissRunnable, delayMillis);
        }
    }

    public interface DismissListener {
        void onDismissed(AdLoadingDialog dialog);
    }
}
