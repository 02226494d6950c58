/*
 * Controls when each GBCommonDialog appears by keeping a shared static FIFO of weak references,
 * whose head is the dialog currently on screen. showDialog validates a dialog and enqueues it by
 * priority. onDialogDismiss must be called when a dialog closes, so that the head is removed and
 * the next live entry is shown. Weak references let dialogs be garbage-collected while still
 * queued; cleared entries are skipped when the queue advances.
 */
package com.baidu.gamebox.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.daldato.optimizer.ui.CommonDialog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class DialogUtils {
    public static final String TAG = "DialogUtils";
    /**
     * Order matters: the head is treated as the showing dialog, and later entries wait in arrival
     * order.
     */
    public static LinkedList<WeakReference<GBCommonDialog>> mDialogQueue = new LinkedList<>();

    /**
     * 清空dialog集合
     */
    public static synchronized void clearDialogQueue() {
        // Each showing dialog has its dismiss listener cleared before it is dismissed, then the
        // whole queue is dropped, including waiting entries that were never shown.
        if (mDialogQueue.size() > 0) {
            for (WeakReference<GBCommonDialog> dialogWeakReference : mDialogQueue) {
                if (dialogWeakReference != null) {
                    GBCommonDialog commonDialog = dialogWeakReference.get();
                    if (commonDialog != null && commonDialog.isShowing()) {
                        commonDialog.setDismissListenerNull();
                        commonDialog.dismiss();
                        LogHelper.d(TAG, "clearDialogQueue dismiss showing dialog");
                    }
                }
            }
            mDialogQueue.clear();
        }
        LogHelper.d(TAG, "clearDialogQueue final size: " + mDialogQueue.size());
    }

    /**
     * Returns false for a null dialog or for one whose context is not an Activity.
     */
    public static boolean isDialogActivityFinished(CommonDialog dialog) {
        boolean finishing = false;
        if (dialog != null) {
            Context context = dialog.getContext();
            if (context instanceof Activity) {
                finishing = ((Activity) context).isFinishing();
            }
        }
        return finishing;
    }

    public static boolean isValidDialog(GBCommonDialog dialog) {
        if (isDialogActivityFinished(dialog)) {
            LogHelper.e(TAG, "activity finished dialog %s", dialog);
            return false;
        }
        // Compares by identity, so the same instance cannot be queued twice; a cleared reference
        // never matches.
        if (mDialogQueue.size() > 0) {
            for (WeakReference<GBCommonDialog> dialogWeakReference : mDialogQueue) {
                if (dialogWeakReference != null) {
                    GBCommonDialog commonDialog = dialogWeakReference.get();
                    if (commonDialog == dialog) {
                        LogHelper.e(TAG, "duplicate dialog %s", dialog);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static void onDialogDismiss(DialogInterface dialog) {
        LogHelper.d(TAG, "onDialogDismiss");
        // The head is removed before the comparison, so it leaves the queue whether or not it was
        // the dismissed dialog.
        WeakReference<GBCommonDialog> dialogWeakReference = mDialogQueue.poll();
        if (dialogWeakReference != null) {
            GBCommonDialog commonDialog = dialogWeakReference.get();
            if (commonDialog != null) {
                if (dialog == commonDialog) {
                    LogHelper.d(TAG, "current dialog is dismiss, take next");
                    // Drops collected entries so the next dialog shown is a live one; that dialog
                    // stays in the queue as the new head.
                    while (mDialogQueue.peek() != null && mDialogQueue.peek().get() == null) {
                        mDialogQueue.poll();
                    }
                    WeakReference<GBCommonDialog> nextDialogWeakReference = mDialogQueue.peek();
                    if (nextDialogWeakReference != null) {
                        GBCommonDialog nextCommonDialog = nextDialogWeakReference.get();
                        if (nextCommonDialog != null) {
                            nextCommonDialog.show();
                        }
                    } else {
                        LogHelper.d(TAG, "next dialog is null");
                    }
                } else {
                    LogHelper.d(TAG, "dismiss dialog is not current dialog");
                }
            }
        } else {
            LogHelper.d(TAG, "mDialogQueue is null");
        }
    }

    /**
     * STANDARD waits its turn, EXCLUDE_OTHER dismisses and discards all others, and EXCLUDE_OWN is
     * dropped whenever anything is already queued.
     */
    public enum DialogPriority {
        STANDARD,
        EXCLUDE_OTHER,
        EXCLUDE_OWN
    }

    public static synchronized void showDialog(GBCommonDialog dialog, DialogPriority priority) {
        LogHelper.d(TAG, "showDialog current size: " + mDialogQueue.size() + ", priority: " + priority);
        if (dialog == null || !isValidDialog(dialog)) {
            LogHelper.d(TAG, "current dialog is null or is exist");
            return;
        }
        if (priority == DialogPriority.STANDARD) {//普通优先级
            // Example: with an empty queue, A is shown and the queue becomes [A]; B then only
            // joins as [A, B] and is shown once A's dismissal reaches onDialogDismiss.
            if (mDialogQueue.size() <= 0) {
                dialog.show();
            }
            mDialogQueue.offer(new WeakReference<>(dialog));
        } else if (priority == DialogPriority.EXCLUDE_OTHER) {//高优先级
            clearDialogQueue();//先清空队列
            dialog.show();
            mDialogQueue.offer(new WeakReference<>(dialog));
        } else if (priority == DialogPriority.EXCLUDE_OWN) {//低优先级
            if (mDialogQueue.size() <= 0) {
                dialog.show();
                mDialogQueue.offer(new WeakReference<>(dialog));
            }
        }
    }
}
