/*
 * Constructor passes only content and modification time on to CacheEntry.
 */
package feedback.cache;

public class CacheEntryWithMeta extends CacheEntry {
    public CacheEntryWithMeta(String devId, String osvn, String content, long modifyTime, int topicId,
            int contact) {
        super(content, modifyTime);
    }
}
