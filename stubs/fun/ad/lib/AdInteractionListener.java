// Stand-in for the ad aggregation library (fun.ad.lib), which no registry serves: what a shown ad
// tells its page. No ad is ever filled, so nothing calls it.
package fun.ad.lib;

public interface AdInteractionListener {
    void onAdShow();

    void onAdSkip();

    void onAdClose();

    void onAdClick();
}
