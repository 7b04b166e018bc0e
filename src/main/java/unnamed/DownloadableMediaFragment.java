/*
 * List screen of remote media items that must be downloaded before one can be returned. loadItems
 * fetches the list from the subclass on a background thread and shows it or the empty state on the
 * main thread. Tapping an item without a local copy asks to download it; the download runs in an
 * AsyncTask that drives a progress dialog and, on success, stores the local path and refreshes the
 * row. Tapping an item whose local file exists shows an ad and then finishes the activity with
 * that path as the result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public abstract class DownloadableMediaFragment extends BaseMediaListFragment implements BaseRecyclerAdapter.ItemClickListener
{
    /**
     * Created in onViewCreated; the null checks elsewhere cover calls made before that.
     */
    private SelectableAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();

        if (context == null)
        {
            context = view.getContext();
        }

        // The adapter's download request goes through the same path as the dialog's download
        // button.
        adapter = new SelectableAdapter(context)
        {
            @Override
            protected void onDownloadRequested(DownloadItem item, int position)
            {
                downloadAndSelect(item, position);
            }
        };

        adapter.setOnItemClickListener(this);
        RecyclerView listView = view.findViewById(R.id.mp_recycler_listView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter);
    }

    @Override
    public void onPause()
    {
        // Releases the adapter on each pause; it is destroyed only in onDestroy.
        releaseAdapter();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if (adapter != null)
        {
            adapter.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(View v, final int position)
    {
        if (adapter == null) return;

        final DownloadItem item = (DownloadItem) adapter.getItem(position);
        if (item != null)
        {
            String localPath = item.getLocalPath();

            // A blank local path means the item has not been downloaded yet, so the user is asked
            // to confirm.
            if (StringUtils.isBlank(localPath))
            {
                new WeakAlertDialog.Builder(activity)
                        .setTitle(item.getTitle())
                        .setMessage(R.string.mp_dialog_message_verify_download)
                        .setNegativeButton(R.string.mp_dialog_button_exit, null)
                        .setPositiveButton(R.string.mp_dialog_button_download, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                downloadAndSelect(item, position);
                            }
                        }).show();
            }
            else if (fileExists(localPath))
            {
                returnResult(localPath);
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
        // The retry button is hidden while loading and shown again only if the list comes back
        // null or empty.
        setProgressVisibility(View.VISIBLE);
        setRetryVisibility(View.GONE);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The subclass's loadList runs on this worker thread.
                final ArrayList<DownloadItem> items = loadList();

                // Results are dropped if the activity is going away before the list is ready.
                if (ActivityUtils.isFinishingOrDestroyed(activity)) return;

                runOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setProgressVisibility(View.GONE);
                        if (items == null || items.isEmpty())
                        {
                            showEmpty();
                        }
                        else
                        {
                            showItems(items);
                        }
                    }
                });

            }
        }).start();
    }

    protected abstract ArrayList<DownloadItem> loadList();

    protected void returnResult(final String filePath)
    {
        FragmentActivity activity = getActivity();

        if (activity != null)
        {
            // The activity finishes once the ad step reports any result, so the chosen path is
            // returned whether or not an ad was shown.
            showAd(new AdDisplay()
            {
                @Override
                public void onDisplayResult(AdEventType e)
                {
                    try
                    {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(filePath);
                        Intent data = new Intent();
                        // The result is a one-element string list under the "output" key.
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

    protected void showItems(ArrayList<DownloadItem> items)
    {
        setRetryVisibility(View.GONE);

        if (adapter != null)
        {
            try
            {
                // true is passed straight through to the adapter; failures are swallowed so a bad
                // update leaves the old list in place.
                adapter.setItems(items, true);
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    protected void releaseAdapter()
    {
        if (adapter != null)
        {
            adapter.release();
        }
    }

    /**
     * Any error while checking the path counts as missing.
     */
    private boolean fileExists(String path)
    {
        try
        {
            File file = new File(path);
            return file.exists();
        }
        catch (Throwable ignored)
        {
        }

        return false;
    }

    private void downloadAndSelect(final DownloadItem item, final int position)
    {
        // The local file name is the URL's last path segment, so ".../sounds/tone.mp3" is saved as
        // "tone.mp3" in the subclass's download directory.
        String fileName = new File(item.getUrl()).getName();
        final File localFile = new File(getDownloadDir(), fileName);

        // An existing file is not downloaded again; it becomes the item's local copy, which the
        // click handler returns.
        if (localFile.exists())
        {
            item.setLocalPath(localFile.getPath());
            // Re-entering the click handler with the path now set makes it return the file, since
            // the path is no longer blank and the file exists.
            onItemClick(null, position);
            return;
        }

        if (!NetworkUtils.isConnected(activity))
        {
            ToastUtil.showToast(activity, R.string.mp_toast_no_internet_connection);
            return;
        }

        // The callbacks run on the main thread through the AsyncTask; a new dialog is made for
        // each download.
        DownloadTask task = new DownloadTask(localFile, new DownloadTask.DownloadCallback()
        {
            private DownloadProgressDialog progressDialog = new DownloadProgressDialog();

            @Override
            public void onStart()
            {
                if (progressDialog != null)
                {
                    progressDialog.show(activity.getSupportFragmentManager(), "download_dialog_fragment");
                }
            }

            @Override
            public void onProgress(int progress)
            {
                if (!ActivityUtils.isFinishingOrDestroyed(activity) && progressDialog != null)
                {
                    progressDialog.setProgress(progress);
                }
            }

            @Override
            public void onComplete(File file)
            {
                // If the activity is going away, the dialog is left as is and the item is not
                // updated.
                if (ActivityUtils.isFinishingOrDestroyed(activity)) return;

                if (progressDialog != null)
                {
                    progressDialog.dismissAllowingStateLoss();
                }

                // On success the item only gains its local path and its row is redrawn; a further
                // tap returns the file.
                if (file != null && file.exists())
                {
                    item.setLocalPath(file.getPath());
                    adapter.updateItem(position);
                }
            }

            // After an error, onPostExecute still calls onComplete, and because the partial file
            // has been deleted, that call just dismisses the dialog.
            @Override
            public void onError(String error)
            {
                ToastUtil.showToast(activity, R.string.mp_toast_error_downloading);
            }
        });

        // The URL is the task's only parameter, read as urls[0].
        TaskExecutor.execute(task, new String[]{item.getUrl()});
    }

    protected abstract File getDownloadDir();

    /**
     * Static, so it holds no reference to the fragment beyond the callback it is given.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, Void>
    {
        private File file;
        /**
         * Set from a caught exception in the background and read and then cleared in
         * onPostExecute.
         */
        private String errorMessage;
        private DownloadCallback callback;

        interface DownloadCallback
        {
            void onStart();

            void onProgress(int progress);

            void onComplete(File file);

            void onError(String message);
        }

        DownloadTask(File file, DownloadCallback callback)
        {
            this.file = file;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute()
        {
            if (callback != null)
            {
                callback.onStart();
            }
        }

        @Override
        protected Void doInBackground(String... urls)
        {
            BufferedInputStream is = null;
            FileOutputStream fos = null;

            try
            {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Both connecting and each read give up after 15 seconds, and the timeout ends up
                // in errorMessage.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setDoInput(true);
                connection.connect();

                // A non-200 reply returns without creating the file or setting an error, so
                // onComplete later sees no file and only closes the dialog.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    return null;
                }

                is = new BufferedInputStream(connection.getInputStream());
                fos = new FileOutputStream(file);

                // getContentLength gives -1 when the length is unknown; then no intermediate
                // progress is published, only the final 100.
                float downloaded = 0, totalLength = connection.getContentLength();
                int lastProgress = 0;
                byte[] data = new byte[16 * 1024];
                int count;

                while ((count = is.read(data)) != -1)
                {
                    fos.write(data, 0, count);
                    downloaded += count;

                    if (totalLength > 0)
                    {
                        // Float division avoids integer truncation: 8,192 of 16,384 bytes gives
                        // 50.
                        int progress = (int) (downloaded / totalLength * 100);

                        // Publishes only when the whole percent changes, at most about 100
                        // updates.
                        if (lastProgress != progress)
                        {
                            // Capped at 99 so 100 is sent only after the stream has ended and been
                            // flushed.
                            publishProgress(progress >= 100 ? 99 : progress);
                            lastProgress = progress;
                        }
                    }
                }

                fos.flush();
                publishProgress(100);
            }
            catch (Throwable throwable)
            {
                errorMessage = throwable.getMessage();
            }
            finally
            {
                // Both streams are closed on success and on failure.
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(fos);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            if (callback != null && values != null && values.length > 0)
            {
                callback.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            if (callback != null)
            {
                // On error the partial file is deleted before the callback is told, so a later tap
                // cannot treat it as a finished download.
                if (!TextUtils.isEmpty(errorMessage))
                {
                    try
                    {
                        if (file != null && file.exists())
                        {
                            file.delete();
                        }
                    }
                    catch (Throwable ignored)
                    {
                    }

                    callback.onError(errorMessage);
                    errorMessage = null;
                }

                // Called after both success and error; the callback decides what to do by checking
                // whether the file exists.
                callback.onComplete(file);
            }
        }
    }
}
