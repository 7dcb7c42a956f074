// Stand-in for the Android support library's FragmentPagerAdapter: gives a ViewPager one fragment
// per page, added once under "android:switcher:<pager id>:<position>" and kept afterwards, while
// its view is built and dropped as the page comes near the current one or moves away.
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /**
     * Builds the page's view (may be null): the page's fragment is looked up by tag, or made by
     * getItem and added; it is resumed when the activity is.
     */
    public View createPageView(ViewGroup pager, int position) {
        String tag = pageTag(pager, position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            fragmentManager.beginTransaction().add(fragment, tag).commit();
        }
        View view = fragment.createView(pager);
        fragment.resumeIfActivityResumed();
        return view;
    }

    /** Drops the page's view (pausing its fragment first if the activity is resumed). */
    public void destroyPageView(ViewGroup pager, int position) {
        Fragment fragment = fragmentManager.findFragmentByTag(pageTag(pager, position));
        if (fragment != null) {
            fragment.destroyView();
        }
    }

    private static String pageTag(ViewGroup pager, int position) {
        // The library takes getItemId here, the position unless overridden; this stub always uses
        // the position.
        return "android:switcher:" + pager.getId() + ":" + position;
    }
}
