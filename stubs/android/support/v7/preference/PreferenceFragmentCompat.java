// Stand-in for the support library's PreferenceFragmentCompat: shows the preferences of a res/xml file as a scrolling list of rows, found by key.
package android.support.v7.preference;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public abstract class PreferenceFragmentCompat extends Fragment {
    private static final String NS = "http://schemas.android.com/apk/res/android";
    private final ArrayList<Preference> preferences = new ArrayList<>();

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void b(Bundle savedInstanceState) {
        onCreatePreferences(savedInstanceState, null);
    }

    private String text(XmlResourceParser parser, String name) {
        int resId = parser.getAttributeResourceValue(NS, name, 0);
        return resId != 0 ? getString(resId) : parser.getAttributeValue(NS, name);
    }

    public void addPreferencesFromResource(int preferencesResId) {
        try (XmlResourceParser parser = getContext().getResources().getXml(preferencesResId)) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                String name = parser.getName();
                // Screens and categories give no row here, so category titles are not shown as in
                // the library, and nested screens' entries join one flat list.
                if (type != XmlPullParser.START_TAG || name.endsWith("PreferenceScreen") || name.endsWith("PreferenceCategory")) {
                    continue;
                }
                boolean twoState = name.contains("CheckBox") || name.contains("Switch");
                // Any other tag becomes a plain row that does nothing when tapped, where the
                // library's list and text preferences open a dialog.
                Preference preference = twoState ? new TwoStatePreference(getContext()) : new Preference(getContext());
                preference.key = text(parser, "key");
                preference.title = text(parser, "title");
                preference.summary = text(parser, "summary");
                if (twoState) {
                    // The stored value, else the default (which is then stored).
                    ((TwoStatePreference) preference).setChecked(PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getBoolean(preference.key, parser.getAttributeBooleanValue(NS, "defaultValue", false)));
                }
                preferences.add(preference);
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot inflate preferences", e);
        }
    }

    public Preference findPreference(CharSequence key) {
        for (Preference preference : preferences) {
            if (key.equals(preference.key)) {
                return preference;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (Preference preference : preferences) {
            preference.row = preference.createRow();
            preference.bind();
            list.addView(preference.row);
        }
        ScrollView view = new ScrollView(getContext());
        view.addView(list);
        return view;
    }
}
