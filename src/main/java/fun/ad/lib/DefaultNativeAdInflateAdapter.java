/*
 * Supplies the views, image loading and layout params that UnifiedAdView.InflateAdapter asks for
 * when it lays out native ads. Most platform-prefixed methods (GDT, CSJ, BD, KS) only delegate to
 * shared versions, so changing a shared method changes every platform that delegates to it. A few
 * give platform-specific output: the CSJ express wrapper and layout params, the KS video height,
 * and the BD and KS logo params. Views are inflated from the library's own layouts, and images are
 * loaded with Picasso. Every created view uses getContext, which picks the host activity while it
 * is valid and the application context otherwise.
 */
package fun.ad.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fun.ad.lib.core.AppContextHolder;
import fun.ad.lib.tools.ActivityUtils;
import fun.ad.lib.tools.DensityUtils;
import fun.ad.lib.tools.picasso.Picasso;

/*
 * 默认的原生广告 填充器
 */
public class DefaultNativeAdInflateAdapter implements UnifiedAdView.InflateAdapter<ImageView> {

    /**
     * Leaves host null, so every view is created with the application context.
     */
    public DefaultNativeAdInflateAdapter() {

    }

    /**
     * The activity is used only for as long as ActivityUtils.isValid accepts it.
     */
    public DefaultNativeAdInflateAdapter(Activity host) {
        this.host = host;
    }

    private Activity host;

