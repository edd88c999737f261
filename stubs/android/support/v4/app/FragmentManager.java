// Stand-in for the support library's FragmentManager: adds fragments to a host activity (or parent fragment), runs their lifecycle, finds them by id.
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    final FragmentActivity activity;
    final Fragment parent;
    final ArrayList<Fragment> fragments = new ArrayList<>();

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public Fragment findFragmentById(int id) {
        for (Fragment fragment : fragments) {
            if (fragment.id == id) {
                return fragment;
            }
        }
        return null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    // Attaches a fragment and runs it up to onActivityCreated. Its view goes into the container with that id, or, for a
    // <fragment> tag, is returned to the inflater with the tag's id.
    View add(Fragment fragment, int id, ViewGroup layoutParent) {
        fragment.activity = activity;
        fragment.manager = this;
        fragment.id = id;
        fragments.add(fragment);
        fragment.b(null);
        ViewGroup container = layoutParent;
        // A missing container leaves the view unattached here; the library throws
        // IllegalArgumentException.
        if (container == null && id != 0) {
            container = (ViewGroup) (parent != null ? parent.H.findViewById(id) : activity.findViewById(id));
        }
        View view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        fragment.H = view;
        if (view != null) {
            if (layoutParent != null) {
                view.setId(id);
            } else if (container != null) {
                container.addView(view);
            }
            fragment.onViewCreated(view, null);
        }
        fragment.onActivityCreated(null);
        return view;
    }

    void remove(Fragment fragment) {
        if (fragment.childManager != null) {
            fragment.childManager.removeAll();
        }
        // Only onDestroy runs here; the library also calls onPause, onStop, onDestroyView and
        // onDetach.
        fragment.onDestroy();
        if (fragment.H != null && fragment.H.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragment.H.getParent()).removeView(fragment.H);
        }
        fragments.remove(fragment);
        fragment.activity = null;
    }

    void removeAll() {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            remove(fragment);
        }
    }
}
