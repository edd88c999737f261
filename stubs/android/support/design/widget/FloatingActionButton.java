// Stand-in for the support library's FloatingActionButton: an ImageButton shown and hidden through its shrunk show/hide names.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // show and hide under their shrunk names.
    public void a() {
        // Visibility changes at once here; the library's show and hide animate a scale.
        setVisibility(VISIBLE);
    }

    public void b() {
        setVisibility(GONE);
    }
}
