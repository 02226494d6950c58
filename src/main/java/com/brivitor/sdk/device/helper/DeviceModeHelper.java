package com.brivitor.sdk.device.helper;

/**
 * The state of a play session's device modes: control mode (started, ready), the phone's use of
 * this device's camera and microphone, and whether the play screen has focus. Cleared at each
 * session's start and end.
 */
public final class DeviceModeHelper {

    private static boolean sControlModeStarted;
    private static boolean sControlModeReady;
    private static boolean sCameraOpen;
    private static boolean sMicrophoneOpen;
    private static boolean sWindowFocused;

    private DeviceModeHelper() {
    }

    public static synchronized void clear() {
        sControlModeStarted = false;
        sControlModeReady = false;
        sCameraOpen = false;
        sMicrophoneOpen = false;
        sWindowFocused = false;
    }

    public static synchronized void onWindowFocus(boolean hasFocus) {
        sWindowFocused = hasFocus;
    }

    public static synchronized void onControlModeStart() {
        sControlModeStarted = true;
        sControlModeReady = false;
    }

    public static synchronized void onControlModeReady() {
        if (sControlModeStarted) {
            sControlModeReady = true;
        }
    }

    public static synchronized void closeCamera() {
        sCameraOpen = false;
    }

    public static synchronized void closeMicrophone() {
        sMicrophoneOpen = false;
    }
}
