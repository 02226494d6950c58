package com.baidu.yunapp.wk.module.passport.vip;

/**
 * VIP membership of the signed-in account.
 */
public class VipMemberInfo {
    /** End of the membership, in ms since the epoch. */
    public long expireTime;

    /**
     * True while the membership has not ended.
     */
    public boolean isVipValid() {
        return expireTime > System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "VipMemberInfo{expireTime=" + expireTime + ", valid=" + isVipValid() + "}";
    }
}
