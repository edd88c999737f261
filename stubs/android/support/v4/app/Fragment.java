// Stand-in for the support library's Fragment: a part of an activity's screen with its own view, driven by its FragmentManager.
package android.support.v4.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    // Shrunk names: H is the fragment's view, F the flag an onConfigurationChanged override sets.
    public View H;
    public boolean F;
    FragmentActivity activity;
    FragmentManager manager;
    FragmentManager childManager;
    Bundle arguments;
    int id;

    public static Fragment instantiate(Context context, String name, Bundle args) {
        try {
            Fragment fragment = (Fragment) Class.forName(name, true, context.getClassLoader()).newInstance();
            fragment.arguments = args;
            return fragment;
        } catch (ReflectiveOperationException e) {
            // The library throws Fragment.InstantiationException here, which is a subclass of
            // RuntimeException.
            throw new RuntimeException("Unable to instantiate fragment " + name, e);
        }
    }

    // onCreate under its shrunk name.
    public void b(Bundle savedInstanceState) {
    }

    // onCreateView under its shrunk name; onCreateView calls it unless overridden.
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    // getActivity, getContext, getResources and isAdded under their shrunk names.
    public final FragmentActivity f() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public final Context i() {
        return activity;
    }

    public final Resources p() {
        // A detached fragment gives a NullPointerException here; the library throws
        // IllegalStateException.
        return activity.getResources();
    }

    public final boolean isAdded() {
        return activity != null;
    }

    public final boolean u() {
        return isAdded();
    }

    public final String getString(int resId) {
        return activity.getString(resId);
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final FragmentManager getFragmentManager() {
        return manager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (childManager == null) {
            childManager = new FragmentManager(activity, this);
        }
        return childManager;
    }
}
