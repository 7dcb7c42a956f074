// Stand-in for the Android support library's FragmentManager: keeps the fragments added to one
// activity, finds them by tag, and tells those with views when the activity resumes, pauses or is
// destroyed.
package android.support.v4.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final Activity activity;
    private final List<Fragment> added = new ArrayList<>();
    private boolean resumed;

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The most recently added fragment with this tag, or null. */
    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment fragment = added.get(i);
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    /** Called by the owning activity's onResume. */
    public void dispatchResume() {
        resumed = true;
        for (Fragment fragment : new ArrayList<>(added)) {
            if (fragment.hasView && fragment.manager == this) {
                fragment.onResume();
            }
        }
    }

    /** Called by the owning activity's onPause. */
    public void dispatchPause() {
        for (Fragment fragment : new ArrayList<>(added)) {
            if (fragment.hasView && fragment.manager == this) {
                fragment.onPause();
            }
        }
        resumed = false;
    }

    /** Called by the owning activity's onDestroy: the fragments lose their views. */
    public void dispatchDestroy() {
        // Unlike the library, fragments here only lose their views: they stay added and get no
        // onDestroy or onDetach.
        for (Fragment fragment : new ArrayList<>(added)) {
            fragment.destroyView();
        }
    }

    boolean isResumed() {
        return resumed;
    }

    void add(Fragment fragment, String tag) {
        if (fragment.manager != null) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        fragment.manager = this;
        fragment.tag = tag;
        added.add(fragment);
        fragment.onAttach(activity);
    }

    /** Takes the fragment out: it loses its view (paused first if the activity is resumed). */
    void remove(Fragment fragment) {
        if (fragment.manager != this) {
            return;
        }
        fragment.destroyView();
        added.remove(fragment);
        fragment.manager = null;
    }
}
