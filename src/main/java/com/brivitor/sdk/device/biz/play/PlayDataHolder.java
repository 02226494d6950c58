/*
 * Gathers once what a play session starts from: the phone, its control nodes, the user and
 * session, quality, decoder and the device features turned on. Every field is final, so a
 * session's settings don't change once it begins.
 */
package com.brivitor.sdk.device.biz.play;

import com.brivitor.sdk.basic.bean.ControlBean;
import com.brivitor.sdk.basic.bean.PadBean;

/**
 * What a play session is started with: the phone, its control nodes, the user and the settings.
 */
public class PlayDataHolder {

    public final PadBean mPad;
    public final String mPadCode;
    public final String mPadGrade;
    public final ControlBean mControlBean;
    public final int mPlayQuality;
    public final long mMountTime;
    /**
     * SwPlayFragment compares this with PlayActivity.DECODER_SOFT to tell its startup listener
     * whether software decoding is in use.
     */
    public final int mDecoder;
    public final String mIdcCode;
    public final int userId;
    public final String sessionId;
    public final boolean isFull;
    public final boolean isVoice;
    public final boolean isCamera;
    public final boolean isGravity;
    public final boolean isMike;

    public PlayDataHolder(PadBean pad, ControlBean controlBean, int playQuality, long mountTime, int decoder,
                          String idcCode, int userId, String sessionId, boolean isFull, boolean isVoice,
                          boolean isCamera, boolean isGravity, boolean isMike) {
        mPad = pad;
        // pad must not be null. Its code and grade are read once here, so later changes to the
        // PadBean don't reach mPadCode or mPadGrade.
        mPadCode = pad.getPadCode();
        mPadGrade = pad.getPadGrade();
        mControlBean = controlBean;
        mPlayQuality = playQuality;
        mMountTime = mountTime;
        mDecoder = decoder;
        mIdcCode = idcCode;
        this.userId = userId;
        this.sessionId = sessionId;
        this.isFull = isFull;
        this.isVoice = isVoice;
        this.isCamera = isCamera;
        this.isGravity = isGravity;
        this.isMike = isMike;
    }
}
