/*
 * Defines the common interface of a loaded ad across channels: identity, channel type, liveness,
 * interaction kind, listener registration, showing and release. ChannelType maps each channel and
 * ad format to a short string name, and InteractionType lists what a click leads to. FullAdStyle
 * is an immutable set of full-screen ad colors, layout, back-press behavior and a content
 * callback, built only through its Builder, where -1 marks an unset color or layout.
 */
package fun.ad.lib.channel;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fun.ad.lib.AdInteractionListener;
import fun.ad.lib.core.AppContextHolder;

public interface AdData {

    long getSid();

    String getId();

    String getChannelName();

    ChannelType getAdType();

    boolean isAlive();

    InteractionType getAdInteractionType();

    void setAdListener(AdInteractionListener adListener);

    void registerViewForInteraction(Activity activity);

    void registerViewForInteraction(Activity activity, FullAdStyle style);

    /**
     * Releases the ad; callers detach listeners before calling it.
     */
    void destroy();

    enum ChannelType {
        REWARD_CSJ("csjReward"),
        REWARD_GDT("gdtReward"),
        REWARD_KS("ksReward"),
        REWARD_BD("baiduReward"),

        FEED_CSJ("csjFeed"),
        FEED_GDT("gdtFeed"),
        FEED_BD("baiduFeed"),

        FULLVIDEO_CSJ("csjVideo"),
        FULLVIDEO_KS("ksVideo"),

        SPLASH_CSJ("csjSplash"),
        SPLASH_GDT("gdtSplash"),
        SPLASH_BD("baiduSplash"),

        INTER_CSJ("csjInter"),
        INTER_GDT("gdtInter"),
        INTER_BD("baiduInter"),

        EXPRESS_GDT("gdtExpress"),
        NATIVE_CSJ("csjNative"),
        NATIVE_KS("ksNative"),

        NATIVE_EXPRESS_CSJ("csjNativeExpress"),
        INTER_EXPRES_CSJ("csjInterExpress"),
        BANNER_CSJ("csjBanner"),
        BANNER_EXPRESS_CSJ("csjBannerExpress");

        /**
         * Returned by getChannelName(); for example, FEED_GDT gives "gdtFeed".
         */
        String channelName;

        ChannelType(String name) {
            channelName = name;
        }

        public final String getChannelName() {
            return channelName;
        }
    }

    enum InteractionType {
        BROWSER,
        LANDING_PAGE,
        DOWNLOAD,
        PHONE,
        UNKNOWN
    }

    class FullAdStyle {

        /**
         * -1 marks an unset color, but it is also the ARGB value of opaque white (0xFFFFFFFF), so
         * setting white cannot be told apart from the default.
         */
        private int titleColor = -1;
        private int descColor = -1;
        private int btnTextColor = -1;
        private int btnBackgroundColor = -1;
        private Drawable btnBackgroundDrawable = null;
        /**
         * -1 marks no custom layout resource.
         */
        private int layoutRes = -1;
        private boolean finishOnBackPress;
        private FullScreenAdFillContentCallback fillContentCallback;
        /**
         * Receives the full-screen views and a Runnable named done, for an implementation to fill
         * in its own content.
         */
        public interface FullScreenAdFillContentCallback {
            void handleContentView(View parentView, ViewGroup container, TextView title, TextView desc, ImageView icon,
                                   TextView adTag, Button cta, Runnable done);

        }

        /**
         * Private, so a FullAdStyle is built only by Builder.build(), and every field is copied
         * from the builder at that moment.
         */
        private FullAdStyle(Builder builder) {
            this.titleColor = builder.titleTextColor;
            this.descColor = builder.descColor;
            this.btnTextColor = builder.btnTextColor;
            this.btnBackgroundDrawable = builder.btnBackgroundDrawable;
            this.btnBackgroundColor = builder.btnBackgroundColor;
            this.layoutRes = builder.layoutRes;
            this.finishOnBackPress = builder.finishOnBackPress;
            this.fillContentCallback = builder.callback;
        }

        public int getBtnBackgroundColor() {
            return btnBackgroundColor;
        }

        public Drawable getBtnBackgroundDrawable() {
            return btnBackgroundDrawable;
        }

        public int getBtnTextColor() {
            return btnTextColor;
        }

        public int getDescColor() {
            return descColor;
        }

        public FullScreenAdFillContentCallback getFillContentCallback() {
            return fillContentCallback;
        }

        public int getLayoutRes() {
            return layoutRes;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public boolean isFinishOnBackPress() {
            return finishOnBackPress;
        }

        public static class Builder {

            /**
             * The color and drawable fields are kept separately; setting one does not clear the
             * other.
             */
            private FullScreenAdFillContentCallback callback;

            private int btnBackgroundColor = -1;
            private int titleTextColor = -1;
            private int descColor = -1;
            private int btnTextColor = -1;
            private Drawable btnBackgroundDrawable = null;
            /**
             * The default is true in the builder, so built styles finish on back press unless this
             * is turned off.
             */
            private boolean finishOnBackPress = true;
            private int layoutRes = -1;

            public Builder() {
            }

            /**
             * Each call makes a new style, so later builder changes do not affect styles already
             * built.
             */
            public FullAdStyle build() {
                return new FullAdStyle(this);
            }

            public Builder setBtnBackgroundColor(int btnBackgroundColor) {
                this.btnBackgroundColor = btnBackgroundColor;
                return this;
            }

            public Builder setBtnBackgroundColorStr(String btnBackgroundColor) {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for strings it cannot parse.
                this.btnBackgroundColor = Color.parseColor(btnBackgroundColor);
                return this;
            }

            public Builder setBtnBackgroundDrawable(Drawable btnBackgroundDrawable) {
                this.btnBackgroundDrawable = btnBackgroundDrawable;
                return this;
            }

            public Builder setBtnBackgroundResource(int res) {
                // Needs AppContextHolder to hold a context; the drawable is loaded with no theme,
                // and an unknown id makes Resources throw NotFoundException.
                Resources resources = AppContextHolder.getContext().getResources();
                btnBackgroundDrawable = ResourcesCompat.getDrawable(resources, res, null);
                return this;
            }

            public Builder setBtnTextColor(int btnTextColor) {
                this.btnTextColor = btnTextColor;
                return this;
            }

            /**
             * String overload of setBtnTextColor; it parses with Color.parseColor and throws on
             * the same bad input.
             */
            public Builder setBtnTextColor(String btnTextColor) {
                this.btnTextColor = Color.parseColor(btnTextColor);
                return this;
            }

            public Builder setDescColor(int descColor) {
                this.descColor = descColor;
                return this;
            }

            public Builder setDescColor(String descColor) {
                this.descColor = Color.parseColor(descColor);
                return this;
            }

            public Builder setFillContentCallback(FullScreenAdFillContentCallback callback) {
                this.callback = callback;
                return this;
            }

            public Builder setFinishOnBackPress(boolean finish) {
                this.finishOnBackPress = finish;
                return this;
            }

            public Builder setLayoutRes(int layoutRes) {
                this.layoutRes = layoutRes;
                return this;
            }

            /**
             * Writes the same field as setTitleTextColor(int); the String and int setters have
             * different names here, unlike the other colors.
             */
            public Builder setTitleColor(String titleTextColor) {
                this.titleTextColor = Color.parseColor(titleTextColor);
                return this;
            }

            public Builder setTitleTextColor(int titleTextColor) {
                this.titleTextColor = titleTextColor;
                return this;
            }
        }
    }
}
