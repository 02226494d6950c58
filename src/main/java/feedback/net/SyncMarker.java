/*
 * Holds a sequence number and an attempt count, both set in the constructor and read through
 * getters.
 */
package feedback.net;

public class SyncMarker {
    public long sequence;
    public int attempts;

    public SyncMarker(long sequence, int attempts) {
        this.sequence = sequence;
        this.attempts = attempts;
    }

    public long getSequence() {
        return sequence;
    }

    public int getAttempts() {
        return attempts;
    }
}
