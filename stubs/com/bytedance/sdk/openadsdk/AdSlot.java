// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): what one ad request asks for.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    /**
     * TTAdNative here ignores the slot, while the SDK requests ads for its code id and sizes.
     */
    private String mCodeId;
    private int mImageWidth;
    private int mImageHeight;
    private float mExpressWidthDp;
    private float mExpressHeightDp;

    public String getCodeId() {
        return mCodeId;
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            mSlot.mImageWidth = width;
            mSlot.mImageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            mSlot.mExpressWidthDp = widthDp;
            mSlot.mExpressHeightDp = heightDp;
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
