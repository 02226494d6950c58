package lib.mobile.base.util;

/**
 * Waiting on processes.
 */
public final class OrientationRecorder {

    private OrientationRecorder() {
    }

    /**
     * Sleeps ms milliseconds; an interrupt ends the sleep and stays set.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Whether the process has not exited yet.
     */
    public static boolean isProcessRunning(Process process) {
        try {
            process.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }
}
