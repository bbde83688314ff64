/*
 * Keeps per-document cloud locks in Redis through RedisSupport. A temporary lock is taken under
 * "CLOUD:" plus the document id, with the transmit token as owner. obtainPermanentLock extends the
 * expiry of the entry under "LOCK:CLOUD:" plus the id, but only when the value stored there equals
 * the token. releaseLock frees the temporary key with the same token.
 */
package cn.lanvotor.elcube.docengine.cloud;

import cn.lanvotor.elcube.data.redis.RedisSupport;
import cn.lanvotor.elcube.docengine.NkDocEngine;
import cn.lanvotor.elcube.docengine.model.DocHV;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.util.Assert;

public class NkCloudDocEngineLockImpl implements NkCloudDocEngineLock {

    @Autowired
    private RedisSupport<String> redisSupport;

    @Qualifier("NkDocEngineFrontService")
    @Autowired
    private NkDocEngine docEngine;

    @Override
    public boolean obtainTemporaryLock(String docId, String identification, String transmit) {
        // Before locking, a document that the engine can find must carry the caller's
        // identification, or Assert.isTrue throws IllegalArgumentException; a document that isn't
        // found skips the check.
        DocHV detail = docEngine.detail(docId);
        if (detail != null) {
            Assert.isTrue(StringUtils.equals(detail.getIdentification(), identification), "单据与主数据服务未同步");
        }
        // Temporary lock under "CLOUD:" + docId, held by the given transmit token, with a limit of 600.
        return redisSupport.lock("CLOUD:" + docId, transmit, 600);
    }

    @Override
    public boolean obtainPermanentLock(String docId, String transmit) {
        String lockKey = "LOCK:CLOUD:" + docId;
        String tempValue = redisSupport.get(lockKey);
        // The null check matters because StringUtils.equals(null, null) is true: without it, a
        // missing key and a null transmit would count as a match.
        if (transmit != null && StringUtils.equals(tempValue, transmit)){
            // Computed as 525,600 * 60L = 31,536,000, so the multiplication finishes in long.
            redisSupport.expire(lockKey, 365 * 24 * 60 * 60L);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void releaseLock(String docId, String transmit) {
        redisSupport.unlock("CLOUD:" + docId, transmit);
    }
}
