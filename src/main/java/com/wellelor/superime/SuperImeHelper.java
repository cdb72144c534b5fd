package com.wellelor.superime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener (the service) when the input method is to close: the Home key (system
 * dialogs closed) closes the keyboard, and the screen going off means the keyboard got hidden.
 */
public class SuperImeHelper {

    public interface SuperImeListener {
        void closeInputMethod();

        void onImeHidden();
    }

    private final Context context;
    private SuperImeListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                // The receiver is registered only from setListener, so events arrive only after a
                // listener was set there.
                listener.closeInputMethod();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onImeHidden();
            }
        }
    };

    public SuperImeHelper(Context context) {
        this.context = context;
    }

    /** Registers for the close events when the first listener is set. */
    public void setListener(SuperImeListener listener) {
        // Registering only on the first call keeps the receiver from being registered twice; later
        // calls just replace the listener.
        if (this.listener == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // ACTION_SCREEN_OFF is delivered only to receivers registered in code, as this one is.
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(receiver, filter);
        }
        this.listener = listener;
    }
}
