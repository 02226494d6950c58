package com.daldato.optimizer.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that passes each message on to its owner. The owner is held weakly, so a
 * message still queued after the owner (an Activity, a dialog, a view) is gone does not keep it
 * alive; such a message is dropped.
 */
public class CallbackHandler extends Handler {

    /**
     * Receives the messages of a CallbackHandler.
     */
    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    private final WeakReference<MessageCallback> mOwner;

    public CallbackHandler(MessageCallback owner) {
        super(Looper.getMainLooper());
        mOwner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageCallback owner = mOwner.get();
        if (owner != null) {
            owner.handleMessage(msg);
        }
    }
}
