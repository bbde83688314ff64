package cn.lanvotor.elcube.docengine.gen;

/**
 * Criteria of DocIReceivedMapper; no job selects these rows by criteria.
 */
public class DocIReceivedExample extends NkExample<NkExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }
}
