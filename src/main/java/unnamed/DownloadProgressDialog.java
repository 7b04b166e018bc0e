/*
 * Non-cancelable dialog that shows download progress as a bar, a percentage and a count out of
 * 100, starting indeterminate until the first positive value arrives.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class DownloadProgressDialog extends DialogFragment
{
    private ProgressBar progressBar;
    private TextView percentText, numberText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.mp_download_dialog_progress, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.mp_progress);
        percentText = view.findViewById(R.id.mp_progress_percent);
        numberText = view.findViewById(R.id.mp_progress_number);

        // The bar spins until setProgress gets its first positive value, because the content
        // length may be unknown.
        progressBar.setMax(100);
        progressBar.setIndeterminate(true);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The user cannot dismiss it mid-download; the download callback dismisses it.
        dialog.setCancelable(false);
        return dialog;
    }

    void setProgress(int progress)
    {
        // Values of 0 or below are ignored, so the bar stays indeterminate; 42 shows "42%" and
        // "42/100".
        if (progress <= 0) return;

        // Any failure, such as views not yet created, is swallowed.
        try
        {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            percentText.setText(progress + "%");
            numberText.setText(progress + "/100");
        }
        catch (Throwable ignored)
        {
        }
    }
}
