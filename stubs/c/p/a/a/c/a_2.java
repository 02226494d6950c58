// Stand-in for BlockCanary's BlockInfo (imported under the obfuscated name c.p.a.a.c.a_2; the
// library is not served): one main-thread block.
package c.p.a.a.c;

public class a_2 {
    /** How long the message ran, in ms. */
    public final long timeCost;
    /** The app's qualifier. */
    public final String qualifier;

    public a_2(long timeCost, String qualifier) {
        this.timeCost = timeCost;
        this.qualifier = qualifier;
    }

    @Override
    public String toString() {
        return "BlockInfo{timeCost=" + timeCost + ", qualifier=" + qualifier + "}";
    }
}
