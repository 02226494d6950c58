/*
 * Shows one splash ad in a caller's container by trying the channels from a queue built by
 * AdConfigManager, one at a time, on the main thread. load() clears the container, restarts the
 * iterator and calls scanNextChannel(). scanNextChannel() skips channels that are not
 * ViewAdChannel, attaches the shared internal listeners, arms an optional timeout message and
 * starts the channel's load. A failure callback or an expired timeout moves on to the next
 * channel, and a shown ad cancels pending timeouts. Running out of channels reports LOAD_ERROR,
 * and destroy() cancels messages and detaches the current channel.
 */
package fun.ad.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import fun.ad.lib.core.AdConfigManager;
import fun.ad.lib.channel.AdChannel;
import fun.ad.lib.channel.AdData;
import fun.ad.lib.channel.ViewAdChannel;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class SplashCube implements Handler.Callback {

    private static final int MSG_WHAT_TIMEOUT = 1;
    private final long sid;
    /**
     * Held weakly so this object does not keep the activity alive; isHostDead() treats a cleared
     * reference as a dead host.
     */
    private WeakReference<Activity> ownerRef;
    /**
     * Created by load(); while it is null, scanNextChannel() reports LOAD_ERROR instead of
     * loading.
     */
    private Iterator<AdChannel> mChannelIterator;
    private LinkedList<AdChannel> mChannelQueue;
    private Cube.AdLoadListener mLoadListener;
    private AdInteractionListener mInteractionListener;
    /**
     * The channel now loading; the timeout and failure handlers read it to detach its listeners
     * before moving on.
     */
    private AdChannel mCurrentChannel;
    private Handler mUiHandler;
    private ViewGroup mAdContainer;

    public SplashCube(Activity activity, long sid) {
        this(activity, sid, null);
    }

    public SplashCube(Activity activity, long sid, String scene) {
        ownerRef = new WeakReference<Activity>(activity);
        this.sid = sid;
        // Bound to the main looper with this as callback, so timeout messages reach
        // handleMessage() on the UI thread.
        mUiHandler = new Handler(Looper.getMainLooper(), this);
        mChannelQueue = AdConfigManager.createChannelQueue(activity, sid, scene);
    }

    /**
     * True when destroy() cleared the reference, the activity was collected, or it is finishing or
     * destroyed; if isDestroyed() throws an Exception, only isFinishing() decides.
     */
    private boolean isHostDead() {
        if (ownerRef != null) {
            final Activity activity = ownerRef.get();
            if (activity != null) {
                try {
                    return activity.isFinishing() || activity.isDestroyed();
                } catch (Exception e) {
                    return activity.isFinishing();
                }
            }
        }
        return true;
    }

    private void scanNextChannel() {
        if (isHostDead()) {
            return;
        }
        
        // A child in the container means an ad is already placed, so no further channel is tried
        // and no error is reported.
        if (mAdContainer.getChildCount() != 0) {
            return;
        }
        
        if (mChannelIterator == null || !mChannelIterator.hasNext()) {
            if (mLoadListener != null) {
                mLoadListener.onError(AdError.LOAD_ERROR);
            }
            return;
        }

        mCurrentChannel = mChannelIterator.next();
        // Non-view channels are skipped by recursion, one stack frame per skipped entry.
        if (!(mCurrentChannel instanceof ViewAdChannel)) {
            scanNextChannel();
            return;
        }
        mCurrentChannel.setLoadListener(internalLoadListener);
        ((ViewAdChannel) mCurrentChannel).setInteractionListener(internalAdInteractionListener);
        ((ViewAdChannel) mCurrentChannel).setAdContainer(mAdContainer);
        // The message is posted before load(), so a channel that fails or shows within load()
        // cancels its own timeout.
        Message msg = null;
        // Without an enabled timeout, this channel is left only when it reports a failure.
        if (((ViewAdChannel) mCurrentChannel).isTimeoutEnabled()) {
            msg = Message.obtain();
            msg.what = MSG_WHAT_TIMEOUT;
        }
        if (msg != null) {
            // The delay is the channel's getTimeout() value in milliseconds.
            mUiHandler.sendMessageDelayed(msg, mCurrentChannel.getTimeout());
        }
        mCurrentChannel.load();
    }

    public void destroy() {
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
        if (mCurrentChannel instanceof ViewAdChannel) {
            mCurrentChannel.setLoadListener(null);
            ((ViewAdChannel) mCurrentChannel).setInteractionListener((AdInteractionListener)null);
        }
        // With ownerRef null, isHostDead() returns true, so later load() and scan calls do
        // nothing.
        mUiHandler = null;
        ownerRef = null;
    }

    public long getTotalTime() {
        // Sums the timeouts of every non-null queue entry, including channels scanNextChannel()
        // skips; for example, timeouts of 3000 and 2000 give 5000.
        long total = 0L;
        for (AdChannel channel : mChannelQueue) {
            if (channel != null) {
                total += channel.getTimeout();
            }
        }
        return total;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_WHAT_TIMEOUT) {
            if (mCurrentChannel instanceof ViewAdChannel) {
                // Detaches the timed-out channel only if nothing was shown, so its late callbacks
                // no longer reach this object; if an ad is shown, scanNextChannel() returns at its
                // child check.
                if (mAdContainer.getChildCount() == 0) {
                    ((ViewAdChannel) mCurrentChannel).setAdContainer((ViewGroup)null);
                    mCurrentChannel.setLoadListener(null);
                    ((ViewAdChannel) mCurrentChannel).setInteractionListener((AdInteractionListener)null);
                    mUiHandler.removeCallbacksAndMessages(null);
                }
            }
            scanNextChannel();
        }
        // Returning false lets the Handler also run its own handleMessage(), which does nothing by
        // default.
        return false;
    }

    public void load(ViewGroup container) {
        if (isHostDead()) {
            return;
        }
        // Clearing first is required because scanNextChannel() stops as soon as the container has
        // a child.
        container.removeAllViews();
        mAdContainer = container;
        mAdContainer.removeAllViews();
        if (mChannelQueue.isEmpty()) {
            if (mLoadListener != null) {
                mLoadListener.onError(AdError.NO_CHANNEL);
            }
            return;
        }
        // A fresh iterator on each call restarts the search from the first channel.
        mChannelIterator = mChannelQueue.iterator();
        scanNextChannel();
    }

    private AdChannel.ChannelLoadListener internalLoadListener = new AdChannel.ChannelLoadListener() {

        @Override
        public final boolean ignoreTimeout() {
            return false;
        }

        @Override
        public final void onChannelFailed() {
            // Cancelling first stops the pending timeout from also advancing and skipping a second
            // channel.
            mUiHandler.removeCallbacksAndMessages(null);
            if (mCurrentChannel instanceof ViewAdChannel) {
                // Listeners are detached only from channels that are both ViewAdChannel and
                // AdData.
                if (mCurrentChannel instanceof AdData) {
                    ((ViewAdChannel) mCurrentChannel).setAdContainer((ViewGroup)null);
                    ((AdData) mCurrentChannel).setAdListener(null);
                    mCurrentChannel.setLoadListener(null);
                }
            }
            scanNextChannel();
        }

        @Override
        public final void onChannelLoaded(AdChannel channel) {
            // The timeout is not cancelled here; only onAdShow() cancels it.
            if (channel instanceof AdData) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoaded((AdData) channel);
                }
            }
        }
    };

    private AdInteractionListener internalAdInteractionListener = new AdInteractionListener() {

        @Override
        public final void onAdShow() {
            // Cancelling the timeout keeps a shown ad from being treated as timed out.
            mUiHandler.removeCallbacksAndMessages(null);
            if (mInteractionListener != null) {
                mInteractionListener.onAdShow();
            }
        }

        @Override
        public final void onAdSkip() {
            if (mInteractionListener != null) {
                mInteractionListener.onAdSkip();
            }
        }

        @Override
        public final void onAdClose() {
            if (mInteractionListener != null) {
                mInteractionListener.onAdClose();
            }
        }

        @Override
        public final void onAdClick() {
            if (mInteractionListener != null) {
                mInteractionListener.onAdClick();
            }
        }
    };

    public void setAdInteractionListener(AdInteractionListener mInteractionListener) {
        this.mInteractionListener = mInteractionListener;
    }

    /**
     * Read when each event fires, so it must be set before load() to receive NO_CHANNEL or
     * LOAD_ERROR.
     */
    public void setAdLoadListener(Cube.AdLoadListener mLoadListener) {
        this.mLoadListener = mLoadListener;
    }
}
