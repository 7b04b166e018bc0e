/*
 * Pager adapter that records each fragment the pager instantiates, by position, and drops the
 * record when the pager destroys that position.
 */
package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class FragmentPagerCache extends androidx.fragment.app.FragmentPagerAdapter
{
    /**
     * Keys are pager positions; an entry exists only between instantiateItem and destroyItem for
     * that position.
     */
    private final SparseArray<Fragment> fragments;

    public FragmentPagerCache(FragmentManager fragmentManager, int behavior)
    {
        super(fragmentManager, behavior);
        fragments = new SparseArray<>();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        // The superclass returns the fragment already attached for this position or creates one,
        // and either is recorded.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        cacheFragment(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        super.destroyItem(container, position, object);
        removeFragment(position);
    }

    private void cacheFragment(int position, @NonNull Fragment fragment)
    {
        // Failures while updating the record are swallowed so they cannot break paging.
        try
        {
            fragments.put(position, fragment);
        }
        catch (Throwable ignored)
        {
        }
    }

    private void removeFragment(int position)
    {
        try
        {
            fragments.remove(position);
        }
        catch (Throwable ignored)
        {
        }
    }
}
