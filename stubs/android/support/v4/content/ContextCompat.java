// Stand-in for the support library's ContextCompat: the Context's own permission check and foreground service start.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void startForegroundService(Context context, Intent intent) {
        // This always calls startForegroundService; the library falls back to startService on
        // older platforms.
        context.startForegroundService(intent);
    }
}
