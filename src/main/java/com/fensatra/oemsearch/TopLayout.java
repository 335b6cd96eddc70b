/*
 * A FrameLayout that reports each Back key press to a callback and then dispatches the event as
 * usual.
 */
package com.fensatra.oemsearch;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class TopLayout extends FrameLayout {
    private Callback callback;

    public TopLayout(Context context, Callback callback) {
        super(context, null, 0);

        this.callback = callback;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is reported, so one press calls the callback once and not again on
        // release; super still gets every event, so the children see it too.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:

                    callback.onKeyEvent(event);

                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public interface Callback {
        void onKeyEvent(KeyEvent event);
    }
}
