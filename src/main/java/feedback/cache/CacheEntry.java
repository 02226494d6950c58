/*
 * Holds a cached content string with its modification time, plus an optional map of extra values
 * that stays null until setExtra is called, since the constructor leaves it unset.
 */
package feedback.cache;

import java.util.HashMap;

public class CacheEntry {
    public String content;
    public long modifyTime;
    public HashMap<String, Object> extra;

    public CacheEntry(String content, long modifyTime) {
        this.content = content;
        this.modifyTime = modifyTime;
    }

    public String getContent() {
        return content;
    }

    public HashMap<String, Object> getExtra() {
        return extra;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setExtra(HashMap<String, Object> extra) {
        this.extra = extra;
    }
}
