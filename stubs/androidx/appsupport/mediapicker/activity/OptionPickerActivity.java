package androidx.appsupport.mediapicker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Stand-in for the file picker of the maker's media picker, which is not published. It lists the
 * media-store files of the kinds flagged in the int extra MEDIA_TYPES (TYPE_AUDIO, TYPE_VIDEO)
 * and returns the tapped file's path under EXTRA_PATH.
 */
public class OptionPickerActivity extends AppCompatActivity
{
    public static final String EXTRA_PATH = "path";
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int types = getIntent().getIntExtra("MEDIA_TYPES", TYPE_AUDIO);
        final ArrayList<String> paths = new ArrayList<>();
        if ((types & TYPE_AUDIO) != 0)
        {
            addPaths(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, paths);
        }
        if ((types & TYPE_VIDEO) != 0)
        {
            addPaths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, paths);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, paths.get(position)));
                finish();
            }
        });
        setContentView(list);
    }

    /**
     * Unknown in the original; false here.
     */
    protected boolean B()
    {
        return false;
    }

    private void addPaths(Uri uri, ArrayList<String> paths)
    {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null))
        {
            while (cursor != null && cursor.moveToNext())
            {
                paths.add(cursor.getString(0));
            }
        }
        catch (Throwable ignored)
        {
        }
    }
}
