// Stand-in for the support library's FragmentActivity: an Activity whose layouts' <fragment> tags create support Fragments, kept by its support FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FragmentActivity extends Activity {
    private static final String NS = "http://schemas.android.com/apk/res/android";
    private final FragmentManager fragments = new FragmentManager(this, null);

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        // Only android:name is read here; the library also accepts the class attribute.
        Fragment fragment = Fragment.instantiate(this, attrs.getAttributeValue(NS, "name"), null);
        return fragments.add(fragment, attrs.getAttributeResourceValue(NS, "id", View.NO_ID), (ViewGroup) parent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (Fragment fragment : fragments.fragments) {
            fragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        fragments.removeAll();
        super.onDestroy();
    }
}
