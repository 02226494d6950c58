/*
 * Forwards each Service lifecycle callback of a stub service to the shared ServiceDelegate and
 * keeps any delegate failure from escaping to the system. Each forwarding callback skips a null
 * intent, calls the delegate inside a try block and logs failures through handleException. It then
 * falls back to the default result (a null binder, or false from onUnbind) or to the superclass
 * method.
 */
package com.baidu.veloce.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;

/**
 * Service基类, 将生命周期回调转发给ServiceDelegate处理
 */
public abstract class AbstractServiceStub extends Service {

    /**
     * Static, so every stub subclass shares this one delegate, taken from
     * ServiceDelegate.getInstance() when the class loads.
     */
    public static ServiceDelegate delegate = ServiceDelegate.getInstance();

    private void handleException(Throwable e) {
        VeloceLog.error("AbstractServiceStub", "handleException", e);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            try {
                // If bind throws, control falls through to return null, so the caller gets no
                // binder.
                return delegate.bind(this, intent);
            } catch (Exception e) {
                handleException(e);
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        try {
            // destroy takes no service argument and runs before super.onDestroy, even when it
            // throws.
            delegate.destroy();
        } catch (Exception e) {
            handleException(e);
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRebind(Intent intent) {
        if (intent != null) {
            try {
                delegate.rebind(this, intent);
            } catch (Exception e) {
                handleException(e);
            }
        }
        super.onRebind(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            try {
                // Passes a fixed 0 rather than the system startId, and catches Throwable where the
                // other callbacks catch only Exception.
                delegate.start(this, intent, 0);
            } catch (Throwable e) {
                handleException(e);
            }
        }
        super.onStart(intent, startId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (rootIntent != null) {
            try {
                // Unlike the other callbacks, this one does not call the superclass method
                // afterwards.
                delegate.taskRemoved(this, rootIntent);
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (intent != null) {
            try {
                // The delegate's answer becomes the onUnbind result; a null intent or an exception
                // yields false.
                return delegate.unbind(intent);
            } catch (Exception e) {
                handleException(e);
            }
        }
        return false;
    }
}
