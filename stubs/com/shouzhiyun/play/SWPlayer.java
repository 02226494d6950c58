// Stand-in for the cloud-phone player SDK's player (com.shouzhiyun.play.SWPlayer, not served): it
// streams no cloud phone; it holds its data source, the channel to the phone's control server.
package com.shouzhiyun.play;

public class SWPlayer {

    private final SWDataSource mDataSource = new SWDataSource();

    public SWDataSource getDataSource() {
        return mDataSource;
    }

    /**
     * The player's video-size listener (obfuscated name of the SDK).
     */
    public interface a_2 {
        void a(SWPlayer player, int width, int height);

        void b(SWPlayer player, int videoId, int position);
    }
}
