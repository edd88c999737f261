// Stand-in for the support library's BottomSheetDialog (shrunk name c): a Dialog whose window sits at the bottom of the screen.
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

public class c extends Dialog {

    public c(Context context, int theme) {
        super(context, theme);
        // Only the gravity is set here; the library's sheet can also be dragged and swiped away.
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
