/*
 * Static helpers for placing ad views. Screen size comes out for a wanted orientation, not the
 * current one. Margin, size and padding helpers take dimension resource ids, where -1 keeps the
 * current value and 0 sets zero. setViewSize takes raw pixels, with -1 meaning keep. getCountText
 * builds the count line and tints its number.
 */
package com.baidu.gamebox.module.ad;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.gamebox.R;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;

/**
 * Sizes and margins of the ad views, from dimension resources (-1 keeps a value), and the ad's
 * count text.
 */
public class AdViewHelper {

    /**
     * @return the screen's width as the orientation has it (landscape: the longer side)
     */
    public static int getScreenWidth(Context context, int orientation) {
        // The sides are sorted so the result follows the orientation asked for. For example, a
        // 1080x2340 display asked for landscape gives 2340.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longer = Math.max(dm.widthPixels, dm.heightPixels);
        int shorter = Math.min(dm.widthPixels, dm.heightPixels);
        // Only SCREEN_ORIENTATION_LANDSCAPE counts as landscape; sensor landscape and every other
        // value give the shorter side.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? longer : shorter;
    }

    public static int getScreenHeight(Context context, int orientation) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longer = Math.max(dm.widthPixels, dm.heightPixels);
        int shorter = Math.min(dm.widthPixels, dm.heightPixels);
        // Any orientation other than SCREEN_ORIENTATION_LANDSCAPE gives the longer side as height.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? shorter : longer;
    }

    public static int getDimen(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    private static int dimen(View view, int resId, int keep) {
        // -1 returns keep, and 0 gives 0 without a resource lookup. Any other value must be a
        // dimension resource id.
        return resId == -1 ? keep : resId == 0 ? 0 : getDimen(view.getContext(), resId);
    }

    public static void setLinearLayoutMarginRes(View view, int top, int bottom, int left, int right) {
        // The cast fails with ClassCastException when the view's parent did not give it
        // LinearLayout params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        setMargins(view, lp, top, bottom, left, right);
    }

    public static void setRelativeLayoutMarginRes(View view, int top, int bottom, int left, int right) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        setMargins(view, lp, top, bottom, left, right);
    }

    /**
     * The arguments are resource ids, not pixels, and come in the order top, bottom, left, right.
     */
    private static void setMargins(View view, ViewGroup.MarginLayoutParams lp, int top, int bottom, int left, int right) {
        lp.topMargin = dimen(view, top, lp.topMargin);
        lp.bottomMargin = dimen(view, bottom, lp.bottomMargin);
        lp.leftMargin = dimen(view, left, lp.leftMargin);
        lp.rightMargin = dimen(view, right, lp.rightMargin);
        // Setting the params again makes the view request a new layout with the new margins.
        view.setLayoutParams(lp);
    }

    public static void setViewSizeRes(View view, int widthRes, int heightRes) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Both ids are resolved to pixels first; a -1 id passes the current width or height, which
        // setViewSize then leaves unchanged.
        setViewSize(view, dimen(view, widthRes, lp.width), dimen(view, heightRes, lp.height));
    }

    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Since MATCH_PARENT is also -1, MATCH_PARENT can't be set through this method.
        if (width != -1) {
            lp.width = width;
        }
        if (height != -1) {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    public static void setPading(View view, int left, int top, int right, int bottom) {
        // Padding takes left, top, right, bottom, unlike the margin helpers.
        view.setPadding(dimen(view, left, view.getPaddingLeft()), dimen(view, top, view.getPaddingTop()),
                dimen(view, right, view.getPaddingRight()), dimen(view, bottom, view.getPaddingBottom()));
    }

    /**
     * The count line of an ad: a rewarded video gives the settings' number of plays; a common ad
     * is shown once every noClickCount plays. The number stands out.
     */
    public static SpannableString getCountText(Context context, AdRequest.AdRequestType type, int noClickCount,
                                               AppSettingInfo settingInfo) {
        // A rewarded type with settings shows adEncourageCount. Any other type, or null settings,
        // shows noClickCount.
        int count = AdHelper.isEncourageType(type) && settingInfo != null ? settingInfo.adEncourageCount : noClickCount;
        String number = String.valueOf(count);
        String text = context.getString(AdHelper.isEncourageType(type) ? R.string.gb_ad_count_encourage
                : R.string.gb_ad_count_common, number);
        SpannableString ss = new SpannableString(text);
        // The span lands on the first occurrence of the digits in the formatted text. If the text
        // lacks them, start is -1 and no span is set.
        int start = text.indexOf(number);
        if (start >= 0) {
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFC107")), start, start + number.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
}
