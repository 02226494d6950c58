/*
 * Adds a native-ad type check to BaseAdView, and its overrides pass each call on unchanged. It
 * also declares InflateAdapter, which joins the binder, finder, creator and filler interfaces with
 * hooks for image, video and express-ad views.
 */
package fun.ad.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fun.ad.lib.channel.AdData;
import fun.ad.lib.channel.BaseAdView;
import fun.ad.lib.channel.NativeAd;
import fun.ad.lib.tools.inflate.ViewCreator;
import fun.ad.lib.tools.inflate.ViewFiller;
import fun.ad.lib.tools.inflate.ViewFinder;
import fun.ad.lib.tools.inflate.ViewBinder;

public class UnifiedAdView extends BaseAdView {

    /**
     * The three constructors pass their arguments straight to the matching BaseAdView
     * constructors.
     */
    public UnifiedAdView(Context context) {
        super(context);
    }

    public UnifiedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnifiedAdView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Overridden only to call the superclass.
     */
    @Override
    public void enableAnimation() {
        super.enableAnimation();
    }

    @Override
    public void enableAnimation(Animation inAnim, Animation outAnim) {
        super.enableAnimation(inAnim, outAnim);
    }

    public boolean isNativeAd(AdData adData) {
        // Returns false for null, since instanceof never matches null.
        return adData instanceof NativeAd;
    }


    @Override
    public void setAdData(Activity activity, AdData adData, int layoutId) {
        super.setAdData(activity, adData, layoutId);
    }

    @Override
    public void setAdData(Activity activity, AdData adData, int layoutId,
            InflateAdapter adapter) {
        super.setAdData(activity, adData, layoutId, adapter);
    }

    @Override
    public void setAdData(Activity activity, AdData adData,
            View mainView, ViewGroup mediaContainer,
            TextView titleView, TextView descView, ImageView iconView, TextView callToActionView) {
        super.setAdData(activity, adData, mainView, mediaContainer, titleView, descView, iconView,
                callToActionView);
    }

    @Override
    public void setAdData(Activity activity, AdData adData,
            View mainView, ViewGroup mediaContainer, TextView titleView,
            TextView descView, ImageView iconView,
            TextView callToActionView, InflateAdapter adapter) {
        super.setAdData(activity, adData, mainView, mediaContainer, titleView, descView, iconView,
                callToActionView, adapter);
    }


    /**
     * T is the view type used for ad images; the find, create and fill methods work on that type.
     */
    public interface InflateAdapter<T extends View> extends ViewBinder<T>,
            ViewFinder<T>, ViewCreator<T>, ViewFiller<T> {
        T findLargeImageView(View root);

        T[] findThreeImageView(View root);

        ViewGroup findVideoContainer(View root);

        FrameLayout.LayoutParams onCreateAdTagLayoutParams();

        ViewGroup onCreateExpressAdWrapperView();

        View onCreateLargeImageView();

        View onCreateThreeImageView();

        FrameLayout.LayoutParams onCreateVideoLayoutParams();

        ViewGroup onCreateVideoWrapperView();

        /**
         * Width and height are passed with each URL, so an implementation can size the view before
         * loading the image.
         */
        void onFillLargeImageView(T imageView, String url, int width, int height);

        /**
         * Takes three view, URL, width and height groups in one call, matching the three views
         * located by findThreeImageView().
         */
        void onFillThreeImageView(T firstView, String firstUrl, int firstWidth, int firstHeight,
                T secondView, String secondUrl, int secondWidth, int secondHeight,
                T thirdView, String thirdUrl, int thirdWidth, int thirdHeight);

        /**
         * Receives the same six views as the explicit-views setAdData overload.
         */
        void onPostFillData(View mainView, ViewGroup mediaContainer, TextView titleView, TextView descView,
                ImageView iconView, TextView callToActionView);

        void onPreFillData(View mainView, ViewGroup mediaContainer, TextView titleView, TextView descView,
                ImageView iconView, TextView callToActionView);
    }
}
