// Stand-in for the Android support library's Fragment: a piece of an activity's screen with its
// own view and the attach, create-view, resume, pause and destroy-view callbacks the app overrides.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentManager manager;
    String tag;
    View view;
    boolean hasView;
    private Bundle arguments;
    private Fragment targetFragment;

    public void onAttach(Activity activity) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }

    /** The activity this fragment is added to, or null when it is not added. */
    public final Activity getActivity() {
        return manager == null ? null : manager.activity;
    }

    public final FragmentManager getFragmentManager() {
        return manager;
    }

    public final Resources getResources() {
        return attachedActivity().getResources();
    }

    public void startActivity(Intent intent) {
        attachedActivity().startActivity(intent);
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /** The request code is not kept: nothing in the app reads it back. */
    public void setTargetFragment(Fragment fragment, int requestCode) {
        targetFragment = fragment;
    }

    public final Fragment getTargetFragment() {
        return targetFragment;
    }

    private Activity attachedActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity");
        }
        return activity;
    }

    /** Builds the view with the activity's inflater; the caller resumes it if need be. */
    View createView(ViewGroup container) {
        // The saved state is always null here; the library passes the fragment's saved state when
        // it is recreated.
        view = onCreateView(LayoutInflater.from(getActivity()), container, null);
        hasView = true;
        return view;
    }

    void resumeIfActivityResumed() {
        if (manager != null && manager.isResumed()) {
            onResume();
        }
    }

    /** Drops the view, pausing first if the activity is resumed, and tells the fragment. */
    void destroyView() {
        if (!hasView) {
            return;
        }
        if (manager != null && manager.isResumed()) {
            onPause();
        }
        hasView = false;
        view = null;
        onDestroyView();
    }
}
