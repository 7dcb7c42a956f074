// Stand-in for the Android support library's FragmentTransaction: collects fragments to add under
// a tag and adds them to the FragmentManager, in order, when committed.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        fragments.add(fragment);
        tags.add(tag);
        return this;
    }

    /** Adds the fragments now (the real library does it a little later on the main thread). */
    public void commit() {
        // Unlike the library's commit, this one returns no id.
        for (int i = 0; i < fragments.size(); i++) {
            manager.add(fragments.get(i), tags.get(i));
        }
        fragments.clear();
        tags.clear();
    }
}
