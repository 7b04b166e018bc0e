package unnamed;

import android.database.Cursor;

/**
 * Reads a cursor on a worker thread; the getters take column names.
 */
public abstract class AudioReader implements Runnable
{
    private final Cursor cursor;

    public AudioReader(Cursor cursor)
    {
        this.cursor = cursor;
    }

    protected boolean moveToFirst()
    {
        return cursor.moveToFirst();
    }

    protected boolean moveToNext()
    {
        return cursor.moveToNext();
    }

    protected int getInt(String column)
    {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    protected long getLong(String column)
    {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    protected String getString(String column)
    {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
