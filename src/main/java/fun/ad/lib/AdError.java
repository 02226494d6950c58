/*
 * Describes an ad failure as a numeric code plus a message, with shared preset instances for
 * timeout, illegal id, no fill, no channel, wrong context, duplicate content and a busy loader,
 * alongside two plain int codes.
 */
package fun.ad.lib;

/*
 * 广告错误信息
 */
public class AdError {

    public static final int BAIDU_FEED_ERROR = -99990000;
    public static final int BAIDU_INTER_ERROR = -99990001;
    /**
     * 加载广告超时
     */
    public static AdError TIMEOUT_ERROR = new AdError(1000, "time out");

    /**
     * 广告ID非法
     */
    public static AdError ILLEGAL_ID_ERROR = new AdError(1002, "illegal id");

    /**
     * 广告请求失败
     */
    public static AdError LOAD_ERROR = new AdError(1003, "no fill");

    /**
     * 无渠道
     */
    public static AdError NO_CHANNEL = new AdError(1004, "no channel");

    /**
     * context 异常
     */
    public static AdError CONTEXT_ERROR = new AdError(1005, "context must be instanceof Activity");

    /**
     * 相同广告内容
     */
    public static AdError DUPLICATE_AD_ERROR = new AdError(1006, "same ad content");

    /**
     * 广告加载器繁忙
     */
    public static AdError LOADER_BUSY = new AdError(1007, "loading is busy");

    /**
     * Both fields are public and non-final, and the presets are non-final statics, so changing a
     * preset's code or msg is seen by every holder of it.
     */
    public int code;
    public String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
