// Stand-in for the support library's TwoStatePreference (CheckBox/Switch): a checkable row kept in the default SharedPreferences under its key.
package android.support.v7.preference;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class TwoStatePreference extends Preference {
    private boolean checked;

    TwoStatePreference(Context context) {
        super(context);
    }

    @Override
    TextView createRow() {
        CheckBox box = new CheckBox(context);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setChecked(isChecked);
            }
        });
        return box;
    }

    @Override
    void bind() {
        super.bind();
        if (row != null) {
            ((CheckBox) row).setChecked(checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Writes on every call, even with the same value; the library writes only when the state
        // changes or is first set.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, checked).apply();
        bind();
    }
}
