/*
 * Contract for per-document cloud locks, keyed by document id and a transmit token.
 */
package cn.lanvotor.elcube.docengine.cloud;

public interface NkCloudDocEngineLock {

    boolean obtainTemporaryLock(String docId, String identification, String transmit);

    boolean obtainPermanentLock(String docId, String transmit);

    void releaseLock(String docId, String transmit);
}
