// Stand-in for the support library's Preference: a keyed setting shown as a row with its title and summary.
package android.support.v7.preference;

import android.content.Context;
import android.widget.TextView;

public class Preference {
    final Context context;
    String key;
    CharSequence title;
    CharSequence summary;
    TextView row;

    Preference(Context context) {
        this.context = context;
    }

    TextView createRow() {
        return new TextView(context);
    }

    void bind() {
        if (row != null) {
            // Title and summary share one TextView; the library shows them in separate views.
            row.setText(summary == null ? title : title + "\n" + summary);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        bind();
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        bind();
    }
}
