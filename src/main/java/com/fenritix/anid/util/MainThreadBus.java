package com.fenritix.anid.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadBus extends com.squareup.otto.Bus {
	 
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
 
    /**
     * On the main thread the event goes straight to super.post. From any other thread it is queued on
     * the main looper and delivered there later, after this call returns.
     */
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }
 
    /**
     * Lets the posted Runnable reach super.post of the bus, since inside the Runnable super refers to
     * the Runnable's supertype.
     */
    protected void deliver(Object event) {
        super.post(event);
    }
}
