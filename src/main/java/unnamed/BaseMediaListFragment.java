/*
 * Shared base for the picker's list screens: it inflates the recycler layout, finds the progress
 * bar and retry button, and calls loadItems once the activity is created and again on each retry
 * tap.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * List screen with a progress bar and a retry button. Subclasses load their data in
 * loadItems.
 */
public abstract class BaseMediaListFragment extends AdFragment
{
    private View retryButton, progressBar;
    private ItemSelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.mp_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.mp_progress_bar);
        retryButton = view.findViewById(R.id.mp_button_retry);
        retryButton.setOnClickListener(retryClickListener);
    }

    /**
     * Loading starts here, after onViewCreated has found the views that the visibility helpers
     * touch.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        loadItems();
    }

    protected abstract void loadItems();

    /**
     * Does nothing before onViewCreated has run; any error from the view is swallowed.
     */
    void setRetryVisibility(int visibility)
    {
        if (retryButton != null)
        {
            try
            {
                retryButton.setVisibility(visibility);
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    void setProgressVisibility(int visibility)
    {
        if (progressBar != null)
        {
            try
            {
                progressBar.setVisibility(visibility);
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    /**
     * A retry tap repeats the whole load; subclasses hide the button again when they start.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            loadItems();
        }
    };

    /**
     * Null until setItemSelectListener is called.
     */
    protected ItemSelectListener getListener()
    {
        return listener;
    }

    public void setItemSelectListener(ItemSelectListener listener)
    {
        this.listener = listener;
    }

    public interface ItemSelectListener
    {
        void onSelected(String filePath);
    }
}
