// Stand-in for the support library's TabLayout: a row of tab labels; tapping one selects it and tells the listeners.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends LinearLayout {
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    // newTab, addTab, getTabAt and addOnTabSelectedListener under their shrunk names.
    public Tab a() {
        return new Tab(this);
    }

    public void a(Tab tab) {
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selected == null) {
            select(tab);
        }
    }

    public Tab a(int index) {
        // An index out of range throws IndexOutOfBoundsException here; the library's getTabAt
        // returns null.
        return tabs.get(index);
    }

    public void a(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    void select(Tab tab) {
        Tab previous = selected;
        selected = tab;
        // Each listener gets its unselect and then its select before the next listener is told;
        // the library tells every listener of the unselect first.
        for (OnTabSelectedListener listener : listeners) {
            if (previous == tab) {
                listener.c(tab);
            } else {
                if (previous != null) {
                    listener.b(previous);
                }
                listener.a(tab);
            }
        }
        for (Tab t : tabs) {
            t.view.setSelected(t == tab);
        }
    }

    public static class Tab {
        final TextView view;

        Tab(final TabLayout parent) {
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.select(Tab.this);
                }
            });
        }

        // setText under its shrunk name.
        public Tab a(CharSequence text) {
            view.setText(text);
            return this;
        }
    }

    // onTabSelected, onTabUnselected and onTabReselected under their shrunk names.
    public interface OnTabSelectedListener {
        void a(Tab tab);

        void b(Tab tab);

        void c(Tab tab);
    }
}
