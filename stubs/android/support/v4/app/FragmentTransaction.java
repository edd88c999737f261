// Stand-in for the support library's FragmentTransaction: collects adds and removes and runs them on commit.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final ArrayList<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerId, Fragment fragment) {
        ops.add(() -> manager.add(fragment, containerId, null));
        return this;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        ops.add(() -> manager.add(fragment, 0, null));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    public int commit() {
        // The operations run at once here; the library posts the commit to run later on the main
        // thread.
        for (Runnable op : ops) {
            op.run();
        }
        return 0;
    }
}
