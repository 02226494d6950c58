/*
 * Forces the display metrics returned by getDisplayInfo into landscape shape while a static
 * orientation value counts as landscape. That value lives in one static field, set by
 * setOrientation or updateOrientation and cleared to null when any display is removed. While it is
 * null, the after-invoke hook leaves the returned object untouched. registerHooks both installs
 * the hook and registers the DisplayManager listener, passing a null handler so callbacks arrive
 * on the calling thread's looper.
 */
package com.baidu.veloce.hook.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.display.DisplayManager;

import com.baidu.veloce.util.reflect.ReflectUtils;
import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.base.MethodHook;

import java.lang.reflect.Method;

public class DisplayInfoHook extends HookRegistry {
    /**
     * Shared across all instances; null turns off the size swap in getDisplayInfo.
     */
    public static Integer orientation;

    public DisplayInfoHook(Context context) {
        super(context);
    }

    public static Integer getOrientation() {
        return orientation;
    }

    public static boolean isLandscapeLocked() {
        return isLandscape();
    }

    // landscape, reverse landscape and sensor landscape screen orientations
    public static boolean isLandscape() {
        // The field is read once, and a null orientation is treated as not landscape.
        Integer current = orientation;
        // Any other value, such as 1, returns false.
        return current != null && (current == 0 || current == 8
                || current == 6);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void registerHooks() {

        methodHooks.put("getDisplayInfo", new MethodHook(context) {
            @Override
            public void afterInvoke2(Object receiver, Method method, Object[] args, Object returnedObj) throws IllegalAccessException {
                super.afterInvoke2(receiver, method, args, returnedObj);
                if (getOrientation() != null) {
                    // The fields are read by name from the returned object, and nothing changes
                    // unless both are Integers.
                    Object appWidth = ReflectUtils.readField(returnedObj, "appWidth");
                    Object appHeight = ReflectUtils.readField(returnedObj, "appHeight");
                    if (appWidth instanceof Integer && appHeight instanceof Integer) {
                        int aWidth = (Integer) appWidth;
                        int aHeight = (Integer) appHeight;
                        // Only portrait-shaped app bounds are swapped. For example, appWidth 1080
                        // and appHeight 2340 become 2340 by 1080, while bounds that are already
                        // wide are left alone.
                        if (isLandscapeLocked() && aWidth < aHeight) {
                            ReflectUtils.writeField(returnedObj, "appWidth", Math.max(aWidth, aHeight));
                            ReflectUtils.writeField(returnedObj, "appHeight", Math.min(aWidth, aHeight));
                            // The logical size is then normalized the same way; max and min leave
                            // a logical size that is already wide unchanged.
                            Object lWidth = ReflectUtils.readField(returnedObj, "logicalWidth");
                            Object lHeight = ReflectUtils.readField(returnedObj, "logicalHeight");
                            if (lWidth instanceof Integer && lHeight instanceof Integer) {
                                int logicalWidth = (Integer) lWidth;
                                int logicalHeight = (Integer) lHeight;
                                ReflectUtils.writeField(returnedObj, "logicalWidth", Math.max(logicalWidth, logicalHeight));
                                ReflectUtils.writeField(returnedObj, "logicalHeight", Math.min(logicalWidth, logicalHeight));
                            }
                        }
                    }
                }

            }
        });

        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
                // do nothing
            }

            @Override
            public void onDisplayChanged(int displayId) {
                // do nothing
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                // Removing any display clears the orientation, which turns off the swap until a
                // value is set again.
                DisplayInfoHook.updateOrientation(null);
            }
        }, null);
    }

    /**
     * Stores the value like setOrientation, but also returns the value just stored.
     */
    public static Integer updateOrientation(Integer orientation) {
        return DisplayInfoHook.orientation = orientation;
    }

    public static void setOrientation(Integer orientation) {
        DisplayInfoHook.orientation = orientation;
    }
}
