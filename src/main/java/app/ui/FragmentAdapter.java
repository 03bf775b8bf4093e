/*
 * A pager adapter over a fixed array of fragments. instantiateItem adds pages inside one
 * transaction that it opens on first need, and finishUpdate commits that transaction. As a result,
 * all the pages that the pager creates in one update share a single commit. setPrimaryItem records
 * the page in front, which Spark's message handler and the test read back.
 */
package app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

// Framework fragments as the pages of a ViewPager; currentFragment is the page shown.
public class FragmentAdapter extends PagerAdapter {
    private final FragmentManager manager;
    private final Fragment[] pages;
    private FragmentTransaction transaction;
    public Fragment currentFragment;

    public FragmentAdapter(FragmentManager manager, Fragment... pages) {
        this.manager = manager;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        // The page goes into the container's own id, so the container must have an id. The
        // fragment itself is returned as the page's key, which isViewFromObject later matches
        // against its view.
        transaction.add(container.getId(), pages[position]);
        return pages[position];
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commit();
            // Clearing the field makes the next instantiateItem open a new transaction, because a
            // committed one cannot be reused.
            transaction = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (Fragment) object;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
