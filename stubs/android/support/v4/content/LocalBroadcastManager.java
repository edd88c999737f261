// Stand-in for the support library's LocalBroadcastManager: an in-process receiver registry; a sent broadcast reaches the matching receivers on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Object[]> receivers = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // One registry per application (a new application, e.g. the next test's, starts empty).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[]{receiver, filter});
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.removeIf(entry -> entry[0] == receiver);
    }

    /**
     * This returns nothing; the library returns whether any receiver matched.
     */
    public synchronized void sendBroadcast(final Intent intent) {
        for (Object[] entry : receivers) {
            if (((IntentFilter) entry[1]).match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                final BroadcastReceiver receiver = (BroadcastReceiver) entry[0];
                handler.post(() -> receiver.onReceive(context, intent));
            }
        }
    }
}