    /**
     * Checked on each call, so views made after the activity stops being valid fall back to the
     * application context.
     */
    private Context getContext() {
        return ActivityUtils.isValid(host) ? host : AppContextHolder.getAppContext();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 广点通 SDK
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public ViewGroup onCreateGDTExpressAdWrapperView() {
        // GDT express ads share the generic white, full-width wrapper.
        return onCreateExpressAdWrapperView();
    }

    @Override
    public FrameLayout.LayoutParams onCreateGDTNativeAdContainerLayoutParams() {
        // Full width, with height following the content.
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public ImageView findGDTLargeImageView(View largeImageView) {
        return findLargeImageView(largeImageView);
    }

    @Override
    public void onFillGDTLargeImageView(ImageView largeImageView, String imgPath, int width, int height) {
        // The width and height are passed on, but the shared fill does not read them.
        onFillLargeImageView(largeImageView, imgPath, width, height);
    }

    @Override
    public View onCreateGDTLargeImageView() {
        return onCreateLargeImageView();
    }

    @Override
    public ImageView[] findGDTThreeImageView(View threeImageView) {
        return findThreeImageView(threeImageView);
    }

    @Override
    public void onFillGDTThreeImageView(ImageView img_1_v, String path_1, int logo_1, int default_1,
                                        ImageView img_2_v, String path_2, int logo_2, int default_2,
                                        ImageView img_3_v, String path_3, int logo_3, int default_3) {
        // Delegates to the shared three-image fill, which loads only the three paths.
        onFillThreeImageView(
                img_1_v, path_1, logo_1, default_1,
                img_2_v, path_2, logo_2, default_2,
                img_3_v, path_3, logo_3, default_3
        );
    }

    @Override
    public View onCreateGDTThreeImageView() {
        return onCreateThreeImageView();
    }

    /**
     * GDT video views reuse the shared video layout and container lookup.
     */
    public ViewGroup onCreateGDTVideoWrapperView() {
        return onCreateVideoWrapperView();
    }

    public ViewGroup findGDTVideoContainer(View wrapperView) {
        return findVideoContainer(wrapperView);
    }

    @Override
    public FrameLayout.LayoutParams onCreateGdtVideoLayoutParams() {
        return onCreateVideoLayoutParams();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 字节跳动 SDK
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public ImageView findCSJLargeImageView(View largeImageView) {
        return findLargeImageView(largeImageView);
    }

    @Override
    public void onFillCSJLargeImageView(ImageView largeImageView, String imgPath, int width, int height) {
        onFillLargeImageView(largeImageView, imgPath, width, height);
    }

    @Override
    public View onCreateCSJLargeImageView() {
        return onCreateLargeImageView();
    }

    @Override
    public ImageView[] findCSJThreeImageView(View threeImageView) {
        return findThreeImageView(threeImageView);
    }

    @Override
    public void onFillCSJThreeImageView(ImageView img_1_v, String path_1, int logo_1, int default_1,
                                        ImageView img_2_v, String path_2, int logo_2, int default_2,
                                        ImageView img_3_v, String path_3, int logo_3, int default_3) {
        onFillThreeImageView(
                img_1_v, path_1, logo_1, default_1,
                img_2_v, path_2, logo_2, default_2,
                img_3_v, path_3, logo_3, default_3
        );
    }

    @Override
    public View onCreateCSJThreeImageView() {
        return onCreateThreeImageView();
    }

    @Override
    public ViewGroup onCreateCSJVideoWrapperView() {
        return onCreateVideoWrapperView();
    }

    @Override
    public ViewGroup findCSJVideoContainer(View wrapperView) {
        return findVideoContainer(wrapperView);
    }

    /**
     * Delegates to the shared video params: full width, content height, centred.
     */
    public FrameLayout.LayoutParams onCreateCSJVideoLayoutParams() {
        return onCreateVideoLayoutParams();
    }


    @Override
    public ViewGroup onCreateCSJExpressAdWrapperView() {
        // Builds the same kind of wrapper as onCreateExpressAdWrapperView, but separately, so the
        // two can drift apart when one is edited.
        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        flp.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(flp);
        // The white background shows behind any part of the wrapper that the ad does not cover.
        frameLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        return frameLayout;
    }

    @Override
    public ViewGroup.LayoutParams onCreateCSJExpressAdLayoutParams() {
        // The express ad keeps its own size and is centred horizontally inside the full-width
        // wrapper.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        flp.gravity = Gravity.CENTER_HORIZONTAL;
        return flp;
    }

    ///////////////////////////////////////////////////////////////////////////
    // share
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public ViewGroup onCreateVideoWrapperView() {
        // Inflated with no parent, so the layout params of the XML root are not applied; the cast
        // requires that root to be a ViewGroup.
        return (ViewGroup) View.inflate(getContext(), R.layout.fun_ad_lib_view_csj_video, null);
    }

    @Override
    public ViewGroup findVideoContainer(View wrapperView) {
        // Returns null if the wrapper was not inflated from the shared video layout.
        return wrapperView.findViewById(R.id.fun_ad_lib_csj_video_area);
    }

    @Override
    public FrameLayout.LayoutParams onCreateVideoLayoutParams() {
        // Gives videos the full width and content height, centred; KS overrides the height to a
        // fixed value.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        return flp;
    }

    @Override
    public View onCreateThreeImageView() {
        // The three-image layout; findThreeImageView expects its three item ids.
        return View.inflate(getContext(), R.layout.fun_ad_lib_view_csj_three_img, null);
    }

    @Override
    public ImageView[] findThreeImageView(View threeImageView) {
        // Array order matches items 1 to 3, and an entry is null when its id is absent from the
        // given view.
        return new ImageView[]{
                threeImageView.findViewById(R.id.fun_ad_lib_csj_img_group_item_1),
                threeImageView.findViewById(R.id.fun_ad_lib_csj_img_group_item_2),
                threeImageView.findViewById(R.id.fun_ad_lib_csj_img_group_item_3)
        };
    }

    @Override
    public void onFillThreeImageView(ImageView img_1_v, String path_1, int logo_1, int default_1,
                                     ImageView img_2_v, String path_2, int logo_2, int default_2,
                                     ImageView img_3_v, String path_3, int logo_3, int default_3) {
        // Three independent asynchronous requests through the shared Picasso instance, each
        // filling its own view when it completes; the int arguments are not used.
        Picasso.get()
                .load(path_1)
                .into(img_1_v);
        Picasso.get()
                .load(path_2)
                .into(img_2_v);
        Picasso.get()
                .load(path_3)
                .into(img_3_v);
    }

    @Override
    public ImageView findLargeImageView(View largeImageView) {
        // Relies on the view having been inflated by onCreateLargeImageView; any other view gives
        // null.
        return largeImageView.findViewById(R.id.fun_ad_lib_csj_big_img);
    }

    @Override
    public void onFillLargeImageView(ImageView largeImageView, String imgPath, int width, int height) {
        // Size arguments are not given to Picasso, so the ImageView's own layout decides how the
        // image is shown.
        Picasso.get().load(imgPath).into(largeImageView);
    }

    @Override
    public View onCreateLargeImageView() {
        return View.inflate(getContext(), R.layout.fun_ad_lib_view_csj_img, null);
    }

    @Override
    public ImageView findBDLargeImageView(View largeImageView) {
        // BD large images share the generic layout, lookup and Picasso fill.
        return findLargeImageView(largeImageView);
    }

    @Override
    public void onFillBDLargeImageView(ImageView largeImageView, String imgPath, int width, int height) {
        onFillLargeImageView(largeImageView, imgPath, width, height);
    }

    @Override
    public View onCreateBDLargeImageView() {
        return onCreateLargeImageView();
    }

    /**
     * Empty, so the default adapter leaves the views as they are before filling; a subclass can
     * override it to adjust them.
     */
    @Override
    public void onPreFillData(View wrapperView, ViewGroup mediaView, TextView titleView, TextView descView, ImageView acIconView, TextView acTxtView) {

    }

    /**
     * Empty as well; override it to restyle views after the data is filled.
     */
    @Override
    public void onPostFillData(View wrapperView, ViewGroup mediaView, TextView titleView, TextView descView, ImageView acIconView, TextView acTxtView) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // 百度 SDK
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public FrameLayout.LayoutParams onCreateAdTagLayoutParams() {
        // Pins the ad tag to the bottom end corner at its natural size.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        frameLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        return frameLayoutParams;
    }

    @Override
    public FrameLayout.LayoutParams onCreateBdLogoLayoutParams() {
        // Only the height is fixed, at 17.25 dp converted to px for the current context; the width
        // follows the logo.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dp2px(getContext(), 17.25f)
        );
        frameLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        return frameLayoutParams;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 快手 SDK
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public FrameLayout.LayoutParams onCreateKsLogoLayoutParams() {
        // Fixed 45.37 by 17.25 dp box, converted to px, in the bottom end corner like the BD logo.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                DensityUtils.dp2px(getContext(), 45.37f),
                DensityUtils.dp2px(getContext(), 17.25f));
        frameLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        return frameLayoutParams;
    }

    @Override
    public ImageView findKSLargeImageView(View largeImageView) {
        return findLargeImageView(largeImageView);
    }

    @Override
    public void onFillKSLargeImageView(ImageView largeImageView, String imgPath, int width, int height) {
        onFillLargeImageView(largeImageView, imgPath, width, height);
    }

    @Override
    public View onCreateKSLargeImageView() {
        return onCreateLargeImageView();
    }

    @Override
    public ImageView[] findKSThreeImageView(View threeImageView) {
        return findThreeImageView(threeImageView);
    }

    @Override
    public void onFillKSThreeImageView(ImageView img_1_v, String path_1, int logo_1, int default_1, ImageView img_2_v, String path_2, int logo_2, int default_2, ImageView img_3_v, String path_3, int logo_3, int default_3) {
        onFillThreeImageView(
                img_1_v, path_1, logo_1, default_1,
                img_2_v, path_2, logo_2, default_2,
                img_3_v, path_3, logo_3, default_3
        );
    }

    @Override
    public FrameLayout.LayoutParams onCreateKSVideoLayoutParams() {
        // Unlike the shared video params, KS video gets a fixed 200 dp height, converted to px,
        // instead of wrapping its content.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(getContext(), 200.0f)
        );
        flp.gravity = Gravity.CENTER;
        return flp;
    }

    @Override
    public View onCreateKSThreeImageView() {
        return onCreateThreeImageView();
    }

    @Override
    public ViewGroup onCreateKSVideoWrapperView() {
        return onCreateVideoWrapperView();
    }

    /**
     * Delegates to the shared lookup, so the KS wrapper must come from the shared video layout.
     */
    public ViewGroup findKSVideoContainer(View wrapperView) {
        return findVideoContainer(wrapperView);
    }

    /**
     * KS express ads share the generic wrapper rather than the separately built CSJ one.
     */
    public ViewGroup onCreateKSExpressAdWrapperView() {
        return onCreateExpressAdWrapperView();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 以上为 SDK 专属 View
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ViewGroup onCreateExpressAdWrapperView() {
        // Full width with content height, centred on a white background; the GDT and KS express
        // wrappers use this.
        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        flp.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(flp);
        frameLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        return frameLayout;
    }

    /**
     * 创建 Banner 广告 包裹 view
     */
    @Override
    public ViewGroup onCreateBannerAdWrapperView(int containerW, int containerH) {
        // containerW and containerH go straight into the layout params, so they may be px sizes or
        // the MATCH_PARENT and WRAP_CONTENT constants.
        FrameLayout frameLayout = new FrameLayout(getContext());
        final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(containerW, containerH);
        flp.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(flp);
        frameLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        return frameLayout;
    }
}
