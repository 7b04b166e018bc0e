/*
 * List screen of audio files already on the device. loadItems runs AudioFolderLoader and shows the
 * items of the first folder it returns, the combined folder, or the retry state when there are
 * none. Tapping an item shows an ad and then finishes the activity with that file's path as the
 * result. The adapter is paused in onPause and released in onDestroy.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class LocalMediaFragment extends BaseMediaListFragment implements BaseRecyclerAdapter.ItemClickListener
{
    private MediaAdapter adapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();

        if (context == null)
        {
            context = view.getContext();
        }

        RequestManager imageLoader = Glide.with(context);

        // Error and fallback both show the music placeholder, so a failed or null load never
        // leaves a blank cover; autoClone makes later changes to these options apply to a copy.
        final RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.mp_ic_placeholder_music)
                .fallback(R.drawable.mp_ic_placeholder_music)
                .dontAnimate().autoClone();

        adapter = new MediaAdapter(context, imageLoader, requestOptions);
        // Rows can be selected; a tap returns the path at once rather than building a
        // multi-selection.
        adapter.setSelectable(true);
        adapter.setOnItemClickListener(this);
        RecyclerView listView = view.findViewById(R.id.mp_recycler_listView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter);
    }

    @Override
    public void onPause()
    {
        releaseAdapter();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if (adapter != null)
        {
            adapter.release();
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(View v, int position)
    {
        if (adapter != null)
        {
            // The path returned is the one the loader stored, which MediaFolder has already
            // checked exists.
            MediaItem item = (MediaItem) adapter.getItem(position);

            if (item != null)
            {
                returnResult(item.getPath());
            }
        }
    }

    @Override
    public void onItemLongClick(View v, int position)
    {

    }

    @Override
    protected void loadItems()
    {
        FragmentActivity activity = getActivity();
        // Without an activity there is no context for the loader, and the progress state is left
        // unchanged.
        if (activity == null) return;

        setProgressVisibility(View.VISIBLE);
        setRetryVisibility(View.GONE);

        // An empty bundle has no "where" key, so the loader keeps its default of positive
        // durations.
        Bundle args = new Bundle();
        AudioFolderLoader loader = new AudioFolderLoader(activity, LoaderManager.getInstance(this));
        // The id is handed to initLoader, and the loader destroys it after delivering, so each
        // retry runs a new query.
        loader.startLoading(32, args, new AlbumsCallback()
        {
            @Override
            public void onAlbumsLoaded(ArrayList<MediaFolder> list)
            {
                // Results are ignored if the activity is going away.
                if (ActivityUtils.isFinishingOrDestroyed(activity)) return;

                ArrayList<MediaItem> displayItems = null;
                boolean hasItems = false;

                if (list != null && list.size() > 0)
                {
                    // The loader puts the combined folder first whenever it has items, so this
                    // shows every accepted track, newest first.
                    MediaFolder folder = list.get(0);

                    if (folder != null)
                    {
                        displayItems = folder.getItems();

                        if (displayItems != null && displayItems.size() > 0)
                        {
                            hasItems = true;
                        }
                    }
                }

                setProgressVisibility(View.GONE);
                if (hasItems)
                {
                    showItems(displayItems);
                }
                else
                {
                    showEmpty();
                }
            }
        });
    }

    protected void returnResult(final String filePath)
    {
        FragmentActivity activity = getActivity();

        if (activity != null)
        {
            showAd(new AdDisplay()
            {
                // The activity finishes with the path as soon as the ad step reports any result.
                @Override
                public void onDisplayResult(AdEventType e)
                {
                    try
                    {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(filePath);
                        Intent data = new Intent();
                        data.putStringArrayListExtra("output", list);
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }
                    catch (Throwable ignored)
                    {
                    }
                }
            }, canShowAd(100, 5));
        }
    }

    protected void showEmpty()
    {
        setRetryVisibility(View.VISIBLE);
    }

    /**
     * The retry button was already hidden by loadItems, so this only fills the adapter.
     */
    protected void showItems(ArrayList<MediaItem> items)
    {
        if (adapter != null)
        {
            adapter.setItems(items, true);
        }
    }

    protected void releaseAdapter()
    {
        if (adapter != null)
        {
            adapter.pause();
        }
    }
}
