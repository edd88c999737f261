// Stand-in for the support library's Snackbar: a message bar with an optional action, shown one at a time at the bottom of the view's CoordinatorLayout.
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    private static Snackbar shown;
    private final ViewGroup parent;
    private final LinearLayout view;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        view.setBackgroundColor(0xff323232);
        TextView message = new TextView(parent.getContext());
        message.setText(text);
        message.setTextColor(0xffffffff);
        view.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        // The nearest CoordinatorLayout or the window's content frame, else the outermost frame.
        ViewGroup parent = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof CoordinatorLayout || v.getId() == android.R.id.content) {
                parent = (ViewGroup) v;
                break;
            }
            if (v instanceof FrameLayout) {
                // The library throws IllegalArgumentException when no suitable parent is found;
                // here parent is left null.
                parent = (ViewGroup) v;
            }
        }
        return new Snackbar(parent, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        // The button is always added here; the library hides it when the text is empty or the
        // listener is null.
        Button action = new Button(view.getContext());
        action.setText(text);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        view.addView(action);
        return this;
    }

    // show under its shrunk name: replaces the bar shown before; LENGTH_SHORT (-1) and LENGTH_LONG (0) end by themselves, LENGTH_INDEFINITE (-2) stays.
    public void a() {
        if (shown != null) {
            shown.dismiss();
        }
        shown = this;
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration != -2) {
            // Any other duration, including a positive count of milliseconds that the library
            // honours, gets 2750 ms here.
            view.postDelayed(this::dismiss, duration == -1 ? 1500 : 2750);
        }
    }

    private void dismiss() {
        parent.removeView(view);
        if (shown == this) {
            shown = null;
        }
    }
}
