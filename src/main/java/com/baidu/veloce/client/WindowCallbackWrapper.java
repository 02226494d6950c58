/*
 * Wraps a Window.Callback and forwards every callback to it unchanged, returning its result. Only
 * dispatchTouchEvent does extra work: it reports down, up and cancel actions to notifyTouchState
 * before forwarding the event. The activity passed to the constructor is stored in a static field
 * shared by all instances, so the most recently built wrapper decides its value.
 */
package com.baidu.veloce.client;

import android.app.Activity;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class WindowCallbackWrapper implements Window.Callback {

    /**
     * The wrapped callback must not be null, since every method calls it without a check.
     */
    public Window.Callback callback;
    /**
     * Static, so each construction overwrites it. It keeps that activity reachable until a later
     * wrapper replaces it.
     */
    public static Activity activity;

    public WindowCallbackWrapper (Activity activity, Window.Callback callback) {
        WindowCallbackWrapper.activity = activity;
        this.callback = callback;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return callback.dispatchGenericMotionEvent(event);
    }

    /**
     * Returning the wrapped result keeps the window's decision on whether the key event was
     * consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return callback.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return callback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return callback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The raw action value is compared, so move events and secondary-pointer actions, whose
        // value carries pointer index bits, match no case and are only forwarded.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                notifyTouchState(MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_CANCEL:
                notifyTouchState(MotionEvent.ACTION_CANCEL);
                break;
            case MotionEvent.ACTION_UP:
                notifyTouchState(MotionEvent.ACTION_UP);
                break;
        }
        // Every touch event is forwarded after any notification, and the wrapped callback's return
        // value decides whether it counts as handled.
        return callback.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return callback.dispatchTrackballEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        callback.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        callback.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        callback.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        callback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return callback.onCreatePanelMenu(featureId, menu);
    }

    /**
     * The wrapped callback may return null here, meaning the default panel view is used.
     */
    @Override
    @Nullable
    public View onCreatePanelView(int featureId) {
        return callback.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        callback.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return callback.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return callback.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        callback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return callback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return callback.onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        callback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        callback.onWindowFocusChanged(hasFocus);
    }

    /**
     * This single-argument form is the one older platform versions call when an action mode
     * starts.
     */
    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback mCallback) {
        return callback.onWindowStartingActionMode(mCallback);
    }

    /**
     * The annotation limits this override to API 23 and later, where SearchEvent exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return callback.onSearchRequested(searchEvent);
    }

    /**
     * From API 23 the platform calls this two-argument form and passes the action mode type along
     * with the callback.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback mCallback, int type) {
        return callback.onWindowStartingActionMode(mCallback, type);
    }

    /**
     * Receives only ACTION_DOWN, ACTION_UP or ACTION_CANCEL, always before the same event reaches
     * the wrapped callback.
     */
    private void notifyTouchState(int action) {

    }

}
