package app.download;

/**
 * A queued or running task that can be stopped.
 */
public interface Stoppable {
    void stop();
}
