/*
 * Runs a bound service that talks to its clients through one Messenger. onBind hands out the
 * binder of mMessenger, and that Messenger's handler passes each incoming Message to
 * handleIncomingMessages. A client joins by sending MSG_REGISTER_CLIENT with its own Messenger in
 * replyTo, and leaves with MSG_UNREGISTER_CLIENT. broadcastToClients then sends a copy of a
 * message to every registered Messenger and drops any whose send throws RemoteException.
 */
package com.fenritix.anid.app.fingers.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AbstractService extends Service {
    private static final String TAG = AbstractService.class.getSimpleName();

    /**
     * Registered reply Messengers; a client that registers twice is held twice and gets each
     * broadcast twice.
     */
    private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;

    /**
     * An override must still pass these two codes to this method, or the client list stops
     * changing.
     */
    protected void handleIncomingMessages(Message msg) {
        switch (msg.what) {
            case MSG_REGISTER_CLIENT:
                mClients.add(msg.replyTo);
                // Fires each time the list grows from zero to one, so it runs again if every
                // client leaves and a new one registers.
                if (mClients.size() == 1)
                    onFirstClientRegistered();
                break;
            case MSG_UNREGISTER_CLIENT:
                mClients.remove(msg.replyTo);
                break;
        }
    }

    protected void broadcastToClients(Message msg) {
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                // Message.obtain(msg) makes a fresh copy for each client, since one Message object
                // cannot be queued more than once.
                mClients.get(i).send(Message.obtain(msg));
            } catch (RemoteException e) {
                // The client is dead.  Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                mClients.remove(i);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    protected void onFirstClientRegistered() {

    }

    private static class IncomingHandler extends Handler {

        /**
         * A weak reference, so a pending handler does not keep the service reachable; once the
         * service is collected, incoming messages are dropped.
         */
        private final WeakReference<AbstractService> mService;

        IncomingHandler(AbstractService service) {
            mService = new WeakReference<AbstractService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            final AbstractService s = mService.get();
            if (s != null) {
                s.handleIncomingMessages(msg);
            }
        }
    }
}
